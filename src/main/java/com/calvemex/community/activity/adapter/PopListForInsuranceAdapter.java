/*
 * Adapter for choosing a vehicle, one pop_list_item row per car showing only its plate number.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.CarInfoEntity;

import java.util.ArrayList;

/** 车检提醒选择车辆：每行显示车牌号 */
public class PopListForInsuranceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CarInfoEntity> list;

	public PopListForInsuranceAdapter(Context context, ArrayList<CarInfoEntity> list) {
		this.context = context;
		this.list = list;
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

	/**
	 * The row layout is the same one used by the other pop-up list adapters.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.pop_item_name)).setText(list.get(position).getLicenseNum());
		return convertView;
	}
}
