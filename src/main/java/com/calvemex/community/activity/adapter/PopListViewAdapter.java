/*
 * Adapter for a pop-up payment-type list. Each pop_list_item row shows the entity's pay name.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.PayTypeEntity;

import java.util.ArrayList;

/** 弹出列表：每行显示payName */
public class PopListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PayTypeEntity> list;

	public PopListViewAdapter(Context context, ArrayList<PayTypeEntity> list) {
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
	 * The row view is reused when one is supplied, and only the name text is replaced.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.pop_item_name)).setText(list.get(position).getPayName());
		return convertView;
	}
}
