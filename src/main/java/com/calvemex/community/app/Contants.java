/*
 * Device fields are read from android.os.Build once, when the class loads, and os_name is fixed.
 */
package com.calvemex.community.app;

import android.os.Build;

/** 设备信息，登录时上报 */
public class Contants {
	public static String device_name = Build.MANUFACTURER;
	public static String device_model = Build.MODEL;
	public static String os_version = Build.VERSION.RELEASE;
	public static String os_name = "android";
}
