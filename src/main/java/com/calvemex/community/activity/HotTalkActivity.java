/*
 * Holds only the intent key under which the message state is passed.
 */
package com.calvemex.community.activity;

/** 我型我秀：HotTalkEditActivity 读取的消息状态键（1 发表，2 回复消息，3 回复评论） */
public class HotTalkActivity {
	public static final String MESSAGESTATE = "MESSAGESTATE";
}
