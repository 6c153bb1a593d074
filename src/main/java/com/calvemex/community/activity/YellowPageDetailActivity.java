/*
 * Shows one directory entry received under the "entity" extra: its name in two title views,
 * address, phone, intro, an icon loaded from DConfig.F_PHOTO_URL plus the entry's icon path, and a
 * grid of its images. The entity is read and listImage with its adapter are created before
 * initView, because initView reads the entity's fields and attaches that adapter to the grid;
 * initData then fills listImage. The "shop" extra, false by default, switches the grid to two
 * columns. The call button dials the entry's number.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.YellowImgListAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.YellowPageEntity;
import com.calvemex.community.widget.MyGridView;

import java.util.ArrayList;

/**
 * @description: 黄页详细页
 * @file name: YellowPageDetailActivity.java
 *             对应的layout文件名:activity_yellow_page_detail
 *             .xml
 * @function: 显示详细信息
 */
public class YellowPageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvAddress;
	private TextView tvPhone;
	private TextView tvInfo;
	private TextView tvTitle;
	private TextView tvTitle1;
	private Button btCall;
	private MyGridView gvImages;
	private ImageView iv;
	private YellowPageEntity entity = null;
	private ScrollView scrollView;
	private YellowImgListAdapter adapterImageList;
	private ArrayList<String> listImage;
	private String[] images;
	//False是黄页，true是商家
	private boolean isShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yellow_page_detail);
		
		entity = (YellowPageEntity) getIntent().getSerializableExtra("entity");
		
		isShop = getIntent().getBooleanExtra("shop", false);
		
		listImage = new ArrayList<String>();
		adapterImageList = new YellowImgListAdapter(this, listImage);
		
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Scrolls back to the top each time the screen resumes.
			scrollView.scrollTo(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tvAddress = (TextView) findViewById(R.id.activity_yellow_page_detail_tv_address);
		tvPhone = (TextView) findViewById(R.id.activity_yellow_page_detail_tv_phone);
		tvTitle = (TextView) findViewById(R.id.activity_yellow_page_detail_tv_title);
		tvTitle1 = (TextView) findViewById(R.id.activity_yellow_page_detail_title1);
		iv = (ImageView) findViewById(R.id.activity_yellow_page_detail_iv);
		gvImages = (MyGridView) findViewById(R.id.activity_yellow_page_detail_iv_list);
		// isShop is read in onCreate before initView, so the column count is set before the grid
		// gets its adapter.
		if (isShop) {
			gvImages.setNumColumns(2);
		}
		tvInfo = (TextView) findViewById(R.id.activity_yellow_page_detail_tv_info);
		btCall = (Button) findViewById(R.id.activity_yellow_page_detail_bt_call);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		tvAddress.setText("地址：" + entity.getAddress());
		tvPhone.setText("电话：" + entity.getPhoneNumber());
		tvTitle.setText(entity.getName());
		tvTitle1.setText(entity.getName());
		tvInfo.setText(entity.getInfo());
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getIconUrl(),
				iv);
		gvImages.setAdapter(adapterImageList);
	}

	private void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		btCall.setOnClickListener(this);
	}

	private void initData() {
		// The images field is a comma-separated list with one grid cell per part: "a.jpg,b.jpg"
		// gives two cells, and an empty string still gives one empty part.
		images = entity.getImages().split(",");
		for (int i = 0; i < images.length; i++) {
			listImage.add(images[i]);
		}
		adapterImageList.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.activity_yellow_page_detail_bt_call:
			// ACTION_CALL places the call at once instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent it = new Intent("android.intent.action.CALL", Uri.parse("tel:"
							+ entity.getPhoneNumber()));
			startActivity(it);
			break;

		}

	}
}
