/*
 * Loads a phone directory for the house id kept in the DATA_MYHOUSE preferences, shows it in a
 * list, filters it by name, copies a number on long press and opens a detail screen on tap.
 * onCreate must run initView before initData and initClick, since both use the lists, adapter and
 * views it creates. A fetch fills list, which the adapter shows, and copies it into listSave; a
 * search rebuilds list from listSave without another request. The response callback posts message
 * 0 to the handler, which refreshes the adapter and closes the loading dialog.
 */
package com.calvemex.community.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.YellowPageAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.YellowPageEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWait1Util;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.viewcomponent.YellowPageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 黄页界面
 * @file name: YellowPageActivity.java 对应的layout文件名:
 * activity_yellow_page.xml
 * @function: 显示黄询信息
 */
public class YellowPageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	private SharePreferenceUtil spData;
	private ListView listView;
	private EditText etSearchText;
	private TextView tvSearch;
	private ImageView ivClearIcon;
	private String searchText;
	private final String TAG = "YellowPageActivity";
	private YellowPageAdapter adapter;
	/**
	 * The adapter is built on this exact list object, so it is only changed in place with clear
	 * and addAll; assigning a new list would leave the adapter showing the old one.
	 */
	private List<YellowPageEntity> list;
	/**
	 * Unfiltered result of the last successful fetch, used as the source for update.
	 */
	private List<YellowPageEntity> listSave;
	private LoadingWait1Util loadingUtil;
	/**
	 * Message 0 follows a successful parse and refreshes the rows and closes the dialog; message 1
	 * is sent only from onFailure and is just logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				if (loadingUtil != null) {
					loadingUtil.cancelAlertDialog();
				}
				break;
			case 1:
				Logger.e(TAG, "获取json串异常");
				break;
			}
		}
	};
	private YellowPageDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yellow_page);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		initData();
		initClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list, for example after a failed first load or a search with no match, triggers
		// a new fetch each time the screen resumes.
		if (list.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			initData();
			adapter.notifyDataSetChanged();
		}
	}

	public void onCLickBack(View view) {
		finish();
	}

	private void initData() {
		RequestParam params = new RequestParam();
		// Prefixing with an empty string turns the id into the String the parameter needs.
		params.put("houseId", "" + spData.getHouseId());
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("phoneBook/phoneBookController/list.do"), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logger.d("YellowPageActivity获取json串成功: ", content);

						// Both lists are emptied as soon as any response arrives, so a body that
						// is empty, unparsable or has another status leaves the screen with no
						// rows.
						if (list.size() > 0) {
							list.clear();
						}
						if (listSave.size() > 0) {
							listSave.clear();
						}
						adapter.notifyDataSetChanged();
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String status = jsonObject.optString("status");
								// Only status "0" counts as success; anything else shows a
								// load-failure toast.
								if (status.equals("0")) {
									JSONArray array = jsonObject.getJSONArray("result");
									for (int i = 0; i < array.length(); i++) {
										
										JSONObject object = array
												.getJSONObject(i);
										
										int id = object.optInt("id");
										String name = object.optString("name");
										String number = object.optString("number");
										String initial = object.optString("initial");
										String pinyin = object.optString("pinyin");
										String iconUrl = object.optString("icon");
										String address = object.optString("address");
										String info = object.optString("intro");
										String images = object.optString("images");
										
										YellowPageEntity entity = new YellowPageEntity(
												id,name,number, initial,pinyin, iconUrl,
												address, images,info);
										
										list.add(entity);
									}
									// listSave is filled only after the loop, so right after a
									// fetch it holds the same entries as list.
									listSave.addAll(list);
									handler.sendEmptyMessage(0);
								} else {
									ToastUtil
											.showToast(YellowPageActivity.this, "加载失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the dialog opened in onStart.
						loadingUtil.cancelAlertDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingUtil.showAlertDialog("正在获取数据");
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						super.onFailure(statusCode, content, error);
						loadingUtil.cancelAlertDialog();
						handler.sendEmptyMessage(1);
					}
				});
	}

	private void initClick() {
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		tvSearch.setOnClickListener(this);
		ivClearIcon.setOnClickListener(this);
	}

	private void initView() {
		listSave = new ArrayList<YellowPageEntity>();
		list = new ArrayList<YellowPageEntity>();
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new YellowPageAdapter(list, YellowPageActivity.this);
		listView.setAdapter(adapter);
		loadingUtil = new LoadingWait1Util(this);

		etSearchText = (EditText) findViewById(R.id.activity_yellow_page_edittext);
		tvSearch = (TextView) findViewById(R.id.yellow_page_search);
		ivClearIcon = (ImageView) findViewById(R.id.activity_yellow_page_clear_icon);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		Intent intent = new Intent(this, YellowPageDetailActivity.class);
		// position indexes list, which may be a filtered subset, so the tapped entry is the one
		// passed under "entity", the key the detail screen reads.
		intent.putExtra("entity", list.get(position));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds only the phone number of the row at position in the current, possibly
		// filtered, list.
		ClipData clip = ClipData.newPlainText("Label", list.get(position)
				.getPhoneNumber());
		cmb.setPrimaryClip(clip);
		ToastUtil.showToast(this, "复制成功");
		// Returning true consumes the long press, so the row's click does not follow.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yellow_page_search:
			// An empty or all-space entry reloads everything from the server; any other text
			// filters locally through update.
			searchText = etSearchText.getText().toString().trim();
			Log.i("Yellow", "" + searchText);
			if (StringUtils.isEmpty(searchText)) {
				initData();
				adapter.notifyDataSetChanged();
			} else {
				update(searchText);
			}
			break;
		case R.id.activity_yellow_page_clear_icon:
			etSearchText.setText("");
			// Clearing the text fetches the full directory again rather than restoring listSave.
			initData();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Keeps the saved entries whose name contains string, case-sensitively via indexOf, and puts
	 * them in list. Example: with names Clean, Cleaning Desk and Market and string Clean, list
	 * ends with the first two. When listSave is empty, myList becomes null, so list is just
	 * cleared and the view shows no rows.
	 */
	private void update(String string) {

		List<YellowPageEntity> myList = new ArrayList<YellowPageEntity>();
		YellowPageEntity entity;
		if (listSave.size() > 0) {
			for (int i = 0; i < listSave.size(); i++) {
				entity = listSave.get(i);
				if (entity.getName().indexOf(string) != -1) {
					myList.add(entity);
				}
			}
		} else {
			myList = null;
		}
		list.clear();
		if (myList != null) {
			list.addAll(myList);
		}
		adapter.notifyDataSetChanged();
	}
}
