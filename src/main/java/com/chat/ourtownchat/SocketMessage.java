/*
 * Holds one chat server message as six strings fixed at construction; DbService writes and reads
 * them in the constructor's parameter order, with group kept in a column named grp.
 */
package com.chat.ourtownchat;

/**
 * 聊天服务推送的一条消息（好友申请、入群申请、群邀请等）
 */
public class SocketMessage {
	private String messageId;
	private String type;
	private String sender;
	private String receiver;
	private String group;
	private String content;

	public SocketMessage(String messageId, String type, String sender, String receiver, String group, String content) {
		this.messageId = messageId;
		this.type = type;
		this.sender = sender;
		this.receiver = receiver;
		this.group = group;
		this.content = content;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getType() {
		return type;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getGroup() {
		return group;
	}

	public String getContent() {
		return content;
	}
}
