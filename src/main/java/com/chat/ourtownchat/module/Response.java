/*
 * Parses a reply: status 0, as string or number, means success; a missing status or null JSON
 * fails, and message is empty when absent.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

/**
 * 聊天服务的应答：status为"0"表示成功
 */
public class Response {
	public boolean success;
	public String message;

	public Response(JSONObject json) {
		success = json != null && "0".equals(json.optString("status"));
		message = json == null ? "" : json.optString("message");
	}
}
