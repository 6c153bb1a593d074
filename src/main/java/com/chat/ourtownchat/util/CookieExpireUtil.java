/*
 * Turns an HTTP status from the chat service into a relogin signal: needRelogin ignores anything
 * but 401, and on 401 closes the given progress dialog if there is one and broadcasts an
 * access-denied intent, limited to this app's package, that carries the message.
 */
package com.chat.ourtownchat.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * 聊天服务返回401（会话过期）时通知应用重新登录
 */
public class CookieExpireUtil {
	private static final CookieExpireUtil instance = new CookieExpireUtil();

	public static CookieExpireUtil getInstance() {
		return instance;
	}

	/** 401时关闭进度框、发出访问被拒广播并返回true */
	public boolean needRelogin(int statusCode, ProgressDialog dialog, Context context) {
		if (statusCode != 401) {
			return false;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		Intent intent = new Intent("com.calvemex.ACCESS_DENY");
		intent.setPackage(context.getPackageName());
		intent.putExtra("msg", "登录已过期，请重新登录");
		context.sendBroadcast(intent);
		return true;
	}
}
