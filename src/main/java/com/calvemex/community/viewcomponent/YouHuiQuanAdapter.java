/*
 * Lists coupons with an image, name, address and validity range, from a list that refreshList
 * replaces before redrawing.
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
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.YouhuiInfoEntity;

import java.util.List;

/** 优惠券列表 */
public class YouHuiQuanAdapter extends BaseAdapter {
	private Context context;
	private List<YouhuiInfoEntity> list;

	public YouHuiQuanAdapter(Context context, List<YouhuiInfoEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<YouhuiInfoEntity> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.youhuiquan_item, parent, false);
		}
		// The validity line joins getCreateTime and getEndTime with " ~ " between them and formats
		// neither value.
		YouhuiInfoEntity entity = list.get(position);
		// The image path is relative and gets the DConfig.F_PHOTO_URL prefix; loading goes through
		// the application's shared display helper into the reused image view.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getImgPath(),
				(ImageView) view.findViewById(R.id.youhui_image));
		((TextView) view.findViewById(R.id.youhui_name)).setText(entity.getYouhuiName());
		((TextView) view.findViewById(R.id.youhui_address)).setText(entity.getAddress());
		((TextView) view.findViewById(R.id.youhui_time)).setText(entity.getCreateTime() + " ~ " + entity.getEndTime());
		return view;
	}
}
