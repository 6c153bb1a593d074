/*
 * Adapter for the door-unit device list, one pop_list_item row per device showing its name.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.EzvizOutDoorDevice;

import java.util.List;

/** 门口机列表：每行显示设备名称 */
public class EzvizOutDoorDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<EzvizOutDoorDevice> list;

	public EzvizOutDoorDeviceAdapter(Context context, List<EzvizOutDoorDevice> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, but getItem and getView still index the list directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.pop_item_name)).setText(list.get(position).getDeviceName().trim());
		return convertView;
	}
}
