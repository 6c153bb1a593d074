/*
 * Lists pending friend, group-join and group-invite requests. onCreate first shows what the local
 * database holds, then fetches new messages from the chat server, stores each one in place of
 * older copies, and reloads the list from the database. The adapter and the activity share one
 * list object that showStored refills in place.
 */
package com.chat.ourtownchat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.chat.ourtownchat.adapter.NoticeAdapter;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：等待处理的好友申请、入群申请和群邀请，可同意或拒绝
 */
public class MyNoticeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Final and shared with NoticeAdapter, so it is cleared and refilled, never replaced.
	 */
	private final List<SocketMessage> list = new ArrayList<SocketMessage>();
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice_activity);
		((TextView) findViewById(R.id.title)).setText("我的消息");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		adapter = new NoticeAdapter(this, R.layout.row_notice, list);
		((ListView) findViewById(R.id.notice_list)).setAdapter(adapter);
		showStored();
		// 取服务器上的新消息存到本地，再刷新列表
		HttpUtil.messageget(this, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Response r = new Response(response);
				// On a non-zero status the server message is shown in a toast and the stored rows
				// stay on screen.
				if (!r.success) {
					ToastUtil.showFailure(MyNoticeActivity.this, r.message);
					return;
				}
				JSONArray messages = response.optJSONArray("messages");
				for (int i = 0; messages != null && i < messages.length(); i++) {
					SocketMessage m = SocketMessageUtil.createSocketMessage(messages.optJSONObject(i));
					// Deleting first leaves one row per request: any row with the same messageId,
					// or with the same type, sender and group, goes before the new one is
					// inserted.
					DbService.getInstance(MyNoticeActivity.this).deleteApplySocketMessage(m);
					DbService.getInstance(MyNoticeActivity.this).saveSocketMessage(m);
				}
				showStored();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failed request is handed to CookieExpireUtil with its status code; the stored
				// rows stay on screen.
				CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyNoticeActivity.this);
			}
		});
	}

	private void showStored() {
		list.clear();
		list.addAll(DbService.getInstance(this).getApplySocketMessages());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click closes the screen.
		finish();
	}
}
