/*
 * Lists the fee bills of the user's house page by page and lets the user pick an unpaid one to
 * hand back to the caller. The "flag" extra chooses the cost type sent to the server and is also
 * passed to WuYeFeeAdapter, which renders the shared list. Pulling down clears the list and
 * reloads page 1, while pulling up increments page and appends the next page to the same list.
 * Tapping a bill whose activityFlag is "1" asks for confirmation, then finishes with RESULT_OK and
 * the bill under "data", which WyParkFeeActivity.onActivityResult reads.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.FeeInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.WuYeFeeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyPayrecordsActivity extends AbActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	private SharePreferenceUtil spData;
	private ListView listView;
	/**
	 * The activity owns this list and hands it to the adapter. Responses only append to it, and
	 * only a header refresh clears it.
	 */
	private List<FeeInfoEntity> list = new ArrayList<FeeInfoEntity>();
	private WuYeFeeAdapter adapter;

	private LoadingWaitUtil lodingUtil;
	/**
	 * 1-based page number sent with each request; pull-down resets it and pull-up advances it.
	 */
	private int page = 1;
	/**
	 * Serves both as the requested cost type and as the adapter mode; it is 100 when the caller
	 * sent no flag.
	 */
	private int flag;

	private String titleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrecord_layout);
		ViewUtils.inject(this);
		lodingUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.payList);
		// With the default 100, the first load asks for cost type "2", while pull refreshes send
		// the flag itself as the cost type.
		flag = getIntent().getIntExtra("flag", 100);
		if (flag == 100) {
			title.setText("无缴费记录");
			sendRequestForFee("2");
		} else {
			titleType = getIntent().getStringExtra("title");
			title.setText(titleType + "缴费记录");
			sendRequestForFee(flag + "");
		}

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new WuYeFeeAdapter(this, list, flag);
		listView.setAdapter(adapter);

		// 刷新
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clearing before the request keeps page 1 from being appended to the old
						// rows, and the notify empties the screen at once.
						list.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						sendRequestForFee(flag + "");
					}
				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// page is advanced before the request, and the new rows are appended after
						// the existing ones.
						page++;
						sendRequestForFee(flag + "");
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
		default:
			break;
		}
	}

	/**
	 * Posts one page of bills of the given cost type for the current house. The callback appends
	 * the rows to list, so the caller decides whether to clear it first.
	 */
	public void sendRequestForFee(final String costType) {
		RequestParam rp = new RequestParam();
		rp.put("houseNum", spData.getHourseNum());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("costType", costType);
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									// A missing result array makes length() throw, which the catch
									// toasts. An empty array adds nothing but still refreshes the
									// adapter.
									for (int i = 0; i < optJSONArray.length(); i++) {
										FeeInfoEntity fe = new FeeInfoEntity();
										JSONObject costItem = optJSONArray
												.optJSONObject(i);
										String houseName = costItem
												.optString("costUserName");
										fe.setHouseName(houseName);
										String shouldAmount = costItem
												.optString("shouldAmount");
										fe.setPayFee(shouldAmount);
										// The number column comes from preferences, not from the
										// bill: house number for flag 1 and carport for flag 2,
										// with the text "null" shown as blank. Other flags leave
										// it unset.
										if (flag == 1) {
											String hourseNum = "null"
													.equals(spData
															.getHourseNum()) ? ""
													: spData.getHourseNum();
											fe.setNum(hourseNum);
										} else if (flag == 2) {
											String carPort = "null"
													.equals(spData.getCarport()) ? ""
													: spData.getCarport();
											fe.setNum(carPort);
										}
										String activityFlag = costItem
												.optString("activityFlag");
										String costId = costItem
												.optString("costId");
										fe.setCostId(costId);
										// The raw flag is kept for onItemClick and for the caller,
										// while the display text comes from Macro.isPayFee.
										fe.setActivityFlag(activityFlag);
										fe.setPayStatus(Macro.isPayFee
												.get(activityFlag));
										fe.setPayYear(StringUtils
												.cutStrDate(costItem
														.optString("startTime"))
												+ "~"
												+ StringUtils.cutStrDate(costItem
														.optString("endTime")));
										list.add(fe);
									}
									// Passes the whole accumulated list, not just this page, to
									// the adapter along with the current flag.
									adapter.refreshList(list, flag);
								}else{
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// On failure page keeps any increment from a pull-up, so the next pull-up
						// asks for the page after it.
						ToastUtil.showShort(WyPayrecordsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
						// Both refresh indicators are completed whichever gesture started the
						// request, along with closing the loading dialog.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the list directly, matching the order in which rows were appended.
		final FeeInfoEntity infoEntity = list.get(position);
		Log.d("infoEntity", "::" + infoEntity.getHouseName());
		// optString never returns null, so the flag is at least an empty string. Only "1" counts
		// as unpaid; everything else gets the already-paid message.
		if (infoEntity.getActivityFlag().equals("1")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("将跳转到支付页面进行支付，是否跳转?");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// FeeInfoEntity travels as a Serializable under "data", the key the
							// caller reads.
							bundle.putSerializable("data", infoEntity);
							intent.putExtras(bundle);
							// setResult must come before finish so the caller's onActivityResult
							// receives RESULT_OK and the bill.
							setResult(RESULT_OK, intent);
							finish();
						}
					});
			// An empty listener is enough, because the dialog closes itself when a button is
			// pressed.
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

						}
					});
			dialog.create();
			dialog.show();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("已缴费，不用重复缴费!");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
			dialog.create();
			dialog.show();
		}
	}
}
