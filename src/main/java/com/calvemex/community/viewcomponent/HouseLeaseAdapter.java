/*
 * Housing-lease grid that draws every cell through HomeAdapter3.gridCell. It therefore shares that
 * method's layout, its cell height of width / 4 and its launcher-icon fallback. The list is fixed
 * at construction and must not be null.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvemex.community.entity.CommonEntity;

import java.util.List;

/** 房屋租赁宫格：名称 + 以imgUrl为名的drawable */
public class HouseLeaseAdapter extends BaseAdapter {
	private Context context;
	private List<CommonEntity> list;
	private int width;

	public HouseLeaseAdapter(Context context, List<CommonEntity> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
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
		return HomeAdapter3.gridCell(context, convertView, list.get(position), width);
	}
}
