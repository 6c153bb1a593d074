/*
 * Live view screen. The camera name and a contact phone come from the intent, and the play status
 * comes from the shared TempData camera.
 */
package com.calvemex.community.activity.camera.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.camera.data.TempData;
import com.calvemex.community.utils.StringUtils;

/**
 * 监控实况：摄像头名称、画面，以及物业联系电话
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept as a field so the click handler can build the dial URI.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("camera_name"));
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		tel = getIntent().getStringExtra("tel");
		TextView telView = (TextView) findViewById(R.id.live_tel);
		// With no phone number the line is hidden and has no click listener, so the live_tel case
		// is never reached.
		if (StringUtils.isEmpty(tel)) {
			telView.setVisibility(View.GONE);
		} else {
			telView.setText("联系电话：" + tel);
			telView.setOnClickListener(this);
		}
		((TextView) findViewById(R.id.live_status)).setText(
				TempData.getIns().getCameraInfo() == null ? "无法播放" : "正在播放");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.live_tel:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			break;
		}
	}
}
