/*
 * Fills the user's group-buy order list and routes four row buttons through one listener that
 * switches on the clicked view's id. Each bind sets the texts and the picture (F_PHOTO_URL plus
 * the small-picture path), then uses the status text and counts to choose which buttons show.
 * Details and delivery record open plain activities. Apply-for-delivery and evaluate start
 * activities for a result with MyGroupActivity.REQUEST_SYCS and REQUEST_PJ, carrying the row
 * position; the context must be an Activity.
 */
package com.calvemex.community.viewcomponent;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.GroupOrderDetailsActivity;
import com.calvemex.community.activity.GroupOrderEvaluateActivity;
import com.calvemex.community.activity.GroupPeiSongActivity;
import com.calvemex.community.activity.MyGroupActivity;
import com.calvemex.community.activity.MyPeiSoRecordActivity;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

/**
 * 我的团购订单：详情、申请配送（已付款或已完成且有剩余次数）、配送记录、评价（已完成且未评价）。
 */
public class MyGroupItemAdapter2 extends BaseAdapter {
	private Context context;
	private List<TuangouInfoEntity> list;

	public MyGroupItemAdapter2(Context context, List<TuangouInfoEntity> list, SharePreferenceUtil spData) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<TuangouInfoEntity> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_group_item, null);
		}
		// Captured final so the listener built below belongs to this bind's order and position.
		final TuangouInfoEntity e = list.get(position);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + e.getSmallPic(), (ImageView) convertView.findViewById(R.id.group_img));
		((TextView) convertView.findViewById(R.id.group_title)).setText(e.getTuangouTitle());
		((TextView) convertView.findViewById(R.id.group_price)).setText("团购价￥" + e.getGroupPrice() + "  原价￥" + e.getOrginalPrice());
		((TextView) convertView.findViewById(R.id.group_num)).setText("数量：" + e.getNum() + "  剩余配送：" + e.getCount() + "次");
		((TextView) convertView.findViewById(R.id.group_time)).setText(e.getOrdertime());
		((TextView) convertView.findViewById(R.id.group_status)).setText(e.getOrderStatus());
		// Matched against the displayed Chinese status text, not a code: "已付款" or "已完成" count as
		// paid, and any other text, null included, does not.
		boolean paid = "已付款".equals(e.getOrderStatus()) || "已完成".equals(e.getOrderStatus());
		View peisong = convertView.findViewById(R.id.group_peisong);
		// Needs a paid order with deliveries left: status 已付款 with count 2 shows the button, and
		// count 0 hides it.
		peisong.setVisibility(paid && e.getCount() > 0 ? View.VISIBLE : View.GONE);
		View evaluate = convertView.findViewById(R.id.group_evaluate);
		// Only finished orders with isEvaluate 0 show evaluate; a value such as 1 hides it.
		evaluate.setVisibility("已完成".equals(e.getOrderStatus()) && e.getIsEvaluate() == 0 ? View.VISIBLE : View.GONE);
		// One listener per bind, shared by four buttons. Position is put in first, so every branch
		// carries it.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity a = (Activity) context;
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// Any id not listed falls through and starts nothing.
				switch (v.getId()) {
				case R.id.group_detail:
					intent.setClass(a, GroupOrderDetailsActivity.class);
					intent.putExtra("groupEntity", e);
					a.startActivity(intent);
					break;
				case R.id.group_peisong:
					intent.setClass(a, GroupPeiSongActivity.class);
					// Type 0 marks a group order, where the goods-order list sends 1.
					intent.putExtra("type", 0);
					intent.putExtra("PSENTITY", e);
					a.startActivityForResult(intent, MyGroupActivity.REQUEST_SYCS);
					break;
				case R.id.group_record:
					intent.setClass(a, MyPeiSoRecordActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("PSENTITY", e);
					a.startActivity(intent);
					break;
				case R.id.group_evaluate:
					intent.setClass(a, GroupOrderEvaluateActivity.class);
					intent.putExtra("type", 0);
					// The evaluate screen receives the tuangou id under the key orderId.
					intent.putExtra("orderId", e.getTuangouId());
					a.startActivityForResult(intent, MyGroupActivity.REQUEST_PJ);
					break;
				}
			}
		};
		// All four listeners are reset on every bind, so a reused row never keeps the previous
		// order's listener.
		convertView.findViewById(R.id.group_detail).setOnClickListener(click);
		peisong.setOnClickListener(click);
		convertView.findViewById(R.id.group_record).setOnClickListener(click);
		evaluate.setOnClickListener(click);
		return convertView;
	}
}
