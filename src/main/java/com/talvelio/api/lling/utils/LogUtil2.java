/*
 * Writes debug logs under the tag LLING; String.valueOf turns a null message into "null".
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

/**
 * 门禁模块日志
 */
public class LogUtil2 {
	public static void log(String msg) {
		Log.d("LLING", String.valueOf(msg));
	}
}
