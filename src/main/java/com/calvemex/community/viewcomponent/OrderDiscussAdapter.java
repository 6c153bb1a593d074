/*
 * Feeds a list view one review row per entity, filling remark text, time text and a star rating
 * from the list given at construction; a row view is inflated once and later reused as
 * convertView.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.OrderDiscussEntiy;

import java.util.List;

/** 评论列表：内容、时间、星级 */
public class OrderDiscussAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDiscussEntiy> list;

	public OrderDiscussAdapter(Context context, List<OrderDiscussEntiy> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_discuss_item, parent, false);
		}
		// The star value is a string parsed with Float.parseFloat, so it must be numeric text such
		// as "4" or "3.5"; any other text throws while the row is built.
		OrderDiscussEntiy entity = list.get(position);
		((TextView) convertView.findViewById(R.id.discuss_remark)).setText(entity.getRemark());
		((TextView) convertView.findViewById(R.id.discuss_time)).setText(entity.getTimes());
		((RatingBar) convertView.findViewById(R.id.discuss_star)).setRating(Float.parseFloat(entity.getStar()));
		return convertView;
	}
}
