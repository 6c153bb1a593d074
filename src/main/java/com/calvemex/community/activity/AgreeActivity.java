/*
 * Shows the registration agreement: after the layout is set, ViewUtils.inject fills the annotated
 * views, the title and back button are set up, and readText loads the text asset into the read
 * view.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 注册协议
 */
public class AgreeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.read)
	TextView read;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		// Runs after setContentView so that the annotated ids can be found in this layout.
		ViewUtils.inject(this);
		title.setText("注册协议");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		readText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	// 读取assets中GB2312编码的doc.txt
	private void readText() {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream fis = getResources().getAssets().open("doc.txt");
			InputStreamReader isr = new InputStreamReader(fis, "GB2312");
			Reader in = new BufferedReader(isr);
			int ch;
			// Reads one char at a time until read returns -1; any IOException, including a missing
			// asset, shows the fallback text instead.
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
			in.close();
			read.setText(buffer.toString());
		} catch (IOException e) {
			read.setText("注册协议不存在!");
		}
	}
}
