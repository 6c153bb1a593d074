/*
 * Binds a list of QiangGouEntity items to item_qianggou rows showing price, original price, title,
 * a fixed cart icon and a remote image. The list comes in through refreshList, which also redraws,
 * or through setList, which leaves the redraw to the caller. Each image URL is baseUrl plus the
 * item's small picture path, loaded by BaseApplication.mInstance.display.
 */
package com.chat.ourtownchat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.QiangGouEntity;

import java.util.ArrayList;
import java.util.List;

public class QiangGouAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	private ArrayList<QiangGouEntity> list;
	private String baseUrl;

	public QiangGouAdapter(Context context) {
		// No separator is added between this base and the picture path, so the stored path must
		// bring its own leading slash: "/a.jpg" gives ".../upload/a.jpg".
		baseUrl = "http://" + DConfig.IP + "/shopmycellapp/upload";// 上传图片地址
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list reference, without copying it, and notifies so the list view
	 * rebinds. It is synchronized on the adapter instance.
	 */
	public synchronized void refreshList(List<QiangGouEntity> list) {
		this.list = (ArrayList<QiangGouEntity>) list;
		QiangGouAdapter.this.notifyDataSetChanged();// 更新一下页面
	}

	/**
	 * Does not notify, so views keep showing the old data until notifyDataSetChanged is called.
	 */
	public void setList(ArrayList<QiangGouEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before the first refreshList.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row's root layout params are not applied.
			convertView = inflater.inflate(R.layout.item_qianggou, null);
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.item_qianggou_image);
			viewHolder.tvMessage = (TextView) convertView
					.findViewById(R.id.item_qianggou_message);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.item_qianggou_price);
			viewHolder.tvPriceOld = (TextView) convertView
					.findViewById(R.id.tv_price_old);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.item_qianggou_buy_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QiangGouEntity n = list.get(position);
		// A null entry skips all binding. The price line appends a slash: a price of 9.9 with an
		// original price of 12 shows "¥9.9/" then "¥12".
		if (n != null) {
			// 价格
			viewHolder.tvPrice.setText("¥" + n.getPanicBuyPrice() + "/");
			// 旧价
			viewHolder.tvPriceOld.setText(("¥"+n.getOriginalPrice()).trim());
			// 图片路径
			list.get(position).getImgUrls();
			// 标题
			viewHolder.tvMessage.setText(n.getTitle());
			// 图标
			viewHolder.ivIcon.setImageResource(R.drawable.buy_car_icon);
			Log.d("urlImage", baseUrl + n.getSmallPicPath());
			// 图片
			BaseApplication.mInstance.display(baseUrl + n.getSmallPicPath(),
					viewHolder.ivImage);
		}

		return convertView;
	}

	/**
	 * Caches the five child views per inflated row, reached through the row's tag.
	 */
	class ViewHolder {
		ImageView ivImage, ivIcon;
		TextView tvMessage, tvPrice;
		TextView tvPriceOld;
	}
}
