/*
 * Grid adapter for the home-page function entries. Each grid_menu_item cell shows an icon and a
 * name.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.FunctionGuideEntity;

import java.util.List;

/** 首页功能入口：图标和名称 */
public class FuncGuideAdapter extends BaseAdapter {
	private List<FunctionGuideEntity> list;
	private Context context;

	public FuncGuideAdapter(List<FunctionGuideEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FunctionGuideEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_menu_item, parent, false);
		}
		// The row view is reused, so every field is set on each call and no old values remain.
		FunctionGuideEntity entity = list.get(position);
		((ImageView) view.findViewById(R.id.item_icon)).setImageResource(entity.getIcon());
		((TextView) view.findViewById(R.id.item_name)).setText(entity.getName());
		return view;
	}
}
