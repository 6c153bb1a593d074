/*
 * Builds requests to the chat service on one shared AsyncHttpClient, so every call shares its
 * cookies, which getJSESSIONID reads. Most calls post the current userId from the DATA_MYHOUSE
 * preferences plus call-specific fields, and the reply goes to the caller's JSON handler; login
 * instead posts credentials and the stored client id.
 */
package com.chat.ourtownchat.http;

import android.content.Context;

import com.calvemex.community.app.DConfig;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.chat.ourtownchat.util.AccountUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

/**
 * 聊天服务的请求，地址跟随应用的服务器地址设置：http://IP/chat/...
 */
public class HttpUtil {
	/**
	 * Shared by all callers; its HttpContext holds the cookie store that getJSESSIONID reads.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	private static String url(String path) {
		return "http://" + DConfig.IP + "/chat/" + path;
	}

	/** 每个请求都带上当前登录用户 */
	private static RequestParams params(Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", new SharePreferenceUtil(context, "DATA_MYHOUSE").getUserId());
		return params;
	}

	public static void login(Context context, String username, String password, JsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("client", AccountUtil.getLoginUserClient(context));
		client.post(context, url("login"), params, h);
	}

	/** 会话cookie的值，没有时为空串 */
	public static String getJSESSIONID() {
		// Returns "" when no cookie store is attached or no JSESSIONID cookie exists.
		CookieStore store = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		if (store != null) {
			for (Cookie c : store.getCookies()) {
				if ("JSESSIONID".equals(c.getName())) {
					return c.getValue();
				}
			}
		}
		return "";
	}

	/** 离线消息：{status, messages:[...]} */
	public static void messageget(Context context, JsonHttpResponseHandler h) {
		client.post(context, url("message/get"), params(context), h);
	}

	private static void answer(Context context, String path, String group, String user, String messageId,
			JsonHttpResponseHandler h) {
		RequestParams params = params(context);
		// Relation calls pass a null group, so only group calls send a group field.
		if (group != null) {
			params.put("group", group);
		}
		params.put("user", user);
		params.put("messageId", messageId);
		client.post(context, url(path), params, h);
	}

	public static void relationaccept(Context context, String sender, String messageId, JsonHttpResponseHandler h) {
		// The sender of the request goes out as the user field.
		answer(context, "relation/accept", null, sender, messageId, h);
	}

	public static void relationreject(Context context, String sender, String messageId, JsonHttpResponseHandler h) {
		answer(context, "relation/reject", null, sender, messageId, h);
	}

	public static void groupaccept(Context context, String group, String sender, String messageId,
			JsonHttpResponseHandler h) {
		answer(context, "group/accept", group, sender, messageId, h);
	}

	public static void groupreject(Context context, String group, String sender, String messageId,
			JsonHttpResponseHandler h) {
		answer(context, "group/reject", group, sender, messageId, h);
	}

	public static void groupInviteAccept(Context context, String group, String receiver, String messageId,
			JsonHttpResponseHandler h) {
		// For invites the receiver goes out as user; for example groupInviteAccept(ctx, "g1",
		// "u2", "m3", h) posts userId, group=g1, user=u2 and messageId=m3 to group/invite/accept.
		answer(context, "group/invite/accept", group, receiver, messageId, h);
	}

	public static void groupInviteReject(Context context, String group, String receiver, String messageId,
			JsonHttpResponseHandler h) {
		answer(context, "group/invite/reject", group, receiver, messageId, h);
	}
}
