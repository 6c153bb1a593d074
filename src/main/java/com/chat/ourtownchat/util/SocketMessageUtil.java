/*
 * Builds a SocketMessage from a chat-service JSON object, copying six string fields in constructor
 * order; optString turns any missing key into an empty string rather than null.
 */
package com.chat.ourtownchat.util;

import com.chat.ourtownchat.SocketMessage;

import org.json.JSONObject;

public class SocketMessageUtil {
	/** 由聊天服务返回的消息JSON生成消息 */
	public static SocketMessage createSocketMessage(JSONObject json) {
		return new SocketMessage(json.optString("messageId"), json.optString("type"), json.optString("sender"),
				json.optString("receiver"), json.optString("group"), json.optString("content"));
	}
}
