/*
 * Shows the details of one activity that the user published, loaded by the operationId passed in
 * the launching intent, and lets the user share it, dial a phone number, close it or delete it.
 * onCreate injects the views, reads the intent extras in initListener and then posts to
 * details.do. The success handler fills the text views, collects participants into listMap and
 * collects picture paths into picList. picList drives both the image grid and the share image.
 * Close and delete ask for confirmation, then post editStatus.do with temp1 set to "3" or "4". On
 * status 0 the screen finishes; a delete also returns RESULT_OK carrying the position extra the
 * screen was started with.
 */
package com.calvemex.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.DialogAdapter;
import com.calvemex.community.viewcomponent.ImageGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.fqr)
	private TextView fqr;
	@ViewInject(R.id.theme)
	private TextView theme;
	@ViewInject(R.id.oprateDetail)
	private TextView detail;
	@ViewInject(R.id.fqtime)
	private TextView time;
	@ViewInject(R.id.phone)
	private TextView phoneTxt;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.join_name)
	private TextView join_name;
	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.closeBtn)
	private Button closeBtn;
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;// 拨电话

	@ViewInject(R.id.deleteBtn)
	private Button deleteBtn;
	@ViewInject(R.id.endTime)
	private TextView endTime;

	/**
	 * Record id taken from the intent extra "id" and sent as operationId by both the details
	 * request and the status-change request.
	 */
	private String operationId;
	private String createTime;
	/**
	 * Filled from the "telephone" field only once the details response succeeds; the dial case
	 * builds its tel: URI from it.
	 */
	private String phone;
	private JSONArray jsonArr;

	/**
	 * One map per participant, with keys userId, activityName and activityPhone; feeds both the
	 * join_name summary text and the participant dialog.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	/**
	 * Shared by reference with the grid adapter and read by showShare, which uses only element 0
	 * as the share image.
	 */
	private List<String> picList = new ArrayList<String>();// 图片路径列表

	private ImageGridViewAdapter imageGridViewAdapter;
	private LoadingWaitUtil lodUtil;
	private SharePreferenceUtil spData;

	/**
	 * Caller's list index from the intent extra (default 0); it is sent back only after a
	 * successful delete.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublic_detail_activity);
		ViewUtils.inject(this);
		// Preference store that sendRequest reads the current userId from.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		initListener();
		// Must run after initListener, because the request sends operationId and the success
		// handler pushes pictures into the adapter created there.
		sendRequestforNearDetail();
	}

	// 界面控件初始化
	private void initListener() {
		operationId = getIntent().getStringExtra("id");
		createTime = getIntent().getStringExtra("time");
		position = getIntent().getIntExtra("position", 0);

		title.setText("发起活动详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);

		// The adapter is built over picList itself, so paths appended later reach the grid through
		// setList.
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.wy_call:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.join_name:
			if (ListUtils.isNotEmpty(listMap)) {
				View inflate = mInflater.inflate(R.layout.dialog_listview, null);
				ListView dialogListview = (ListView) inflate
						.findViewById(R.id.dialogListview);
				DialogAdapter da = new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);

				// Dialog id 2 must match the removeDialog(2) call in the item listener, or tapping
				// a participant would leave the dialog open.
				showDialog(2, inflate);
				getCenterDialog().setCanceledOnTouchOutside(true);

				dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						removeDialog(2);
						// position indexes listMap directly, because the dialog adapter was built over
						// the same list.
						String telPhone = listMap.get(position).get("activityPhone");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + telPhone));
						startActivity(intent);
					}
				});
			}
			break;
		case R.id.right_btn:
			showShare(true, null, false);
			break;
		case R.id.closeBtn:
			// Only the positive button sends "3", the same temp1 value the details response uses
			// to mark the activity as closed.
			showDialog("提示", "确定关闭？", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							sendRequest("3");
						}
					});
			break;
		case R.id.deleteBtn:
			showDialog("提示", "确定删除？", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// "4" is the delete status; sendRequest checks for it to decide
							// whether to return a result to the caller.
							sendRequest("4");
						}
					});
			break;
		}
	}

	/**
	 * 启动分享
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		// The SDK is initialised before the OnekeyShare object is configured and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(theme.getText().toString());
		oks.setText(detail.getText().toString());
		if (picList != null && picList.size() > 0) {
			oks.setImageUrl(DConfig.F_PHOTO_URL + picList.get(0));
		} else {
			oks.setImagePath(TEST_IMAGE);
		}
		oks.setUrl(DConfig.APP_DOWNURL);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	/**
	 * Posts operationId to details.do; the loading dialog opens in onStart and closes in onFinish
	 * whatever the outcome.
	 */
	private void sendRequestforNearDetail() {
		RequestParam rp = new RequestParam();
		rp.put("operationId", operationId);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/details.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								// Only status 0 updates the screen; any other status leaves the
								// views as laid out and shows no message.
								if (status == 0) {
									JSONObject jsonObject = jsonObj
											.optJSONObject("result");
									jsonArr = jsonObject
											.optJSONArray("activityList");
									// A missing or empty activityList skips the loop, and the
									// summary below then falls back to the "no participants" text.
									if (jsonArr != null && jsonArr.length() > 0) {
										for (int i = 0; i < jsonArr.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject activityItem = jsonArr
													.optJSONObject(i);
											String userid = activityItem
													.optString("userid");
											map.put("userId", userid);
											map.put("activityName", activityItem
													.optString("activityName"));
											map.put("activityPhone",
													activityItem
															.optString("activityPhone"));
											listMap.add(map);
										}
									}
									// Each participant is written as name(phone) followed by "、".
									// For example, A/111 and B/222 give "A(111)、B(222)、", and the
									// substring below drops the final one-character separator.
									StringBuilder sb = new StringBuilder();
									for (Map<String, String> mapItem : listMap) {
										sb.append(mapItem.get("activityName")
												+ "("
												+ mapItem.get("activityPhone")
												+ ")");
										sb.append("、");
									}
									String name = "";
									if (sb.length() > 0) {
										name = sb
												.substring(0, sb.length() - 1);
									}

									if (StringUtils.isEmpty(name)) {
										join_name.setText("暂无用户参与报名");
									} else {
										join_name.setText(name);
									}
									// 信息标题
									theme.setText(StringUtils
											.replaceHtmlTag(jsonObject
													.optString("theme")));

									// 发布时间
									time.setText("发布时间：" + createTime);
									// 详细
									detail.setText("详情：\n"
											+ StringUtils.replaceHtmlTag(jsonObject
													.optString("oprateDetail")));

									// 电话
									phone = jsonObject.optString("telephone");
									phoneTxt.setText(phone);

									// 发起人姓名
									String petname = jsonObject
											.optString("petname");
									// The nickname is used unless it is empty or the literal text
									// "null". Otherwise realName is shown, with the text "null"
									// replaced by an empty string.
									if (!StringUtils.isEmpty(petname)
											&& !"null".equals(petname)) {
										fqr.setText("发起人："
												+ jsonObject.optString("petname"));
									} else {
										String realName = jsonObject.optString(
												"realName").equals("null") ? ""
												: jsonObject
														.optString("realName");
										fqr.setText("发起人：" + realName);
									}

									// 结束时间
									String endTimeStr = jsonObject
											.optString("endTime");
									endTime.setText(endTimeStr);

									// 图片
									JSONArray picPathArray = jsonObject
											.optJSONArray("picPath");
									// The grid is made visible only when at least one picture path
									// arrives.
									if (picPathArray != null
											&& picPathArray.length() > 0) {
										for (int i = 0; i < picPathArray
												.length(); i++) {
											picList.add(picPathArray
													.optString(i));
										}
										imageGridViewAdapter.setList(picList);
										acDetailGv.setVisibility(View.VISIBLE);
									}

									int temp1 = jsonObject.optInt("temp1");
									// Any other temp1 value leaves the close button enabled with
									// its layout styling.
									if (temp1 == 3) {// 表示关闭
										closeBtn.setText("已关闭");
										closeBtn.setEnabled(false);
										closeBtn.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.common_gray_btn));
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Network failures show the throwable's message as a short toast.
						ToastUtil.showShort(MyPublishDetailActivity.this,
								error.getMessage());
					}
				});
	}

	/**
	 * Sends operationId, the stored userId and the requested status in temp1 to editStatus.do. On
	 * status 0 the screen finishes; otherwise the server's message is shown as a toast and the
	 * screen stays open.
	 */
	private void sendRequest(String type) {
		RequestParam rp = new RequestParam();
		rp.put("operationId", operationId);
		rp.put("userId", spData.getUserId());
		rp.put("temp1", type);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/editStatus.do"),
				rp, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");

								if (status == 0) {
									// Only a delete sets RESULT_OK with the position. A close
									// finishes without setting a result, so the caller receives
									// the default RESULT_CANCELED.
									if ("4".equals(type)) {
										Intent it = new Intent();
										it.putExtra("position", position);
										setResult(RESULT_OK, it);
									}
									finish();
								} else {
									showToast(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(MyPublishDetailActivity.this,
								error.getMessage());
					}
				});
	}
}
