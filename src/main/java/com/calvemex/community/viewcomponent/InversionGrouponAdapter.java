/*
 * Fills the reverse group-buy list and reuses rows. Each row gets the name, the expected price,
 * joined and needed head counts and the end time, each behind a fixed Chinese label.
 * refreshAdapter swaps the list, and a null list shows as empty.
 */
package com.calvemex.community.viewcomponent;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.InversionGrouponEntity;

/**
 * 反向团购列表：名称、期望价格、人数（已参与/需要）、截止时间。
 */
public class InversionGrouponAdapter extends BaseAdapter {
	private Context context;
	private List<InversionGrouponEntity> list;

	public InversionGrouponAdapter(Context context, List<InversionGrouponEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshAdapter(List<InversionGrouponEntity> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			// Inflated without a parent, so the item root's own layout attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.inversion_groupon_item, null);
		}
		// The count line for current 3 and needed 10 reads "已参与3人 / 需10人"; values are concatenated
		// as they come.
		InversionGrouponEntity e = list.get(position);
		((TextView) convertView.findViewById(R.id.in_name)).setText(e.getRevGroupBuyName());
		((TextView) convertView.findViewById(R.id.in_price)).setText("期望价：￥" + e.getRevGroupBuyPrice());
		((TextView) convertView.findViewById(R.id.in_num)).setText("已参与" + e.getCurrentNum() + "人 / 需" + e.getRevGroupBuyNum() + "人");
		((TextView) convertView.findViewById(R.id.in_end)).setText("截止：" + e.getEndTime());
		return convertView;
	}
}
