/*
 * Entry screen for door access. Its back button closes it and its visitor-record row opens
 * LLVisitorRecordActivity; both clicks go through one onClick switch on the view id.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/**
 * 芝麻开门（门禁）：访客记录入口
 */
public class LinglingOpenDoorActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lingling_open_door);
		((TextView) findViewById(R.id.title)).setText("芝麻开门");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.ll_visitor_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.ll_visitor_record:
			// Opens the record screen on top, leaving this one in place for back.
			startActivity(new Intent(this, LLVisitorRecordActivity.class));
			break;
		}
	}
}
