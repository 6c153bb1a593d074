/*
 * Builds menu grid cells, each with a drawable picked by name and a label. A cell is inflated only
 * when no view is passed in, and its height is a quarter of the screen width.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.CommonEntity;

import java.util.List;

/** 菜单网格（每行4项）：图标（drawable名）和名称 */
public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<CommonEntity> list;
	private int screenWidth;

	public HomeAdapter(Context context, List<CommonEntity> list, int screenWidth) {
		this.context = context;
		this.list = list;
		this.screenWidth = screenWidth;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_grid_item, parent, false);
			// Only new cells get this height; with screenWidth 1080 it is 270. Reused cells keep
			// the same value they were given.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, screenWidth / 4));
		}
		CommonEntity entity = list.get(position);
		// getImgUrl holds a drawable resource name that is looked up at run time. getIdentifier
		// returns 0 when no drawable has that name, and that 0 goes straight to setImageResource.
		int res = context.getResources().getIdentifier(entity.getImgUrl(), "drawable",
				context.getPackageName());
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(res);
		((TextView) convertView.findViewById(R.id.item_name)).setText(entity.getName());
		return convertView;
	}
}
