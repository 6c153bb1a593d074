/*
 * Fills the flash-sale list and reuses rows. Each row gets a title, the sale price, the original
 * price struck through, and a small picture whose address is F_PHOTO_URL plus getSmallPicPath.
 * Prices show as "¥" followed by the entity values unformatted.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.graphics.Paint;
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

/** 抢购列表：图片、标题、抢购价和原价 */
public class HomeGroupBuyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QiangGouEntity> list;

	public HomeGroupBuyAdapter(Context context, ArrayList<QiangGouEntity> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_group_buy, parent, false);
		}
		QiangGouEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.group_buy_title)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.group_buy_price)).setText("¥" + entity.getPanicBuyPrice());
		TextView old = (TextView) convertView.findViewById(R.id.group_buy_old_price);
		old.setText("¥" + entity.getOriginalPrice());
		// OR-ing the flag keeps the TextView's other paint flags. On a reused row the bit is
		// already set, so this changes nothing.
		old.setPaintFlags(old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getSmallPicPath(),
				(ImageView) convertView.findViewById(R.id.group_buy_image));
		return convertView;
	}
}
