/*
 * Shows detail-page pictures in a grid. Each string is a server path appended to F_PHOTO_URL and
 * passed with the cell's image view to display. Cells are reused through convertView.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;

import java.util.List;

/** 详情页图片宫格，路径为服务器相对路径 */
public class ImageGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public ImageGridViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the passed reference, not a copy, then redraws; the new list must not be null, since
	 * getCount reads its size.
	 */
	public void setList(List<String> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
		}
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + list.get(position),
				(ImageView) convertView.findViewById(R.id.gridImage));
		return convertView;
	}
}
