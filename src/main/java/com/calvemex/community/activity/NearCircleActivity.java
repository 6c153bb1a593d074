/*
 * Shows the neighbourhood-circle menu as a grid built from Macro.getNearCirList() and routes each
 * tap by the tapped entry's id to another screen.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.viewcomponent.HomeAdapter3;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.List;

public class NearCircleActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	private HomeAdapter3 hAdapter;
	@ViewInject(R.id.nearCirGridView)
	private GridView nearCirGridView;
	/**
	 * Shared by the adapter and the click handler, so a grid position always maps to the same
	 * entry.
	 */
	List<CommonEntity> nearCirList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_circle_activity);
		ViewUtils.inject(this);
		initListener();
	}

	// 初始化界面控件
	private void initListener() {
		title.setText("邻里圈");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		nearCirList = Macro.getNearCirList();
		// screenWidth comes from BaseActivity and lets the adapter size its cells.
		hAdapter = new HomeAdapter3(this, nearCirList, screenWidth);
		nearCirGridView.setAdapter(hAdapter);
	}

	@OnItemClick(R.id.nearCirGridView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent();
		int nearCir_id = nearCirList.get(position).getId();
		switch (nearCir_id) {
		case 2:
			intent.putExtra("HOUSETYPE", 1);
			intent.setClass(NearCircleActivity.this, NearCommonActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.putExtra("HOUSETYPE", 2);
			intent.setClass(NearCircleActivity.this, NearCommonActivity.class);
			startActivity(intent);
			break;
		case 4: // 跳蚤市场
			intent.setClass(NearCircleActivity.this, NearFleaActivity.class);
			startActivity(intent);
			break;
		case 5: // 租房
			intent.setClass(NearCircleActivity.this, NearHouseLeaseActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

}
