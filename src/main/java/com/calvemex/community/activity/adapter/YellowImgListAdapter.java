/*
 * Grid adapter whose items are relative image paths, each shown in a yellow_img_item cell.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;

import java.util.ArrayList;

/** 黄页详情的图片网格：每项一张图片（相对路径） */
public class YellowImgListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public YellowImgListAdapter(Context context, ArrayList<String> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.yellow_img_item, parent, false);
		}
		// Each path is turned into a full URL by adding the photo server prefix in front of it.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + list.get(position),
				(ImageView) convertView.findViewById(R.id.yellow_img));
		return convertView;
	}
}
