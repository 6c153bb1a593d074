/*
 * Last screen of the password reset flow. It shows a title and a visible back button, and both the
 * back button and the login button just finish this screen, returning to whatever screen lies
 * below it.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/**
 * 重置密码的第3步，重置成功，回到登录
 */
public class AlterThreeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_three_activity);
		((TextView) findViewById(R.id.title)).setText("重置密码");
		View backBtn = findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		findViewById(R.id.alter3_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
