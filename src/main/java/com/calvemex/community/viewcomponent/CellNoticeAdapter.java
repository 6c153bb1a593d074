package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CellNoticeEntity;

import java.util.List;

/**
 * Rows of the notice list: title, intro, date and the picture (path relative to F_PHOTO_URL).
 */
public class CellNoticeAdapter extends BaseAdapter {

	private final Context context;
	private List<CellNoticeEntity> list;

	public CellNoticeAdapter(Context context, List<CellNoticeEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshAdapter(List<CellNoticeEntity> list) {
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
		View v = LayoutInflater.from(context).inflate(R.layout.cell_notice_item, parent, false);
		CellNoticeEntity e = list.get(position);
		((TextView) v.findViewById(R.id.item_notice_title)).setText(e.getTitle());
		((TextView) v.findViewById(R.id.item_notice_intro)).setText(e.getContentIntro());
		((TextView) v.findViewById(R.id.item_notice_time)).setText(e.getTime());
		ImageView iv = (ImageView) v.findViewById(R.id.item_notice_image);
		if (TextUtils.isEmpty(e.getImgUrl())) {
			iv.setVisibility(View.GONE);
		} else {
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + e.getImgUrl(), iv);
		}
		return v;
	}
}
