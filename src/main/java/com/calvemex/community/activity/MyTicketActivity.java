/*
 * Lists the user's panic-buy entries fetched from the server and opens the detail screen for a
 * tapped row. mQianggouList is shared by reference with MyQiangGouAdapter; RequestForQianggou
 * clears and refills it, then notifies the adapter. The request runs on every onResume and on both
 * pull-to-refresh gestures, so returning to the screen always reloads it. The Handler receives
 * message 0 from onFinish and message 1 from onFailure.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.MyQiangGouAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.QiangGouInfos;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketActivity extends AbActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static String TAG = "MyTicketActivity";
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.myTicketListView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.title)
	private TextView title;
	private LoadingWaitUtil loadUtil;
	private MyQiangGouAdapter adapter;
	private SharePreferenceUtil spData;
	/**
	 * The adapter's backing list; it is replaced in full on each successful response.
	 */
	private ArrayList<QiangGouInfos> mQianggouList = new ArrayList<QiangGouInfos>();

	private boolean clearFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myticket_layout);
		ViewUtils.inject(this);
		loadUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the list each time the screen returns
		// to the foreground, including after the detail screen.
		RequestForQianggou();
	}

	/**
	 * Created during construction, so its messages run on the main thread. Message 0 re-notifies
	 * the adapter when the list is non-empty, and message 1 only logs a network error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mQianggouList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				Logger.d(TAG, "出现问题！网络连接异常");
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		title.setText("我的抢购");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new MyQiangGouAdapter(this, mQianggouList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						RequestForQianggou();
						// Completion is signalled as soon as the request is issued, and again in
						// the listener's onFinish.
						mAbPullToRefreshView.onHeaderRefreshComplete();
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						RequestForQianggou();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	public void RequestForQianggou() {
		String url = DConfig.getQianggouGoddsDetail("bottom/PanicBuyController/refreshPanicBuyInCustomerCenter.do");
		RequestParam param = new RequestParam();
		// The server parameter named userName carries the stored mobile phone number.
		param.put("userName", spData.getMobilePhone());
		Logger.d("tag", "userId is " + spData.getMobilePhone());
		AbHttpUtil.getInstance(this).post(url, param,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						loadUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// The array is read from the "infos" field; if that field is missing,
							// the loop below does not run and the list stays empty after the
							// clear.
							JSONObject jsonObject = new JSONObject(content);
							JSONArray jsonArray = jsonObject
									.optJSONArray("infos");
							// Clearing when the reply arrives keeps repeated or overlapping loads
							// from duplicating entries, since every response is appended in full.
							if (mQianggouList != null)
								mQianggouList.clear();
							// Each item maps id, smallPicPath as the picture URL, title, endTime
							// as a long, panicCode, and useFlag as the user flag; missing keys
							// take the opt defaults of 0 or "".
							for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Log.d("qianggou1", object.toString());
								QiangGouInfos info = new QiangGouInfos();
								info.setId(object.optInt("id"));
								info.setPictureUrl(object
										.optString("smallPicPath"));
								info.setTitle(object.optString("title"));
								info.setEndTime(object.optLong("endTime"));
								info.setPanicCode(object
										.optString("panicCode"));
								info.setUserFlag(object.optInt("useFlag"));
								mQianggouList.add(info);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// The loading dialog is closed here and again in onFinish; message 1 only
						// logs the failure.
						loadUtil.cancelAlertDialog();
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onFinish() {
						loadUtil.cancelAlertDialog();
						// Ends both the header and footer refresh indicators, whichever gesture
						// started the load.
						handler.sendEmptyMessage(0);
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mQianggouList, the adapter's backing list.
		QiangGouInfos entity = mQianggouList.get(position);
		int panicBuyId = entity.getId();
		Intent intent = new Intent(this, QiangGouDetailActivity.class);
		// The detail screen receives the entry's numeric id as the int extra "panicBuyId".
		intent.putExtra("panicBuyId", panicBuyId);
		startActivity(intent);
	}
}
