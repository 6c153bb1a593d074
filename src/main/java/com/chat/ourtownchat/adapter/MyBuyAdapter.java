/*
 * Lists the user's panic-buy entries with picture, title, verification state, code and deadline.
 * setList only swaps the list reference without redrawing, so callers call notifyDataSetChanged
 * after it.
 */
package com.chat.ourtownchat.adapter;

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
import com.calvemex.community.entity.MyBuyEntity;
import com.chat.ourtownchat.util.DateUtil;

import java.util.ArrayList;

/** 我的抢购：图片、标题、抢购码、验证状态、截止时间 */
public class MyBuyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount is 0 before setList.
	 */
	private ArrayList<MyBuyEntity> list = new ArrayList<MyBuyEntity>();

	public MyBuyAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<MyBuyEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_qianggou_list_item, parent, false);
		}
		// The price view carries the verification state (useFlag 1 verified, any other value
		// unverified), the info view the code, and the code view the deadline formatted by
		// DateUtil.getShortNormalTime.
		MyBuyEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.my_qianggou_list_goods_name)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.my_qianggou_list_goods_price)).setText(entity.getUseFlag() == 1 ? "已验证" : "未验证");
		((TextView) convertView.findViewById(R.id.my_qianggou_list_info)).setText("抢购码:" + entity.getPanicCode());
		((TextView) convertView.findViewById(R.id.my_qianggou_list_code)).setText("截止日期:" + DateUtil.getShortNormalTime(entity.getEndTime()));
		// The picture path is relative and gets the DConfig.F_PHOTO_URL prefix.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getSmallPicPath(),
				(ImageView) convertView.findViewById(R.id.my_qianggou_list_image));
		return convertView;
	}
}
