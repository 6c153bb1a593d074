/*
 * Adapter for saved addresses. Each row shows name, phone, the address joined from its parts, and
 * a marker for the default entry.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.MyAddress;

import java.util.List;

/** 收货地址列表：姓名、电话、完整地址，默认地址带标记 */
public class MyAddressAdapter extends BaseAdapter {
	private Context context;
	private List<MyAddress> list;

	public MyAddressAdapter(Context context, List<MyAddress> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_address_item, parent, false);
		}
		MyAddress entity = list.get(position);
		((TextView) convertView.findViewById(R.id.address_name)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.address_tel)).setText(entity.getTel());
		((TextView) convertView.findViewById(R.id.address_detail)).setText(
				entity.getProvince() + entity.getCity() + entity.getDistrict() + entity.getAddress());
		// The marker is set both ways, because a recycled row may come from a default entry.
		convertView.findViewById(R.id.address_default).setVisibility(entity.isDefault ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
