/*
 * Adapter for nearby shop categories: name text plus an image loaded from the photo server.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CommonEntity;

import java.util.List;

/** 周边商户分类：图标和名称 */
public class NearShopAdapter extends BaseAdapter {
	private Context context;
	private List<CommonEntity> list;

	public NearShopAdapter(Context context, List<CommonEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in the new list reference and redraws the rows, so the caller's list is used directly
	 * without a copy.
	 */
	public void refreshAdapter(List<CommonEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.near_shop_item, parent, false);
		}
		CommonEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.near_shop_item_name)).setText(entity.getName());
		// The image URL is the fixed photo prefix followed by the entity's relative path, and
		// loading goes through the application-wide display helper.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getImgUrl(),
				(ImageView) convertView.findViewById(R.id.near_shop_item_image));
		return convertView;
	}
}
