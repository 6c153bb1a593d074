package com.calvemex.community.utils;

import android.content.Context;

public class ExampleUtil {
	public static boolean isConnected(Context context) {
		return NetCheck.isNetworkAvailable(context);
	}
}
