/*
 * Fills the user's goods-order list and wires two actions on each row. The delivery-record button
 * starts MyPeiSoRecordActivity with type 1, the order under PSENTITY and the row position. The
 * evaluate button shows only for finished, uncommented orders and starts
 * GroupOrderEvaluateActivity for a result with MyGoodsActivity.REQUEST_PJ, so the context must be
 * an Activity.
 */
package com.calvemex.community.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.GroupOrderEvaluateActivity;
import com.calvemex.community.activity.MyGoodsActivity;
import com.calvemex.community.activity.MyPeiSoRecordActivity;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyGoodsOrderEntity;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.util.List;

/** 我的商品：每行一个商品订单，"配送记录"打开该订单的配送记录 */
public class MyGoodsItemAdapter extends BaseAdapter {
	private Context context;
	private List<MyGoodsOrderEntity> list;

	public MyGoodsItemAdapter(Context context, List<MyGoodsOrderEntity> list, SharePreferenceUtil spData, LoadingWaitUtil lodUtil) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<MyGoodsOrderEntity> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_goods_item, parent, false);
		}
		// Captured final so the listeners below act on this bind's order. A reused row gets new
		// listeners on every bind, replacing the old ones. For price 10, unit 斤, count 2 and total
		// 20, the price line reads "￥10/斤  数量:2  合计:￥20".
		final MyGoodsOrderEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.goods_name)).setText(entity.goodsName);
		((TextView) convertView.findViewById(R.id.goods_price)).setText("￥" + entity.goodsPrice + "/" + entity.goodsUnit
				+ "  数量:" + entity.productNum + "  合计:￥" + entity.totalprice);
		((TextView) convertView.findViewById(R.id.goods_state)).setText(entity.orderStatus);
		((TextView) convertView.findViewById(R.id.goods_time)).setText(entity.createTime);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.goodsImage,
				(ImageView) convertView.findViewById(R.id.goods_image));
		// Putting the whole entity in the intent compiles only because MyGoodsOrderEntity is
		// Serializable or Parcelable.
		convertView.findViewById(R.id.goods_peisong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyPeiSoRecordActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("PSENTITY", entity);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		// 已完成且未评价的订单可以评价，结果(REQUEST_PJ)带回position
		View evaluate = convertView.findViewById(R.id.goods_evaluate);
		// Shows only when orderStatusCode is "3" and isComment is not "1". Comparing from the
		// literal side means null fields don't throw, so a status-3 order with a null isComment
		// still shows the button.
		evaluate.setVisibility("3".equals(entity.orderStatusCode) && !"1".equals(entity.isComment) ? View.VISIBLE : View.GONE);
		// Type 1 marks goods orders, where MyGroupItemAdapter2 sends 0. The Activity cast throws
		// ClassCastException if the adapter was built with any other Context.
		evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupOrderEvaluateActivity.class);
				intent.putExtra("orderId", entity.orderId);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				((Activity) context).startActivityForResult(intent, MyGoodsActivity.REQUEST_PJ);
			}
		});
		return convertView;
	}
}
