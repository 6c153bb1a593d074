/*
 * Lists the user's own published activities. One request posts the stored userId with oprateType
 * "1" and turns each result item into a SaleActivityEntity shown through SaleAdapter, with an
 * empty view when there are none. Tapping an item opens MyPublishDetailActivity for a result,
 * passing the item's id, time and position. When that screen answers RESULT_OK with the position,
 * the item is dropped from the local list without reloading.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.SaleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的发布：自己发起的活动，点开进入 MyPublishDetailActivity（可关闭、删除） */
public class MyPublishActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code that marks results coming back from the detail screen.
	 */
	private static final int REQUEST_DETAIL = 1;
	/**
	 * The adapter and the click handlers share this one list, so view positions and list indexes
	 * stay aligned.
	 */
	private List<SaleActivityEntity> list = new ArrayList<SaleActivityEntity>();
	private SaleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublish_activity);
		((TextView) findViewById(R.id.title)).setText("我的发布");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.myPublishList);
		listView.setEmptyView(findViewById(R.id.myPublishEmpty));
		adapter = new SaleAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		sendRequestForList();
	}

	private void sendRequestForList() {
		RequestParam rp = new RequestParam();
		rp.put("userId", new SharePreferenceUtil(this, "DATA_MYHOUSE").getUserId());
		rp.put("oprateType", "1");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObj = new JSONObject(content);
							JSONArray arr = jsonObj.optJSONArray("result");
							// A non-zero status or a missing result array shows the server's
							// message and leaves the list as it was.
							if (jsonObj.optInt("status") != 0 || arr == null) {
								showToast(jsonObj.optString("message"));
								return;
							}
							// Items are appended to the existing list, which is never cleared
							// here.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								SaleActivityEntity entity = new SaleActivityEntity();
								entity.setId(obj.optString("operationId"));
								// The theme text goes through replaceHtmlTag before it is
								// displayed.
								entity.setName(StringUtils.replaceHtmlTag(obj.optString("theme")));
								entity.setTime(obj.optString("createTime"));
								entity.setOprateDetail(obj.optString("oprateDetail"));
								entity.setIcon(obj.optString("image"));
								list.add(entity);
							}
							adapter.refreshAdapter(list);
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						ToastUtil.showShort(MyPublishActivity.this, error.getMessage());
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyPublishDetailActivity.class);
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("time", list.get(position).getTime());
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 删除后从列表中移除
		int position = data == null ? -1 : data.getIntExtra("position", -1);
		// The range check keeps a stale position, such as 5 in a list of 3, from throwing.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && position >= 0 && position < list.size()) {
			list.remove(position);
			adapter.refreshAdapter(list);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so every click closes the screen.
		finish();
	}
}
