/*
 * Resets a forgotten or changed password in its first step: it checks the phone number, asks the
 * server for an SMS code and hands the number and typed code on to the second step. The code
 * request posts to the getCode endpoint, and a zero status starts the countdown on the getCode
 * view and blocks repeat taps until the countdown's finish callback frees it. The activity stores
 * itself in the static instance field so the next step can finish it once the reset succeeds.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.MyCount;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码的第1步，获取手机验证码
 */
public class AlterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.alterMobile)
	private ClearableEditText alterMobile;

	@ViewInject(R.id.getCode)
	private TextView getCode;

	@ViewInject(R.id.code)
	private ClearableEditText code;

	@ViewInject(R.id.alterBtn)
	private Button alterBtn;

	private String regMobileStr;
	
	private SharePreferenceUtil spData;

	private LoadingWaitUtil loadUtil;

	/**
	 * Set in onCreate and read by AltertwoActivity, which finishes this screen after a successful
	 * reset so Back does not return to it.
	 */
	public static AlterActivity instance = null;

	private MyCount myCount;
	/**
	 * Chooses only the title text; it must be read before initListener runs.
	 */
	private boolean isFromMoreActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alter_activity);
		instance = this;
		// Injection fills the annotated view fields, so it has to happen before initListener
		// touches title, backBtn and the buttons.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if(intent!=null){
			isFromMoreActivity = intent.getBooleanExtra("fromMoreActivity", false);
		}
		initListener();
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		loadUtil = new LoadingWaitUtil(this);
		// getCode is passed in so the countdown can drive that view; myCount is started after a
		// successful code request and cancelled in onPause.
		myCount = new MyCount(120000, 1000, getCode, this, false);
	}

	private void initListener() {
		if(isFromMoreActivity){
			title.setText("修改密码");	
		}else{
			title.setText("忘记密码");
		}
		alterBtn.setOnClickListener(this);
		getCode.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Requests a code from the number currently typed, overwriting regMobileStr.
		case R.id.getCode:
			sendGetSMSCode();
			break;

		case R.id.alterBtn:
			// Both inputs are trimmed, so an entry of only spaces counts as empty.
			regMobileStr = alterMobile.getEditableText().toString().trim();
			String codeStr = code.getEditableText().toString().trim();

			if (StringUtils.isEmpty(regMobileStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "手机号为空！");
				return;
			}
			if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "手机格式不正确！");
				return;
			} else{		
			    // Only emptiness is checked here; the code itself is not verified in this step.
			    if (StringUtils.isEmpty(codeStr)) {
					ToastUtil.showToastImmediately(getBaseContext(), "验证码为空！");
					return;
				}		 
			}
			// the server checks the code with the new password
			Intent intent = new Intent(this, AltertwoActivity.class);
			intent.putExtra(DConfig.Field.MOBILEPHONE, regMobileStr);
			intent.putExtra("code", codeStr);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 获取短信验证码
	 */
	private void sendGetSMSCode() {
		// A single format check guards the request, and a failing number stops it before any
		// network call.
		regMobileStr = alterMobile.getEditableText().toString().trim();
		if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
			ToastUtil.showToastImmediately(getBaseContext(), "手机号格式不正确，请重新输入！");
			return;
		}
		RequestParam rq = new RequestParam();
		rq.put("mobilePhone", regMobileStr);
		// Sent as given alongside the number; the second step sends type "2" with its reset
		// request.
		rq.put("status", "2");

		AbHttpUtil
				.getInstance(this)
				.post(DConfig.getUrl("user/RegController/getCode.do"),
						rq,
						new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								super.onStart();
								loadUtil.showAlertDialog();
							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								if (AllContants.IS_DEBUG) {
									Log.i("Get 请求返回成功JSON值: ", content);
								}
								// An empty body ends the handler silently, with no toast and no
								// countdown.
								if (!StringUtils.isEmpty(content)) {
									try {
										JSONObject jsonObj = new JSONObject(
												content);
										final int status = jsonObj.optInt("status");
										final String message = jsonObj.optString("message");
										// Zero means the code was sent: the view is made
										// unclickable while the countdown runs, and any other
										// status shows the server's message instead.
										if(status==0){
											myCount.start();
											getCode.setClickable(false);
											// The finish listener undoes the lockout by making the
											// view clickable again, setting the gray background
											// and original label and clearing the stored
											// verification code in the DATA_MYHOUSE preferences.
											myCount.setIsFinishListener(new MyCount.IsFinishListener() {
												@Override
												public void FinishChange() {
													getCode.setClickable(true);
													getCode.setBackgroundColor(getResources().getColor(R.color.gray));
													getCode.setText("获取验证码");
													spData.setVerificationCode("");
												}
											});
										}else{
											ToastUtil.showLong(AlterActivity.this, message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil.showLong(AlterActivity.this, e.getMessage());
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									String responseBody, Throwable e) {
								// Network or HTTP failures only show the exception message; the
								// getCode view stays clickable so the user can retry.
								showToast(e.getMessage());
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// onFinish runs after success or failure, so the loading dialog is
								// always closed.
								loadUtil.cancelAlertDialog();
							}
						});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling only when finishing keeps the countdown running while the second step covers
		// this screen.
		if (isFinishing())
			myCount.cancel();
	}
}
