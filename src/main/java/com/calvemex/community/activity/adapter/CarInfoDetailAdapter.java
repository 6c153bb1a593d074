/*
 * List adapter for car records. It inflates or reuses a car_info_item row and fills in the plate,
 * the owner with phone, and a type label looked up from a string array.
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

import java.util.List;

/** 我的车辆：车牌号、车主、电话、车辆类型 */
public class CarInfoDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CarInfoEntity> list;

	public CarInfoDetailAdapter(Context context, List<CarInfoEntity> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_info_item, parent, false);
		}
		CarInfoEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.car_item_number)).setText(entity.getLicenseNum());
		((TextView) convertView.findViewById(R.id.car_item_owner)).setText(entity.getUserName() + "  " + entity.getMobilePhone());
		// carType is a numeric text used as an index into R.array.car_types.
		String[] types = context.getResources().getStringArray(R.array.car_types);
		int type = 0;
		// Text that is not a number leaves the index at 0.
		try {
			type = Integer.parseInt(entity.getCarType());
		} catch (NumberFormatException e) {
			// 未知类型按第一项显示
		}
		((TextView) convertView.findViewById(R.id.car_item_type)).setText(types[type >= 0 && type < types.length ? type : 0]);
		return convertView;
	}
}
