/*
 * Shows a short toast of a string resource in the given context.
 */
package com.calvemex.community.activity.camera.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
