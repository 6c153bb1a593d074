/*
 * Guide screen that shows a static layout and moves on to login.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/**
 * 引导页：未登录的用户从欢迎页来到这里，再去登录
 */
public class UserGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_activity);
	}

	/**
	 * Finishes after starting login, so pressing back from login does not return to the guide.
	 */
	public void onClickStart(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
