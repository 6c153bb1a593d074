/*
 * Collects a nickname and password as the second registration step, for the phone number and SMS
 * code passed in the starting intent. The register button checks the fields in a fixed order,
 * checks the network and posts everything, including the code from step one, to the register
 * endpoint. A "0" status opens RegisterActivity3 with the phone and password. Its outcome is
 * translated back for RegisterActivity: either the password is returned with RESULT_OK, or
 * LoginActivity.REQUESTCODE_CLOSE is signalled so both screens close.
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
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.DialogUtil;
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.MyTextWatcher;
import com.calvemex.community.utils.NetCheck;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegisterActivity2
 * 
 *             注册第二步，填写注册信息
 * 
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.regBtn)
	private Button regBtn;


	/** 注册昵称 */
	@ViewInject(R.id.nickname)
	private ClearableEditText nickname;
	
	@ViewInject(R.id.phone_number)
	private TextView phone_number;

	/** 注册邮箱 */
	@ViewInject(R.id.email)
	private ClearableEditText email;

	/** 注册密碼 */
	@ViewInject(R.id.regPsw)
	private ClearableEditText regPsw;

	/** 注册确认密码 */
	@ViewInject(R.id.regSurePsw)
	private ClearableEditText regSurePsw;

 	/** 注册昵称 */
	private String regNickname;
	/** 注册邮箱 */
	private String regEmail;
	/** 登陆手机号码 */
	private String regMobileStr;
	/** 登陆密码 */
	private String regPswStr;
	/** 确认密码 */
	private String regSurePswStr;
	/** 显示Loading */
	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_activity2);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE") ;
		initListener();
		loadUtil = new LoadingWaitUtil(this);
	}


 

	private void initListener() {
		title.setText("填写注册信息");
		regBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// Expects the regMobileStr extra from the first step; a length of 11 picks the
		// phone-number label, and any other length picks the card-number label.
		regMobileStr = getIntent().getStringExtra("regMobileStr");
		if(regMobileStr.length()==11){
			phone_number.setText("您已验证的手机号码:"+regMobileStr); 
		}else{
			phone_number.setText("已验证市民卡号:"+regMobileStr);  
		}
		// The patterns name the characters to reject. For nicknames that is anything other than
		// ASCII letters, digits and the CJK range; for passwords it is anything other than letters
		// and digits.
		nickname.addTextChangedListener(new MyTextWatcher(nickname,"[^a-zA-Z0-9\u4E00-\u9FA5]"));// 只能输入数据 英文，汉字
		regPsw.addTextChangedListener(new MyTextWatcher(regPsw, "[^a-zA-Z0-9]"));// 只能输入数据 英文
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break; 
		case R.id.regBtn:
 
			// Nickname and email are trimmed but passwords are taken as typed, so leading or
			// trailing spaces stay part of them.
			regNickname = nickname.getEditableText().toString().trim();
		 
			regEmail = email.getEditableText().toString().trim();

			regPswStr = regPsw.getEditableText().toString();
			regSurePswStr = regSurePsw.getEditableText().toString();

			if (StringUtils.isEmpty(regNickname)) {
				ToastUtil.showToastImmediately(getBaseContext(), "昵称为空！");
				return;
			}
			// Each character outside \x00-\xff becomes two asterisks, so it counts double in the
			// length check; for example "中文ab" becomes "****ab", which has length 6.
			String temp=regNickname.replaceAll("[^\\x00-\\xff]", "**"); 
			if (!EditCheckUtil.nickNameCheck(temp)) {
				ToastUtil.showToastImmediately(getBaseContext(), "昵称请设置为2到14位!");
				return;
			}
			if (StringUtils.isEmpty(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
				return;
			}
			if (!EditCheckUtil.passwordCheck(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码请设置为4到16位!");
				return;
			}
			if (StringUtils.isEmpty(regSurePswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "确认密码为空！");
				return;
			}
			// Both passwords are already known to be non-empty here; on a mismatch only the
			// confirmation box is cleared.
			if (!StringUtils.isEmpty(regPswStr)
					&& !StringUtils.isEmpty(regSurePswStr)) {
				if (!regSurePswStr.equals(regPswStr)) {
					regSurePsw.setText("");
					ToastUtil.showToastImmediately(getBaseContext(), "密码与确认密码不相同，请重新输入！");
					return;
				}
			}
			// With no network a dialog is shown and nothing is sent.
			if (NetCheck.isNetworkAvailable(this)) {
				sendRegisterRequest();
			} else {
				DialogUtil.ShowDialog(this);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 1 puts the password into this screen's own starting intent and
		// returns that intent, so the caller receives the original regMobileStr and code extras as
		// well as regPswStr.
		switch (resultCode) {
		case RESULT_OK:
			Log.d("tag", "--------");
			if (requestCode == 1) {
				data = getIntent().putExtra("regPswStr",
						regPswStr);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		// RESULT_CANCELED from the child, such as leaving the third step with back, is turned into
		// LoginActivity.REQUESTCODE_CLOSE, which makes RegisterActivity finish too.
		case RESULT_CANCELED:
			setResult(LoginActivity.REQUESTCODE_CLOSE);
			this.finish();
			break;
		default:
			break;
		}
	}
 

	/**
	 * @Description: 发送注册请求
	 */
	private void sendRegisterRequest() {
		RequestParam rq = new RequestParam(); 
		rq.put("mobileType", "1");
		rq.put("mobilePhone", regMobileStr);
		rq.put("systemType", "1");
		rq.put("password", regPswStr);
		rq.put("type", "1");
		rq.put("masterAccount", "0");

		rq.put("petname",regNickname);
		// The SMS code comes straight from the starting intent, not from any field on this screen.
		rq.put("code", getIntent().getStringExtra("code"));
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/RegController/register.do"), rq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Logger.d(
									"Get 请求返回成功JSON值: ", content);

							if (!StringUtils.isEmpty(content)) {

								JSONObject jsonObj = new JSONObject(content);
								// Status is read as a string, so a missing key never equals "0"
								// and takes the failure branch.
								String status= jsonObj.optString("status");
								String message = jsonObj.optString("message");
								// The server message is shown on every parsed reply, and on
								// failure it is shown again with a prefix.
								ToastUtil.showShort(RegisterActivity2.this,message);

								if (status.equals("0")) {
									Intent intent = new Intent(
											RegisterActivity2.this,
											RegisterActivity3.class);
									intent.putExtra("regMobileStr", regMobileStr);
									intent.putExtra("regPswStr", regPswStr);
									// Request code 1 is the one onActivityResult checks before
									// passing the result on.
									startActivityForResult(intent, 1);
								} else {

										ToastUtil.showShort(RegisterActivity2.this,"注册失败\n"
												+ message);
 
								}
								
							}
						} catch (JSONException e) {
							// A malformed body only prints the stack trace; the user sees no
							// message.
							e.printStackTrace();
						}
					}

					
					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable error) { 
						ToastUtil.showShort(RegisterActivity2.this,error.getMessage());
						loadUtil.cancelAlertDialog();
					}
					

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the loading dialog after either outcome.
						loadUtil.cancelAlertDialog();
					}
				});

	}

}
