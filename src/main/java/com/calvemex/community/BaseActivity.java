package com.calvemex.community;

import android.os.Bundle;

import com.ab.activity.AbActivity;

public class BaseActivity extends AbActivity {
	protected int screenWidth;
	protected ActivityTack tack = ActivityTack.getInstanse();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		tack.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		tack.removeActivity(this);
		super.onDestroy();
	}
}
