/*
 * Base class for the app's screens. Each one records the screen width in pixels and stays
 * registered with the shared ActivityTack from onCreate until onDestroy, so a global exit can
 * finish it.
 */
package com.calvemex.community;

import android.os.Bundle;

import com.ab.activity.AbActivity;

public class BaseActivity extends AbActivity {
	protected int screenWidth;
	protected ActivityTack tack = ActivityTack.getInstanse();
	/** 分享时没有图片可用的本地图片路径；不备图片，分享只带文字和链接 */
	public static String TEST_IMAGE;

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
