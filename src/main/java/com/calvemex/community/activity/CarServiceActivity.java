/*
 * Acts as the car-owner services menu, opening another activity when one of six rows is tapped.
 * onCreate looks up the rows and then registers this activity as their click listener, and onClick
 * routes each tap by view id. The used-car and violation rows both open WeiZhangActivity, and the
 * self-drive row opens NearCommonActivity with extra flags.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;

/**
 * 车主服务首页面
 */
public class CarServiceActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "CarServiceActivity";

	private RelativeLayout rlAddCarInfo;

	private RelativeLayout rlWeizhangFind;
	private RelativeLayout rlCarInsurance;
	private RelativeLayout rlSelfTour;
	private RelativeLayout rlInviteVisitor;
	private RelativeLayout rlUsedCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_service);

		// initView must run before initClick, because initClick calls setOnClickListener on the
		// fields that initView assigns and would hit null otherwise.
		initView();
		initClick();
	}

	private void initView() {
		rlAddCarInfo = (RelativeLayout) findViewById(R.id.rl_activity_car_service_add_car_info);
		rlWeizhangFind = (RelativeLayout) findViewById(R.id.rl_activity_car_service_weizhang_find);
		rlCarInsurance = (RelativeLayout) findViewById(R.id.rl_activity_car_service_car_insurance);
		rlSelfTour = (RelativeLayout) findViewById(R.id.rl_activity_car_service_self_tour);
		rlInviteVisitor = (RelativeLayout) findViewById(R.id.rl_activity_car_service_invite_visitor);
		rlUsedCar = (RelativeLayout) findViewById(R.id.rl_activity_car_service_used_car);
	}

	/**
	 * The public signature taking a View matches the form Android requires for an android:onClick
	 * handler.
	 */
	public void onClickBack(View v) {
		this.finish();
	}

	/**
	 * 绑定,单击事件
	 */
	private void initClick() {
		rlAddCarInfo.setOnClickListener(this);
		rlWeizhangFind.setOnClickListener(this);
		rlCarInsurance.setOnClickListener(this);
		rlSelfTour.setOnClickListener(this);
		rlInviteVisitor.setOnClickListener(this);
		rlUsedCar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.rl_activity_car_service_add_car_info:
			Intent intent = new Intent(CarServiceActivity.this,
					AddCarInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_activity_car_service_invite_visitor:
			Intent intentVisitor = new Intent(CarServiceActivity.this,
					InviteVisitorActivity.class);
			startActivity(intentVisitor);
			break;

		case R.id.rl_activity_car_service_car_insurance:
			Intent intentIns = new Intent(CarServiceActivity.this,
					CarInsuranceActivity.class);
			startActivity(intentIns);
			break;

		case R.id.rl_activity_car_service_used_car:
			Intent intent2 = new Intent();
			intent2.setClass(this, WeiZhangActivity.class);
			// Used-car and violation lookup open the same activity; only this TYPE extra, chexian
			// here and weizhang below, tells them apart.
			intent2.putExtra(WeiZhangActivity.TYPE, WeiZhangActivity.chexian);
			startActivity(intent2);
			break;
		case R.id.rl_activity_car_service_weizhang_find:

			Intent intent3 = new Intent();
			intent3.setClass(this, WeiZhangActivity.class);
			intent3.putExtra(WeiZhangActivity.TYPE, WeiZhangActivity.weizhang);
			startActivity(intent3);
			break;

		case R.id.rl_activity_car_service_self_tour:
			Intent intent1 = new Intent(this, NearCommonActivity.class);
			intent1.putExtra("isSelf", 1);// 自驾游界面
			// HOUSETYPE 1 is passed together with the isSelf flag, and NearCommonActivity reads
			// both extras under these exact keys.
			intent1.putExtra("HOUSETYPE", 1);
			startActivity(intent1);

			break;
		}
	}
}
