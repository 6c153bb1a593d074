/*
 * Fills the goods list and reuses rows. Each row gets a name, a price line and a picture whose
 * address is F_PHOTO_URL plus the goods' image path. Fields are read straight off GoodsEntity, and
 * the list is fixed at construction.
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
import com.calvemex.community.entity.GoodsEntity;

import java.util.List;

/** 商品列表：图片、名称、价格/单位 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsEntity> list;

	public GoodsAdapter(Context context, List<GoodsEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, parent, false);
		}
		// The price line is "¥" + price + "/" + unit, so price 12.5 with unit "斤" shows "¥12.5/斤";
		// a null field prints as the text null.
		GoodsEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.goods_item_name)).setText(entity.goodsName);
		((TextView) convertView.findViewById(R.id.goods_item_price)).setText("¥" + entity.goodsPrice + "/" + entity.goodsUnit);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.goodsImage,
				(ImageView) convertView.findViewById(R.id.goods_item_image));
		return convertView;
	}
}
