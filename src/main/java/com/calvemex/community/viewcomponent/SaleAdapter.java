/*
 * Shows post rows with an image, name, time and detail text from a list that refreshAdapter can
 * swap out. The detail passes through StringUtils.replaceHtmlTag before display, and the image is
 * loaded through the application's shared display helper.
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
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.utils.StringUtils;

import java.util.List;

/** 帖子列表：图片、主题、时间、详情 */
public class SaleAdapter extends BaseAdapter {
	private Context context;
	private List<SaleActivityEntity> list;

	public SaleAdapter(Context context, List<SaleActivityEntity> list) {
		this.context = context;
		this.list = list;
	}

	/** 调用方可能传入本适配器正持有的同一个列表，所以只替换引用 */
	public void refreshAdapter(List<SaleActivityEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.sale_list_item, parent, false);
		}
		SaleActivityEntity entity = list.get(position);
		// Every field, the icon included, is set on each call because convertView may still hold
		// another post's values.
		ImageView icon = (ImageView) convertView.findViewById(R.id.saleIcon);
		((TextView) convertView.findViewById(R.id.saleName)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.saleTime)).setText(entity.getTime());
		((TextView) convertView.findViewById(R.id.saleDetail)).setText(
				StringUtils.replaceHtmlTag(entity.getOprateDetail()));
		// An empty icon path falls back to the launcher drawable; without it a reused row would
		// keep showing the previous post's picture.
		if (StringUtils.isEmpty(entity.getIcon())) {
			icon.setImageResource(R.drawable.ic_launcher);
		} else {
			// The icon field holds a path relative to DConfig.F_PHOTO_URL, which is prefixed here.
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getIcon(), icon);
		}
		return convertView;
	}
}
