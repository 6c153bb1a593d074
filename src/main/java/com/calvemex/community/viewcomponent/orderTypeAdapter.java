/*
 * Fills a grid of service type names from a list that refresh replaces, colouring a name orange
 * when its entity's flag is 1 and dark grey otherwise.
 */
package com.calvemex.community.viewcomponent;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.PreServiceEntity;

/**
 * 预约服务类型表格（前三个以外的类型），选中的类型（flag为1）高亮。
 */
public class orderTypeAdapter extends BaseAdapter {
	private Context context;
	private List<PreServiceEntity> list;

	public orderTypeAdapter(Context context, List<PreServiceEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The list is kept by reference, so later changes to it show after another
	 * notifyDataSetChanged.
	 */
	public void refresh(List<PreServiceEntity> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so refresh(null) gives an empty grid instead of failing
		// here.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_type_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.type_name);
		PreServiceEntity entity = list.get(position);
		name.setText(entity.getServiceName());
		// Both colours are set on every call because a recycled cell may still carry another
		// type's highlight.
		name.setTextColor(entity.getFlag() == 1 ? Color.rgb(255, 144, 26) : Color.rgb(51, 51, 51));
		return convertView;
	}
}
