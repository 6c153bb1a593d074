/*
 * Lets the signed-in user register a sub-account: the user types a phone number, requests an SMS
 * code from getCode.do, fills in the password, its confirmation and an ID number, and submits to
 * register.do. onClick routes the back, get-code and commit buttons. The commit path runs a chain
 * of local checks and calls sendMessageToNet only when every check passes. The get-code button is
 * blocked while myCount runs after a successful code request, and is re-enabled by the timer's
 * finish callback. Both requests show loadUtil's dialog and close it when they are done.
 */
package com.calvemex.community.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.MyCount;
import com.calvemex.community.utils.NetCheck;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加用户子账号界面
 */
public class AddSubAcountActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etSubName;
	private EditText etCheckNum, etPassword, etReCheckPassword;
	private EditText etUserNumber;
	private Button btCommit;
	private ImageView tvBack;
	private Button btGetNumber;
	/**
	 * Created in InitView with 120000, 1000 and btGetNumber; started only after getCode.do answers
	 * with status 0, and its finish listener restores the button.
	 */
	private MyCount myCount;
	/**
	 * Opens the DATA_MYHOUSE preferences, which supply the user id sent as masterAccount and hold
	 * the verification code that the timer's finish callback resets.
	 */
	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sub_acount);

		InitView();
		InitListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void InitView() {
		tvBack = (ImageView) findViewById(R.id.activity_add_sub_acount_actionbar_back);
		etSubName = (EditText) findViewById(R.id.activity_add_sub_account_name);
		etCheckNum = (EditText) findViewById(R.id.activity_add_sub_account_commitNumber);
		etPassword = (EditText) findViewById(R.id.activity_add_sub_account_password);
		etReCheckPassword = (EditText) findViewById(R.id.activity_add_sub_account_Repassword);
		etUserNumber = (EditText) findViewById(R.id.activity_add_sub_account_userNumber);
		btCommit = (Button) findViewById(R.id.activity_add_sub_account_commit);
		btGetNumber = (Button) findViewById(R.id.activity_add_sub_account_getCommitNumber);
		loadUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		myCount=new MyCount(120000, 1000, btGetNumber, this,false);
	}

	private void InitListener() {
		tvBack.setOnClickListener(this);
		btGetNumber.setOnClickListener(this);
		btCommit.setOnClickListener(this);
		// etSubName also gets this listener, but its id has no case in onClick, so taps on it fall
		// through to default and do nothing.
		etSubName.setOnClickListener(this);
	}

	/**
	 * String.isEmpty, used in the commit branch, is an API 9 method.
	 */
	@TargetApi(9)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_add_sub_acount_actionbar_back:
			finish();
			break;
		case R.id.activity_add_sub_account_getCommitNumber:
			sendGetSMSCode();
			break;
		case R.id.activity_add_sub_account_commit:
			// Checks run in a fixed order and stop at the first failure, which shows a toast and
			// clears only the fields involved: phone length 11, code length 4 (untrimmed),
			// non-empty password, at least 6 characters, none of checkString's characters,
			// matching confirmation, valid ID number, network up. For example, an 11-digit phone,
			// code 1234 and password abc12 pass the first three checks, fail the length check and
			// clear both password boxes.
			if (etSubName.getText().toString().trim().length()==11) {
				if (etCheckNum.getText().toString().length()==4) {
					if (etPassword.getText().toString().trim().isEmpty()) {
						showToast("请输入密码");
						etPassword.setText("");
					} else {
						if (etPassword.getText().toString().trim().length()<6) {
							showToast("请输入有效位数密码");
							etPassword.setText("");
							etReCheckPassword.setText("");
						}
						else{
							if (checkString(etPassword.getText().toString()
									.trim())) {
								showToast("密码不允许包含特殊字符");
								etPassword.setText("");
								etReCheckPassword.setText("");
							}else{
								if (etPassword.getText().toString().trim()
										.equals(etReCheckPassword.getText().toString().trim())) {
										// The ID number is trimmed before
										// StringUtils.personIdValidation; a failure here shows a
										// toast but clears no field.
										if (StringUtils.personIdValidation(editText2String(etUserNumber))) {
											if (NetCheck.isNetworkAvailable(this)) {
												sendMessageToNet(
														editText2String(etSubName),
														editText2String(etPassword),
														editText2String(etUserNumber));
											} else
												showToast("请检查你的网络状态");
										}else
											showToast("请输入正确的身份证号");
								}else {
									showToast("两次密码输入不一致");
									etPassword.setText("");
									etReCheckPassword.setText("");
								}
							}
						}
					}
				}
				else{
					showToast("请输入四位验证码");
					etCheckNum.setText("");
				}
			}
			else{
				showToast("请输入有效手机号");
				etSubName.setText("");
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * mobilePhone, password and idCard come from the arguments, masterAccount comes from the
	 * stored user id, and mobileType, systemType and type are fixed at 1. The code field is read
	 * again here and sent trimmed.
	 */
	private void sendMessageToNet(String phoneNum, String password,
			String idCard) {
		RequestParam params = new RequestParam();
		params.put("mobilePhone", phoneNum);
		params.put("password", password);
		params.put("masterAccount", spData.getUserId());
		params.put("mobileType", "1");
		params.put("systemType", "1");
		params.put("type", "1");
		params.put("idCard", idCard);
		// the server checks the code against the phone it was sent to
		params.put("code", editText2String(etCheckNum));
		Logger.d("tag", "url is:" + DConfig.getUrl("user/RegController/register.do"));
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/RegController/register.do"),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog("正在注册中");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject json = new JSONObject(content);
							// status is read as a string and only 0 closes the screen, while other
							// values show the server message or the default text. A reply that
							// lacks status or is not JSON throws JSONException, which is only
							// printed, so the screen stays open with no toast.
							String status = json.getString("status");
							Log.d("", content);
							if (status.equals("0")) {
								showToast("添加成功，等待审核！");
								finish();
							} else
								showToast(json.optString("message", "注册失败"));
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}


					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						loadUtil.cancelAlertDialog();

					} 
				});

	}

	private String editText2String(EditText ed1) {
		return ed1.getText().toString().trim();
	}

	/**
	 * Overrides BaseActivity.showToast with a short Toast on this activity; all of this class's
	 * validation messages go through it.
	 */
	@Override
	public void showToast(final String message) {
		Toast.makeText(this, message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true when any character of the class occurs anywhere in str, because find is used
	 * rather than matches. The class holds ASCII punctuation such as ! @ # $ and full-width
	 * Chinese punctuation. Letters, digits, underscore, hyphen and spaces are not in it, so
	 * pass_word-1 gives false and ab#12 gives true.
	 */
	private boolean checkString(String str) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 发送获取验证码的请求
	 */
	private void sendGetSMSCode() {

		// Reads the same etSubName field that commit treats as the phone, but validates it with
		// EditCheckUtil.isPhoneNumber rather than a length check; an invalid number sends no
		// request.
		String regMobileStr = etSubName.getEditableText().toString().trim();
		if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
			showToast("手机号格式不正确，请重新输入！");
		} else {
			RequestParam rq = new RequestParam();
			rq.put("mobilePhone", regMobileStr);
			rq.put("status", "1");
			AbHttpUtil
					.getInstance(this)
					.post(DConfig.getUrl("user/RegController/getCode.do"), rq,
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

									// 解析返回的JSON
									if (!StringUtils.isEmpty(content)) {
										try {
											JSONObject jsonObj = new JSONObject(
													content);
											int status = jsonObj
													.optInt("status");
											String message = jsonObj
													.optString("message");
											// On status 0 the timer starts and the button is made
											// unclickable, so no second code can be requested
											// until FinishChange runs; any other status shows the
											// server message.
											if (status == 0) {
												// 开始倒计时
												myCount.start();
												btGetNumber.setClickable(false);
												myCount.setIsFinishListener(new MyCount.IsFinishListener() {
													
													@Override
													public void FinishChange() {
														btGetNumber.setClickable(true);
														btGetNumber.setTextColor(Color.parseColor("#4A4A4A"));
														btGetNumber.setText("获取验证码");
														spData.setVerificationCode("");
														
													}
												});
											} else {
												ToastUtil.showLong(
														AddSubAcountActivity.this,
														message);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtil.showLong(
													AddSubAcountActivity.this,
													e.getMessage());
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										String responseBody, Throwable error) {
									ToastUtil.showLong(
											AddSubAcountActivity.this,
											error.getMessage());
								}

								@Override
								public void onFinish() {
									super.onFinish();
									loadUtil.cancelAlertDialog();
								}
							});

		}

	}

}
