/*
 * Stores chat account data in the private CHAT_ACCOUNT preferences: a per-install client id and
 * the logged-in user's fields.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 聊天账号：本机客户端标识和登录后的账号信息
 */
public class AccountUtil {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("CHAT_ACCOUNT", Context.MODE_PRIVATE);
	}

	/** 本机客户端标识，第一次取时生成 */
	public static String getLoginUserClient(Context context) {
		String client = sp(context).getString("client", null);
		// The first call generates a random UUID and commits it synchronously, so later calls
		// return the same id while the preferences last.
		if (client == null) {
			client = UUID.randomUUID().toString();
			sp(context).edit().putString("client", client).commit();
		}
		return client;
	}

	public static void saveLoginUser(Context context, String realName, String headUrl, String token,
			String jsessionId, String username, String userId) {
		// All six fields are written in one commit, so none is updated alone.
		sp(context).edit().putString("realName", realName).putString("headUrl", headUrl).putString("token", token)
				.putString("jsessionId", jsessionId).putString("username", username).putString("userId", userId)
				.commit();
	}
}
