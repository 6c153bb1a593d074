package com.chat.ourtownchat.module;

/**
 * 聊天联系人（登录界面只把它当作字段类型）
 */
public class ChatContact {
}
