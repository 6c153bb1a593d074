/*
 * Final registration screen: it shows the registered mobile number from the launching intent and
 * returns to the caller.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/**
 * 注册第三步，注册成功，带着账号密码回到登录
 */
public class RegisterActivity3 extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3_activity);
		((TextView) findViewById(R.id.title)).setText("注册成功");
		((TextView) findViewById(R.id.reg3_msg)).setText("注册成功，您的账号："
				+ getIntent().getStringExtra("regMobileStr"));
		View backBtn = findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		findViewById(R.id.reg3_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the login button returns the original intent, with its extras, as RESULT_OK. The
		// back button just finishes, so the caller gets RESULT_CANCELED.
		if (v.getId() == R.id.reg3_login) {
			// 返回登录页，带回 regMobileStr、regPswStr
			setResult(RESULT_OK, getIntent());
		}
		finish();
	}
}
