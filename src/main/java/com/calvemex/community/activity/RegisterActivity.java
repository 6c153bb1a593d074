/*
 * Collects a phone number and SMS code as the first registration step. Tapping the code link
 * checks the number and posts it to the getCode endpoint. A zero status starts myCount and locks
 * the link until its finish callback restores it. The next button only checks that the number and
 * code are present and well formed, then hands both to RegisterActivity2 for a result. Results
 * that come back are either forwarded to this screen's caller or end this screen, so the whole
 * chain closes together.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
 * @ClassName: RegisterActivity
 * 
 *             注册第一步，获取验证码
 * 
 */
public class RegisterActivity  extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.getCode)
	private TextView getCode;

	/** 下一步 */
	@ViewInject(R.id.nextBtn)
	private Button nextBtn;
 
	
	/** 注册手机号码 */
	@ViewInject(R.id.regMobile)
	private ClearableEditText regMobile; 

	@ViewInject(R.id.tv_agree)
	private TextView tv_agree; 

	@ViewInject(R.id.code)
	private ClearableEditText code; 

	/** 登陆手机号码 */
	private String regMobileStr;

	private String codeStr;
	/** 显示Loading */
	private LoadingWaitUtil loadUtil;
	
	private SharePreferenceUtil spData;
	private MyCount myCount;
	
	/**
	 * Points at the most recently created screen; nothing here resets it to null, so it keeps that
	 * reference after finish.
	 */
	public static RegisterActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		instance = this;
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE") ;
		initListener();
		loadUtil = new LoadingWaitUtil(this);
		 // Built once here and reused by every code request; its finish listener is only attached
		 // after a successful request.
		 myCount = new MyCount(120000L, 1000L, getCode, this,false);
	}

	private void initListener() {
		title.setText("手机号注册");
		getCode.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		tv_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		tv_agree.setText("\""+getResources().getString(R.string.app_name)+"\"") ; 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.getCode:
			sendGetSMSCode();
			break;
		case R.id.nextBtn:
			// Both fields are re-read and trimmed on every tap, so surrounding spaces never reach
			// the next step.
			regMobileStr = regMobile.getEditableText().toString().trim();  
			 codeStr=code.getEditableText().toString().trim();
		 
			// Checks run in order and the first failure shows a toast and returns, so only one
			// message appears per tap.
			if (StringUtils.isEmpty(regMobileStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "手机号为空！");
				return;
			}
			if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "请输入正确的手机号!");
				return;
			}
			
			if (StringUtils.isEmpty(codeStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "验证码为空！");
				return;
			}
			// the server checks the code when the account is registered
			Intent intent = new Intent(getBaseContext(), RegisterActivity2.class);
			intent.putExtra("regMobileStr", regMobileStr);
			intent.putExtra("code", codeStr);
			startActivityForResult(intent, 1);
			// The code box is emptied once the next screen is launched, so after returning here a
			// code must be entered again before Next passes.
			code.setText("");
			break;
		case R.id.tv_agree:
			Intent intent2 = new Intent(getBaseContext(), AgreeActivity.class);
 
			startActivity(intent2); 
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode first. RESULT_OK for request 1 passes the returned data up to
		// this screen's caller and closes. LoginActivity.REQUESTCODE_CLOSE closes without setting
		// a result. Anything else, including a plain back from step two, leaves this screen open.
		switch (resultCode) {
		case RESULT_OK:
			Log.d("tag", "--------");
			if (requestCode == 1) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case LoginActivity.REQUESTCODE_CLOSE:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
	 
	/**
	 * @Description: 获取验证码
	 */
	private void sendGetSMSCode() {
		 // This local copy shadows the field, so a code request leaves the field used by Next
		 // untouched.
		 String regMobileStr = regMobile.getEditableText().toString().trim();
		if (!EditCheckUtil.isPhoneNumber(regMobileStr)) { 
			ToastUtil.showToastImmediately(getBaseContext(), "手机号格式不正确，请重新输入！");
		} else { 
			
			RequestParam rq = new RequestParam(); 
			rq.put("mobilePhone", regMobileStr);
			rq.put("status", "1");
	 
			AbHttpUtil.getInstance(this).post(
					DConfig.getUrl("user/RegController/getCode.do"), rq,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							super.onStart();
							loadUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {

							Log.i("Get 请求返回成功JSON值: ", content);

							if (!StringUtils.isEmpty(content)) {

								try {
									JSONObject jsonObj = new JSONObject(content);
									// optInt yields 0 when status is missing or not a number, so
									// such a reply takes the success branch.
									int status = jsonObj.optInt("status");
									String message = jsonObj.optString("message");
									if (status == 0) { 
										// On success the link is made unclickable until the finish
										// callback runs, so repeated requests are blocked in the
										// meantime.
										myCount.start();  
										getCode
										.setClickable(false); 

										myCount.setIsFinishListener(new MyCount.IsFinishListener() {

											@Override
											public void FinishChange() {
												getCode.setClickable(true);
												getCode
												.setTextColor(Color.parseColor("#4A4A4A"));
												getCode
												.setText("获取验证码");
												// Restores the link to its idle look and overwrites
												// the stored verification code with an empty string.
												spData.setVerificationCode("") ;
											}
										});
									} else {
										ToastUtil.showLong(RegisterActivity.this, message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showLong(RegisterActivity.this, e.getMessage());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String responseBody,
								Throwable error) {
							ToastUtil.showLong(RegisterActivity.this, error.getMessage());

						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Hides the loading dialog opened in onStart, whichever of success or
							// failure ran.
							loadUtil.cancelAlertDialog();
						}
					});
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the screen is finishing, so the countdown survives the screen merely
		// being paused.
		if(isFinishing()) myCount.cancel();  	}
}
