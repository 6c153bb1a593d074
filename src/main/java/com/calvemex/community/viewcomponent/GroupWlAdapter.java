/*
 * Shows delivery tracking as rows of one message and its time, reusing rows through convertView.
 * refreshList swaps in a new list and redraws.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.GroupWlEntity;

import java.util.List;

/** 配送跟踪：每行一条配送信息和时间 */
public class GroupWlAdapter extends BaseAdapter {
	private Context context;
	private List<GroupWlEntity> list;

	public GroupWlAdapter(Context context, List<GroupWlEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the passed reference rather than a copy, so later changes to that list appear on the
	 * next redraw; it must not be null, since getCount reads its size.
	 */
	public void refreshList(List<GroupWlEntity> list) {
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.group_wl_item, parent, false);
		}
		GroupWlEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.wl_content)).setText(entity.getContent());
		((TextView) convertView.findViewById(R.id.wl_time)).setText(entity.getTime());
		return convertView;
	}
}
