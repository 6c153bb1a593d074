/*
 * Fills the housing-estate selection list and reuses rows through the passed view. Each row shows
 * the estate picture, name, address and intro of the entity at its position. The picture width is
 * a quarter of the screenWidth given at construction, and getImgUrl is passed to display as it is,
 * with no prefix.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.entity.CellEntity;

import java.util.List;

/** 小区列表：图片（宽度为屏幕的1/4）、名称、地址、简介 */
public class CellSelectAdapter extends BaseAdapter {
	private Context context;
	private List<CellEntity> list;
	/**
	 * Pixel width from the caller; only ever used divided by four.
	 */
	private int screenWidth;

	public CellSelectAdapter(Context context, List<CellEntity> list, int screenWidth) {
		this.context = context;
		this.list = list;
		this.screenWidth = screenWidth;
	}

	public void refreshAdapter(List<CellEntity> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.cell_select_item, parent, false);
		}
		CellEntity entity = list.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.cell_image);
		// Set on every bind, reused rows included: screenWidth 1080 gives 270. Integer division
		// drops the remainder, so 1081 still gives 270.
		image.getLayoutParams().width = screenWidth / 4;
		BaseApplication.mInstance.display(entity.getImgUrl(), image);
		((TextView) view.findViewById(R.id.cell_name)).setText(entity.getHouseName());
		((TextView) view.findViewById(R.id.cell_address)).setText(entity.getHouseAddress());
		((TextView) view.findViewById(R.id.cell_intro)).setText(entity.getHouseIntro());
		return view;
	}
}
