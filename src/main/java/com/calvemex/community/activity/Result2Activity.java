/*
 * Shows the payment result text passed in the "result" extra on the shared result layout. The back
 * button only closes the screen.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/** 网页支付结果：显示支付页返回的结果 */
public class Result2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);
		((TextView) findViewById(R.id.title)).setText("支付结果");
		((TextView) findViewById(R.id.result_text)).setText(getIntent().getStringExtra("result"));
		// Back only finishes this screen and sets no result for the caller.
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
