/*
 * Shows a fixed failure message for card account verification on the shared result layout, with a
 * back button that closes the screen.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/** 市民卡账号验证失败 */
public class Result1Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);
		((TextView) findViewById(R.id.title)).setText("市民卡验证");
		((TextView) findViewById(R.id.result_text)).setText("验证失败，请确认市民卡账号");
		// The back button is hidden in the shared layout by default and is made visible here.
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
