package com.calvemex.community.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoUtils {
	/** 设备号（系统不再向应用提供IMEI，使用ANDROID_ID） */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
