/*
 * Binds a list of MyPeiSongEntity records to rows of the adapter_my_peisong_item layout, one row
 * per entry. getView reuses inflated rows through a ViewHolder kept in each row's tag, then writes
 * the shop name, goods name, a status label picked from the distribution status code, and the
 * goods image.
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
import com.calvemex.community.entity.MyPeiSongEntity;

import java.util.List;

public class MyPeiSongAdapter extends BaseAdapter{
	private List<MyPeiSongEntity> list;
	private Context context;
	/**
	 * Stores the caller's list itself, not a copy, so its size and order decide the rows.
	 */
	public MyPeiSongAdapter(List<MyPeiSongEntity> list,Context context){
		this.list=list;
		this.context=context;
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
		// Row ids are just positions, so an id names a slot rather than a particular entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPeiSongEntity mpse=list.get(position);
		ViewHolder holder;
		// A null convertView means no row is free for reuse: inflate one and look up its views
		// once, keeping them in the tag so later binds skip findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_my_peisong_item, null);
			holder.ivImage=(ImageView) convertView.findViewById(R.id.adapter_my_peisong_item_image);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.adapter_my_peisong_item_title);
			holder.tvGoodsName=(TextView) convertView.findViewById(R.id.adapter_my_peisong_item_goods_name);
			holder.tvSubcribe=(TextView) convertView.findViewById(R.id.adapter_my_peisong_item_subcribe);
			holder.tvStaus=(TextView) convertView.findViewById(R.id.adapter_my_peisong_item_status);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.tvSubcribe.setText(mpse.getShopName());
		holder.tvTitle.setText(mpse.getGoodsName());
		// Hidden on every bind, recycled rows included; the goods name is shown in the title view
		// instead.
		holder.tvGoodsName.setVisibility(View.GONE);
		// Codes 1 to 4 each get their own label; any other code, such as 0 or 5, falls back to the
		// same label as code 1.
		switch (mpse.getDistributionStatus()) {
		case 1:
			holder.tvStaus.setText("配送状态:未配送");
			break;
		case 2:
			holder.tvStaus.setText("配送状态:配送中");
			break;
		case 3:
			holder.tvStaus.setText("配送状态:配送完成");
			break;
		case 4:
			holder.tvStaus.setText("配送状态:取消配送");
			break;
		default:
			holder.tvStaus.setText("配送状态:未配送");
			break;
		}
		// The image URL is the F_PHOTO_URL prefix followed by the entity's relative image path.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + mpse.getGoodsImage(),
				holder.ivImage);
		return convertView;
	}
	private class ViewHolder{
		public ImageView ivImage;
		public TextView tvTitle,tvGoodsName,tvSubcribe,tvStaus;
	}

}
