/*
 * Resets the password in the second step: the user enters the new password twice and, after local
 * checks and a network check, it is posted with the phone number and SMS code from the first step.
 * A zero status opens AlterThreeActivity and finishes both this screen and the first one, so the
 * reset flow leaves the back stack. Any other status shows the server's message and keeps the user
 * here.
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
import com.calvemex.community.utils.DialogUtil;
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.MyTextWatcher;
import com.calvemex.community.utils.NetCheck;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AltertwoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.alterPsw)
	private ClearableEditText alterPsw;

	@ViewInject(R.id.alterSurePsw)
	private ClearableEditText alterSurePsw;

	@ViewInject(R.id.alterBt)
	private Button alterBt;

	private LoadingWaitUtil loadUtil;

	private String regPswStr;
	
	private String mobilePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.altertwo_activity);

		loadUtil = new LoadingWaitUtil(this);
		// Taken from the launching intent, where AlterActivity stores the trimmed number under the
		// same key.
		mobilePhone = this.getIntent().getStringExtra(DConfig.Field.MOBILEPHONE);
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {
		title.setText("重置密码");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		alterBt.setOnClickListener(this);
		// The watcher gets a pattern matching every character that is not an ASCII letter or
		// digit; only the first field has it, not the confirmation field.
		alterPsw.addTextChangedListener(new MyTextWatcher(alterPsw, "[^a-zA-Z0-9]"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alterBt:
			// Passwords are not trimmed, so spaces count as characters.
			regPswStr = alterPsw.getEditableText().toString();
			String regSurePswStr = alterSurePsw.getEditableText().toString();

			if (StringUtils.isEmpty(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
				return;
			}
			// The failure message gives 4 to 16 characters as the allowed length.
			if (!EditCheckUtil.passwordCheck(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码请设置为4到16位!");
				return;
			}

			if (StringUtils.isEmpty(regSurePswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "确认密码为空！");
				return;
			}

			if (!StringUtils.isEmpty(regPswStr)
					&& !StringUtils.isEmpty(regSurePswStr)) {
				// A mismatch clears only the confirmation field and keeps the first entry for
				// another try.
				if (!regSurePswStr.equals(regPswStr)) {
					alterSurePsw.setText("");
					ToastUtil.showToastImmediately(getBaseContext(),
							"密码与确认密码不相同，请重新输入！");
					return;
				}
			}
			// Without a network the request is never sent and a dialog is shown instead.
			if (NetCheck.isNetworkAvailable(this)) {
				sendAlterPswRequest();
			} else {
				DialogUtil.ShowDialog(this);
			}

			break;
		}
	}

	private void sendAlterPswRequest() {

		RequestParam rq = new RequestParam();
		rq.put("mobilePhone", mobilePhone);
		rq.put("password", regPswStr);
		// The code is read again from the intent's "code" extra, so it is exactly what was typed
		// in the first step.
		rq.put("type", "2");
		rq.put("code", getIntent().getStringExtra("code"));
		if (AllContants.IS_DEBUG) {
			Log.d("tag", "DConfig.getUrl(DConfig.register)" + DConfig.getUrl("user/RegController/register.do"));
		}
		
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
							Logger.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								final int status = jsonObj.optInt("status");
								final String message = jsonObj.optString("message");
								// On success the next screen starts first and then both reset
								// steps finish; the instance check covers a first step that is
								// already gone.
								if (status == 0) {
									startActivity(new Intent(getBaseContext(), AlterThreeActivity.class));
									if(AlterActivity.instance!=null){
										AlterActivity.instance.finish();
									}
									AltertwoActivity.this.finish();
								} else {
									ToastUtil.showShort(AltertwoActivity.this, message);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						// Failures leave both fields filled so the user can submit again.
						ToastUtil.showShort(AltertwoActivity.this, e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}

				});

	}
}
