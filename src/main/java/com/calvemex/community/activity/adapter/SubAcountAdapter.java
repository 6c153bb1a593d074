/*
 * Adapter for sub-accounts, showing each entry's name and phone in a subacount_item row.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.SubAcountEntity;

import java.util.ArrayList;

/**
 * 子账号列表：姓名 + 手机号
 */
public class SubAcountAdapter extends BaseAdapter {
	/**
	 * Both references are final, but the list is the caller's own, so caller changes appear once
	 * notifyDataSetChanged is called.
	 */
	private final Context context;
	private final ArrayList<SubAcountEntity> list;

	public SubAcountAdapter(Context context, ArrayList<SubAcountEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.subacount_item, parent, false);
		}
		// Both text fields are set on every call, so recycled rows never keep another account's
		// values.
		SubAcountEntity en = list.get(position);
		((TextView) convertView.findViewById(R.id.subacount_name)).setText(en.getName());
		((TextView) convertView.findViewById(R.id.subacount_phone)).setText(en.getPhone());
		return convertView;
	}
}
