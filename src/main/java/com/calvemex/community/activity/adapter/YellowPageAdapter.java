/*
 * Binds YellowPageEntity entries to yellow_page_item rows showing name, phone, address, icon and
 * distance, and makes the phone text start a call. getView reuses rows via a ViewHolder on the
 * tag. On each bind it sets a fresh click listener that passes the row's number to the static call
 * method, which builds a tel: URI and starts an ACTION_CALL intent.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.YellowPageEntity;

import java.util.List;

public class YellowPageAdapter extends BaseAdapter {
	private Context context;
	private List<YellowPageEntity> list;

	public YellowPageAdapter(List<YellowPageEntity> list, Context context) {
		this.list = list;
		this.context = context;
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
		// yp is final so the click listener created below can capture it.
		final YellowPageEntity yp = (YellowPageEntity) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yellow_page_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.item_phone);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.item_address);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_dist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(yp.getName());
		holder.tvPhone.setText(yp.getPhoneNumber());
		holder.tvAddress.setText(yp.getAddress());
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + yp.getIconUrl(), holder.ivImage);
		holder.tvDistance.setText(yp.getDistance());
		// A new listener replaces the old one on every bind, so a recycled row dials the number of
		// the entry it now shows, not the one it showed before.
		holder.tvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call(context, yp.getPhoneNumber());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView ivImage;
		public TextView tvTitle, tvPhone, tvAddress, tvDistance;
	}

	/**
	 * Looks up the entry at click time by its stored position, so it dials whatever entry holds
	 * that position when tapped.
	 */
	private class CallPhoneListener implements View.OnClickListener {
		int position;

		public CallPhoneListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			call(context, list.get(position).getPhoneNumber());
		}
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which Android allows
	 * only with the CALL_PHONE permission; the number is appended to tel: unchanged.
	 */
	public static void call(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNumber));
		context.startActivity(intent);
	}
}
