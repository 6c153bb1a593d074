/*
 * Lists fee payment records, one row per entity with owner, amount, number, pay month and status,
 * each behind a fixed label. The flag given at construction or through refreshList decides how the
 * number is labelled.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.FeeInfoEntity;

import java.util.List;

/** 缴费记录列表：业主、金额、房号或车位、缴费年月、状态 */
public class WuYeFeeAdapter extends BaseAdapter {
	private Context context;
	private List<FeeInfoEntity> list;
	/**
	 * Number label switch: 2 labels getNum as a plate number, any other value as a room number.
	 */
	private int flag;

	public WuYeFeeAdapter(Context context, List<FeeInfoEntity> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	/**
	 * Swaps list and flag together so a single notifyDataSetChanged redraws every row with the
	 * matching label.
	 */
	public void refreshList(List<FeeInfoEntity> list, int flag) {
		this.list = list;
		this.flag = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wuyefee_item, parent, false);
		}
		// Values are shown as returned, with no formatting; a fee of "120" shows as ￥120.
		FeeInfoEntity fe = list.get(position);
		((TextView) convertView.findViewById(R.id.house_name)).setText("业主姓名：" + fe.getHouseName());
		((TextView) convertView.findViewById(R.id.pay_fee)).setText("￥" + fe.getPayFee());
		((TextView) convertView.findViewById(R.id.pay_num)).setText((flag == 2 ? "车牌号：" : "房号：") + fe.getNum());
		((TextView) convertView.findViewById(R.id.pay_year)).setText("缴费年月：" + fe.getPayYear());
		((TextView) convertView.findViewById(R.id.pay_status)).setText("当前状态：" + fe.getPayStatus());
		return convertView;
	}
}
