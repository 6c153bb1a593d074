/*
 * Fills rows of the my_qianggou_list_item layout from a list of QiangGouInfos, one row per entry.
 * getView inflates a row only when the list view offers none to reuse, caching its views in a
 * ViewHolder on the row's tag. It then writes the title, a verification label from the user flag,
 * the panic code, a formatted end time and the picture.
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
import com.calvemex.community.entity.QiangGouInfos;
import com.calvemex.community.utils.TimeManagement;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 我的抢购的适配器
 * 
 */
public class MyQiangGouAdapter extends BaseAdapter {
	private Context context;// 程序上下文
	private ArrayList<QiangGouInfos> list; // 数据列表

	public MyQiangGouAdapter(Context context, ArrayList<QiangGouInfos> list) {
		this.context = context;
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
		ViewHolder holder;

		// Inflation and view lookup happen once per new row; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_qianggou_list_item, null);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.my_qianggou_list_image);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.my_qianggou_list_goods_name);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.my_qianggou_list_goods_price);
			holder.info = (TextView) convertView
					.findViewById(R.id.my_qianggou_list_info);
			holder.code = (TextView) convertView
					.findViewById(R.id.my_qianggou_list_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QiangGouInfos entity = list.get(position);
		holder.goodsName.setText(entity.getTitle());
		// Flag 1 gets its own label; 0 and any other value, such as 2, share the other label.
		switch (entity.getUserFlag()) {
		case 0:
			holder.goodsPrice.setText("未验证");
			break;
		case 1:
			holder.goodsPrice.setText("已验证");
			break;
		default:
			holder.goodsPrice.setText("未验证");
			break;
		}
		holder.info.setText("抢购码:" + entity.getPanicCode());
		// changeTime can throw ParseException for an end time it cannot read; the exception is
		// only printed, so the date view keeps its old text, which on a recycled row is the
		// previous entry's date.
		try {
			holder.code.setText("截止日期:"
					+ TimeManagement.changeTime(entity.getEndTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The image URL is the F_PHOTO_URL prefix followed by the entity's relative picture path.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getPictureUrl(),
				holder.ivImage);

		return convertView;
	}

	private class ViewHolder {
		public ImageView ivImage;
		public TextView goodsName, goodsPrice, info, code;
	}
}
