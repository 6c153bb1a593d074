/*
 * Adapter for visitor records. It fills four text lines per row from each entity.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.LLVisitRecordEntity;

import java.util.List;

/** 访客记录 */
public class LLVisitRecordAdapter extends BaseAdapter {
	private Context context;
	private List<LLVisitRecordEntity> list;

	public LLVisitRecordAdapter(Context context, List<LLVisitRecordEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.llvisit_record_item, parent, false);
		}
		// All four fields are rewritten on every call, because convertView may still hold another
		// record's text.
		LLVisitRecordEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.visit_item_name)).setText(entity.getVisitorName() + "  " + entity.getGender());
		((TextView) convertView.findViewById(R.id.visit_item_purpose)).setText("来访事由：" + entity.getPurpose());
		((TextView) convertView.findViewById(R.id.visit_item_time)).setText(entity.getStartTime() + " 至 " + entity.getEndTime());
		((TextView) convertView.findViewById(R.id.visit_item_valid)).setText(entity.getValid() + "  可用次数：" + entity.getEffecNumber());
		return convertView;
	}
}
