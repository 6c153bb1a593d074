/*
 * Shows the details of one service reservation and lets the user cancel, confirm, evaluate or
 * delete it, using the id passed in the launching intent. onCreate injects the views, binds the
 * listeners and starts the detail request. That request's success callback fills the text views
 * and stores the reservation status in state. The status sets the bottom button's label and later
 * steers onClick to the matching dialog. Every request shows the shared loading dialog in onStart
 * and hides it in onFinish. Cancel, confirm and delete end with RESULT_OK and finish(), while a
 * RESULT_OK return from evaluation reloads the details.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class PreServiceDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.servType)
	private TextView servType;
	@ViewInject(R.id.servStatus)
	private TextView servStatus;
	@ViewInject(R.id.servPrice)
	private TextView servPrice;
	@ViewInject(R.id.serv_user)
	private TextView servUser;
	@ViewInject(R.id.serv_userTel)
	private TextView servUserTel;
	@ViewInject(R.id.order_time)
	private TextView orderTime;
	@ViewInject(R.id.startTime)
	private TextView startTime;
	@ViewInject(R.id.endTime)
	private TextView endTime;
	@ViewInject(R.id.servAddr)
	private TextView servAddr;
	@ViewInject(R.id.contacter)
	private TextView contacter;
	@ViewInject(R.id.contactTel)
	private TextView contactTel;
	@ViewInject(R.id.servMessage)
	private TextView servMessage;
	@ViewInject(R.id.comment)
	private TextView comment;
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.cancelPre)
	private Button cancelPre;

	@ViewInject(R.id.layout)
	private LinearLayout layout;
	
	@ViewInject(R.id.layout1)
	private LinearLayout layout1;
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	
	@ViewInject(R.id.sure_btn)
	private Button sureBtn;
	
	/**
	 * Read once from the intent in initView, then passed to the detail request and to each action
	 * dialog.
	 */
	private String reservId;
	/**
	 * Status text from the latest successful detail response. It stays null until then, so
	 * sure_btn does nothing before the details arrive because no branch in onClick matches null.
	 */
	private String state;

	/**
	 * Preferences stored under "DATA_MYHOUSE"; they supply the user id and cell code sent by the
	 * cancel request.
	 */
	private SharePreferenceUtil spData;

	/**
	 * Shared by every request in this screen: shown in each onStart and hidden in each onFinish.
	 */
	private LoadingWaitUtil lodingUtil;
	/**
	 * Passed to startActivityForResult for EvaluateActivity; onActivityResult reacts only to this
	 * code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_EVALUATE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preservice_detail_activity);
		// Fills every @ViewInject field. It must run after setContentView, and initView relies on
		// those fields being set.
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		
		// initView must run first because it reads reservId from the intent, and the detail
		// request below sends that id.
		initView();
		sendRequestPreDetail();
	}

	private void initView() {
		title.setText("订单详情");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		cancelPre.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it. The button
		// stays inert until a loaded status allows cancelling.
		cancelPre.setClickable(false);
		
		sureBtn.setOnClickListener(this);
		
		reservId = this.getIntent().getStringExtra("reservId");
	}

	
	/**
	 * Posts reservId to the details endpoint (built with getUrl2) and renders the "result" object
	 * when "status" is 0. An empty body, a non-zero status or a missing result leaves the screen
	 * unchanged and shows no message.
	 */
	private void sendRequestPreDetail() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl2("reservationServ/reservationServController/details.do"),
				rp, new AbStringHttpResponseListener() {

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						
						lodingUtil.showAlertDialog();
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						super.onFinish();
						
						lodingUtil.cancelAlertDialog();
					}

					// 返回字符串
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");

								if (status == 0) {

									JSONObject resultObject = jsonObj.optJSONObject("result");
									if (resultObject != null) {
										
										servType.setText("服务类型："+ resultObject.optString("reservType"));
										servPrice.setText("费用：￥"+ resultObject.optString("reservCost"));
										servUser.setText("服务人员："+ resultObject.optString("reservUserName"));
										servUserTel.setText("服务人员电话："+ resultObject.optString("reservPhone"));
										orderTime.setText("预约时间："+ resultObject.optString("reservTime"));
										startTime.setText("预约开始时间："+ resultObject.optString("startTime"));
										endTime.setText("预约结束时间："+ resultObject.optString("endTime"));
										// Address and contact name are shown without a label
										// prefix, unlike the other fields.
										servAddr.setText(resultObject.optString("address"));
										contacter.setText(resultObject.optString("realName"));
										contactTel.setText("移动电话：" + resultObject.optString("mobilePhone"));
										servMessage.setText("预约留言："+ resultObject.optString("reservMsg"));
										comment.setText("用户评价："+ resultObject.optString("commentContent"));

										// Kept in a field because onClick must make the same
										// decision later; for example "已完成" labels the button "评
										// 价" here and opens the evaluate dialog there.
										state = resultObject.optString("reservStatus");
										servStatus.setText("订单状态："+ state);
										
										// The comment view is made visible only for "已评价"; for any
										// other status it keeps its layout visibility.
										if ("已评价".equals(state)) {
											comment.setVisibility(View.VISIBLE);
										}
										// Only these three statuses make cancelPre clickable and
										// change the background of layout. Other statuses leave
										// cancelling disabled.
										if ("未分派".equals(state) || "分派中".equals(state) || "已分派".equals(state)) {
											layout.setBackgroundResource(R.drawable.wyf_07);
											cancelPre.setClickable(true);
										}
										// These branches must stay in step with the sure_btn case
										// in onClick. "已分派" both enables cancelling above and
										// labels this button "确 认". Any status not listed hides
										// layout1 and the button inside it.
										if("已完成".equals(state)){
											sureBtn.setText("评 价");
										}else if("已分派".equals(state)){
											sureBtn.setText("确 认");
										}else if("已取消".equals(state) || "已评价".equals(state)){
											sureBtn.setText("删 除");
										}else{
											layout1.setVisibility(View.GONE);
										}
									}
								}

							}
						} catch (JSONException e) {
							// Malformed JSON shows the parser's message as a toast; fields already
							// set before the failure stay filled.
							e.printStackTrace();
							ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
						}
					}

					// 返回失败信息
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {

						super.onFailure(statusCode, content, error);
						// On failure the image view is revealed. If a network is available, a
						// remote GIF is loaded into it through BaseApplication and a load-failure
						// toast is shown; with no network, only a check-connection toast is shown.
						img.setVisibility(View.VISIBLE);
						if (isNetworkConnected(getBaseContext())) {
							BaseApplication.mInstance
									.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif",
											img);
							Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						// onFinish also hides the dialog, so it is hidden twice on this path.
						lodingUtil.cancelAlertDialog();
					}

				});

	}
	
	
	/**
	 * Sends the reservation id (read again from the intent), the stored user id and the cell code
	 * as a string to the cancel endpoint. This URL is built with getUrl, not getUrl2.
	 */
	private void sendRequestCanclePre() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", this.getIntent().getStringExtra("reservId"));
		rp.put("userId", spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));

		String url = DConfig.getUrl("reservationServ/reservationServController/cancel.do");

		AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				
				lodingUtil.showAlertDialog();
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
				
				lodingUtil.cancelAlertDialog();
			}

			// 返回字符串
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					// "status" is not read here. Any non-empty JSON body toasts its "message",
					// sets RESULT_OK and closes the screen.
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						String message = jsonObj.optString("message");
						ToastUtil.showShort(PreServiceDetailActivity.this, message);
						PreServiceDetailActivity.this.setResult(RESULT_OK);
						PreServiceDetailActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 返回失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				// Transport failures show the throwable's message, and the screen stays open.
				ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
				
			}

		});

	}

	/**
	 * 判断网络链接是否成功
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// reports whether the active network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.cancelPre:
			//取消预约
			sendRequestCanclePre();
			break;
		case R.id.sure_btn:
			// Uses the same status-to-action mapping as the labels set in the detail callback. A
			// null or unlisted state falls through without doing anything.
			if("已完成".equals(state)){
				showEvaluateDialog(reservId);
			}else if("已分派".equals(state)){
				showConfirmDialog(reservId);
			}else if("已取消".equals(state) || "已评价".equals(state)){
				showDeleteDialog(reservId);
			}
			break;
		default:
			break;
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful evaluation the details are fetched again, so the status, button label
		// and comment text reflect the new evaluation.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EVALUATE) {
			if (RESULT_OK == resultCode) {
				sendRequestPreDetail();
			}
		}
	}
	
	
	

	/**
	 * Custom-layout confirmation dialog. Its right button starts EvaluateActivity for result with
	 * the reservation id, its left button only dismisses it, and touching outside or pressing back
	 * also cancels it.
	 */
	private void showEvaluateDialog(final String reservId) {

		final Dialog dialog = new Dialog(this, R.style.dialog1);
		dialog.setContentView(R.layout.notification_dialog_custom);
		((TextView) dialog.findViewById(R.id.title)).setText("提示");
		((TextView) dialog.findViewById(R.id.message)).setText("确定要评价吗？");
		Button confirm_btn = (Button) dialog.findViewById(R.id.rightBtn);
		Button cancel_btn = (Button) dialog.findViewById(R.id.leftBtn);

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 把订单id传递过去
				Intent intent = new Intent(PreServiceDetailActivity.this, EvaluateActivity.class);
				intent.putExtra("reservId", reservId);
				startActivityForResult(intent, REQUEST_CODE_EVALUATE);
				dialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Standard confirmation dialog. The positive button sends the delete request; the negative
	 * button has an empty handler and relies on the dialog's default dismissal.
	 */
	private void showDeleteDialog(final String reservId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				sendRequestDeleteResult(reservId);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * Confirmation dialog for the "已分派" state. The positive button sends the confirm request; the
	 * negative button only dismisses.
	 */
	private void showConfirmDialog(final String reservId) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定要确认收货吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				sendRequestConfirmResult(reservId);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create();
		dialog.show();
	}
	
	
	/**
	 * Posts the id to the confirm endpoint (built with getUrl2). Only "status" 0 sets RESULT_OK
	 * and finishes; any other status keeps the screen open and shows no message.
	 */
	private void sendRequestConfirmResult(String reservId) {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);

		String url = DConfig.getUrl2("reservationServ/reservationServController/confirmResult.do");

		AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				
				lodingUtil.showAlertDialog();
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
	
				lodingUtil.cancelAlertDialog();
			}

			// 返回字符串
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if (status == 0) {
							PreServiceDetailActivity.this.setResult(RESULT_OK);
							PreServiceDetailActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
				}
			}

			// 返回失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
			
			}

		});

	}
	
	

	
	/**
	 * Posts the id to the visible endpoint (built with getUrl). Here "status" 1, not 0, is treated
	 * as success and closes the screen with RESULT_OK.
	 */
	private void sendRequestDeleteResult(String reservId) {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);

		String url = DConfig.getUrl("reservationServ/reservationServController/visible.do");

		AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				
				lodingUtil.showAlertDialog();
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}

			// 返回字符串
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if (status == 1) {
							PreServiceDetailActivity.this.setResult(RESULT_OK);
							PreServiceDetailActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
					
				}
			}

			// 返回失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
				
			}

		});
	}

}
