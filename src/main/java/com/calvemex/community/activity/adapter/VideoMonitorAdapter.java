/*
 * Adapter for community cameras. Each row shows name and position and, when a path is present, an
 * image from the photo server.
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
import com.calvemex.community.entity.IPCameraEntity;
import com.calvemex.community.utils.StringUtils;

import java.util.List;

/** 小区监控：摄像头图片、名称、位置 */
public class VideoMonitorAdapter extends BaseAdapter {
	private Context context;
	private List<IPCameraEntity> list;

	public VideoMonitorAdapter(Context context, List<IPCameraEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the backing list reference and tells the view to redraw.
	 */
	public void refreshAdapter(List<IPCameraEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.video_monitor_item, parent, false);
		}
		IPCameraEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.video_item_name)).setText(entity.getCameraName());
		((TextView) convertView.findViewById(R.id.video_item_position)).setText(entity.getCameraPosition());
		ImageView image = (ImageView) convertView.findViewById(R.id.video_item_image);
		// An image is loaded only when the camera has a non-empty relative path, which is appended
		// to the photo URL prefix.
		if (!StringUtils.isEmpty(entity.getImgUrl())) {
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getImgUrl(), image);
		}
		return convertView;
	}
}
