/*
 * Supplies billboard pictures to a Gallery, one ImageView per URL, reusing the passed view. An
 * address that starts with http is used as given; anything else is treated as a path under
 * F_PHOTO_URL.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.app.DConfig;

import java.util.List;

/** 广告牌图片：相对路径加图片前缀 */
@SuppressWarnings("deprecation")
public class MySelfGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> urls;

	public MySelfGalleryAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void refreshAdapter(List<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse relies on every view passed back here being one of this adapter's own ImageViews.
		ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Gallery.LayoutParams, because the parent is a Gallery; each picture fills it in both
		// directions.
		iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String url = urls.get(position);
		// "ad/1.jpg" becomes F_PHOTO_URL + "ad/1.jpg". The test checks only the prefix, so https
		// addresses also pass unchanged.
		BaseApplication.mInstance.display(url.startsWith("http") ? url : DConfig.F_PHOTO_URL + url, iv);
		return iv;
	}
}
