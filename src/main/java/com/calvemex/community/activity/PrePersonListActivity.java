/*
 * Lists the service people for one reservation type and returns the one picked to the caller. The
 * type id arrives as the intent extra "reServTypeId". It is sent with the cell code from
 * preferences on creation and on each pull-down refresh. Rows are rebuilt from each response, and
 * a tap finishes the activity with the chosen person as its result.
 */
package com.calvemex.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PreServiceEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.viewcomponent.PrePersonAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrePersonListActivity extends AbActivity implements
		View.OnClickListener, PrePersonAdapter.TextViewCallBack {

	private SharePreferenceUtil spData;
	/**
	 * Rows for the list; cleared before each request and handed to the adapter.
	 */
	private List<PreServiceEntity> list = new ArrayList<PreServiceEntity>();
	private PrePersonAdapter adapter;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.title)
	private TextView title;

	private LoadingWaitUtil loadUtil;
	@ViewInject(R.id.img)
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preorder_layout);
		ViewUtils.inject(this);
		loadUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		sendRequestForPreList();
	}

	/**
	 * Reuses the preorder layout with its own title. The footer has no further pages, so its
	 * refresh is completed at once.
	 */
	private void initView() {
		title.setText("服务人员表");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new PrePersonAdapter(this, list);
		adapter.setCallBack(this);
		listView.setAdapter(adapter);
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						sendRequestForPreList();
					}
				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});

	}

	/**
	 * Goes through runOnUiThread, so the adapter is updated on the UI thread whichever thread
	 * calls it.
	 */
	private void refreshAdapter(final List<PreServiceEntity> items) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.refresh(items);
			}
		});
	}

	/**
	 * getStringExtra gives null when the extra is absent, and that value is put into the request
	 * as is. The loading dialog covers onStart to onFinish, and onFinish also ends any pull
	 * refresh.
	 */
	private void sendRequestForPreList() {
		list.clear();
		RequestParam rp = new RequestParam();
		rp.put("reServTypeId",
				getIntent().getStringExtra("reServTypeId"));
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil
				.getInstance(this)
				.post(DConfig
						.getUrl("reservationServ/reservationServUserController/listServUser.do"),
						rp, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								super.onStart();
								loadUtil.showAlertDialog();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								loadUtil.cancelAlertDialog();
								mAbPullToRefreshView.onHeaderRefreshComplete();
								mAbPullToRefreshView.onFooterRefreshComplete();

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									if (!TextUtils.isEmpty(content)) {
										JSONObject jsonObj = new JSONObject(
												content);
										int status = jsonObj.optInt("status");
										// optInt gives 0 for a missing status, so that case counts
										// as success.
										if (status == 0) {
											JSONArray jsonArr = jsonObj
													.optJSONObject("result")
													.optJSONArray(
															"resultReservUser");
											if (jsonArr != null) {

												for (int i = 0; i < jsonArr
														.length(); i++) {
													JSONObject json = (JSONObject) jsonArr
															.opt(i);
													PreServiceEntity entity = new PreServiceEntity();
													// getString throws on a missing key, which ends the
													// loop and skips refreshAdapter. Unlike the
													// type-based list, rows are not filtered by useAble
													// and carry no type name.
													entity.setServicePersonId(json
															.getString("reservationServUserId"));
													entity.setServicePersonName(json
															.getString("name"));
													entity.setServicePersonPrice(json
															.getString("price"));
													entity.setServicePersonPhone(json
															.getString("phone"));
													entity.setServicePersonMark(json
															.getString("remark"));
													list.add(entity);
												}
												refreshAdapter(list);
											}

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// Ends the refresh and shows img. With an active network it also
								// loads an image into img and shows the failure toast; without one
								// it asks the user to check the connection.
								super.onFailure(statusCode, content, error);
								mAbPullToRefreshView.onHeaderRefreshComplete();
								mAbPullToRefreshView.onFooterRefreshComplete();
								img.setVisibility(View.VISIBLE);
								if (isNetworkConnected(getBaseContext())) {
									BaseApplication.mInstance
											.display(
													"http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif",
													img);
									Toast.makeText(getBaseContext(), "获取数据失败",
											Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getBaseContext(),
											"请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								}
								loadUtil.cancelAlertDialog();
							}
						});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		}
	}

	/**
	 * Returns true only when a non-null context has an active network that reports itself
	 * available; otherwise returns false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void click(View v) {
		int position = (Integer) v.getTag();
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", list.get(position));
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
