/*
 * Keeps chat messages in one SQLite table through a single shared instance per application
 * context. Rows are inserted in arrival order; deleteApplySocketMessage clears older copies of a
 * request before a new insert, and getApplySocketMessages reads back only the three request types,
 * newest first.
 */
package com.chat.ourtownchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.ourtownchat.SocketMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的聊天消息
 */
public class DbService {
	private static DbService instance;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private DbService(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "chat.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The table has no key or unique constraint, so nothing stops duplicate rows;
				// callers remove old copies before saving.
				db.execSQL("CREATE TABLE socket_message (messageId TEXT, type TEXT, sender TEXT, receiver TEXT, grp TEXT, content TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DbService getInstance(Context context) {
		// The application context is kept rather than the one passed in; a call with a different
		// context rebuilds the instance and its helper.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new DbService(app);
		}
		return instance;
	}

	public void saveSocketMessage(SocketMessage m) {
		ContentValues v = new ContentValues();
		v.put("messageId", m.getMessageId());
		v.put("type", m.getType());
		v.put("sender", m.getSender());
		v.put("receiver", m.getReceiver());
		v.put("grp", m.getGroup());
		v.put("content", m.getContent());
		helper.getWritableDatabase().insert("socket_message", null, v);
	}

	public void deleteSocketMessage(SocketMessage m) {
		helper.getWritableDatabase().delete("socket_message", "messageId = ?", new String[] { m.getMessageId() });
	}

	/** 同一人（同一群）的同类申请只留最新一条：先删掉旧的 */
	public void deleteApplySocketMessage(SocketMessage m) {
		helper.getWritableDatabase().delete("socket_message", "messageId = ? OR (type = ? AND sender = ? AND grp = ?)",
				new String[] { m.getMessageId(), m.getType(), m.getSender(), m.getGroup() });
	}

	/** 等待处理的好友申请、入群申请和群邀请 */
	public List<SocketMessage> getApplySocketMessages() {
		List<SocketMessage> list = new ArrayList<SocketMessage>();
		Cursor c = helper.getReadableDatabase().query("socket_message", null,
				"type IN ('relation_apply', 'group_apply', 'group_invite')", null, null, null, "rowid DESC");
		while (c.moveToNext()) {
			// A null column list returns all columns in table order, messageId, type, sender,
			// receiver, grp, content, which is the order the constructor takes.
			list.add(new SocketMessage(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5)));
		}
		c.close();
		return list;
	}
}
