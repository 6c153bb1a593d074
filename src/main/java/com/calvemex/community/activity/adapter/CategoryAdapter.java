/*
 * Feeds a sectioned order list in MyOrderActivity1. Each CategoryEntity contributes a header row
 * followed by its orders, and these are flattened into one sequence of positions. Every order row
 * opens the order details on click, offers deletion on long click, and edits the selection state
 * held by the activity through its checkbox. That state is the checked flag, shop name, total,
 * peiSongList and checkState. The checkbox rules let at most one order be selected at a time.
 * Deletion is only sent for status codes 1 and 3, and a success hands control back to the
 * activity.
 */
package com.calvemex.community.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.MyGoodsOrderDetailsActivity;
import com.calvemex.community.activity.MyOrderActivity1;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CategoryEntity;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;
	/**
	 * The same object as context, cast once in the constructor. Any other kind of Context fails
	 * there with a ClassCastException.
	 */
	private MyOrderActivity1 myOrderActivity1;
	private ArrayList<CategoryEntity> mListData;

	/**
	 * View type of section headers. It has to stay distinct from TYPE_ITEM so that recycled rows
	 * are only reused for the same kind of row.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Id of an order to show as preselected. It is set through setCheckedOrderId and cleared when
	 * any checkbox is unticked.
	 */
	private String orderId;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;

	public CategoryAdapter(Context context, ArrayList<CategoryEntity> pData) {
		this.context = context;
		this.mListData = pData;
		mInflater = LayoutInflater.from(context);
		myOrderActivity1 = (MyOrderActivity1) context;
		spData = new SharePreferenceUtil(context,"DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(context);
	}
	

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so the list does not treat them as selectable items.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	@Override
	public int getCount() {
		// Each category's item count covers its header as well as its orders, because getView
		// reads item 0 of every category as the header text.
		int total = 0;
		if (mListData != null) {
			for (CategoryEntity category : mListData) {
				total += category.getItemCount();
			}
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (mListData != null && (position >= 0 && position <= getCount())) {
			int categroyFirstIndex = 0;

			// Walks the categories, subtracting each one's size until the position falls inside
			// one. With sizes 3 and 2, position 4 skips the first category (4 >= 3, offset becomes
			// 3) and returns item 1 of the second.
			for (CategoryEntity category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex < size) {
					item = category.getItem(categoryIndex);
					break;
				}

				categroyFirstIndex += size;
			}
		}

		return item;
	}

	@Override
	public int getItemViewType(int position) {
		int itemType = TYPE_ITEM;
		if (mListData != null && (position >= 0 && position <= getCount())) {
			int categroyFirstIndex = 0;

			// A position is a header exactly when it equals some category's first index. With
			// sizes 3 and 2, positions 0 and 3 are headers and all others are orders.
			for (CategoryEntity category : mListData) {
				int size = category.getItemCount();
				int categoryIndex = position - categroyFirstIndex;
				if (categoryIndex == 0) {
					itemType = TYPE_CATEGORY_ITEM;
					break;
				}

				categroyFirstIndex += size;
			}
		}

		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, one for headers and one for orders, so that convertView always has the layout
		// expected for its position.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_header,
						null);
			}
			TextView categoryName = (TextView) convertView
					.findViewById(R.id.header);
			// Item 0 of a category is read as a String and used as the header text.
			String msg= (String) getItem(position);
			categoryName.setText(msg);
			break;

		case TYPE_ITEM:
			ViewHolder viewHodler;
			// A freshly inflated order row gets a ViewHolder stored as its tag, and recycled rows
			// reuse it to skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_order_list1, null);
				viewHodler = new ViewHolder();
				viewHodler.lly = (LinearLayout) convertView.findViewById(R.id.Olly);
				viewHodler.checkBox = (CheckBox) convertView
						.findViewById(R.id.Ocheck);
				viewHodler.orderStates = (TextView) convertView
						.findViewById(R.id.order_states);
				viewHodler.goodsInfo = (TextView) convertView
						.findViewById(R.id.order_goods_info);
				viewHodler.goodsPrice = (TextView) convertView
						.findViewById(R.id.orderTotal);
				viewHodler.goodsName = (TextView) convertView
						.findViewById(R.id.Oname);
				viewHodler.contentIcon = (ImageView) convertView
						.findViewById(R.id.Opicture);
				viewHodler.goodsNum = (TextView) convertView
						.findViewById(R.id.Onum);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = ((ViewHolder) convertView.getTag());
			}
			final MyOrderEntiy entiy = (MyOrderEntiy) getItem(position);

			viewHodler.goodsName.setText(entiy.getGoodsName());
			viewHodler.goodsNum.setText("数量:"+entiy.getNum());
			// An info value that is the literal text "null" is shown as a placeholder description.
			if(entiy.getInfo().equals("null")){
				viewHodler.goodsInfo.setText("简介：无简介");
			}else{
			viewHodler.goodsInfo.setText("简介：" + entiy.getInfo());
			}
			viewHodler.lly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent it = new Intent(context,MyGoodsOrderDetailsActivity.class);
					
					// Request code 2 lets the activity tell this detail screen's result apart in
					// onActivityResult.
					it.putExtra("myOrderId", entiy.getId());
					((MyOrderActivity1) context).startActivityForResult(it, 2);
					
				}
			});
			viewHodler.lly.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					peiSongDialog(entiy);
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
			viewHodler.goodsPrice.setText("￥"+entiy.getTotal());
			viewHodler.orderStates.setText(entiy.getOrderStates());
			// The order preselected through setCheckedOrderId is marked checked every time it is
			// bound, and joins peiSongList once. Its total replaces the activity's total instead of
			// being added to it; an empty total counts as 0.
			if(entiy.getId().equals(orderId)){
				viewHodler.checkBox.setChecked(true);
				myOrderActivity1.checked=true;
				myOrderActivity1.setShopName(entiy.getName());
				double toatle = entiy.getTotal().equals("") ? 0 : Double.valueOf(entiy.getTotal());
				myOrderActivity1.setTotal(toatle);
				TextView text = (TextView) myOrderActivity1.findViewById(R.id.acticity_order_toatle);
				text.setText("合计总价:￥"+myOrderActivity1.getTotal());
				if (!myOrderActivity1.peiSongList.contains(entiy)) {
					myOrderActivity1.peiSongList.add(entiy);
				}
				Log.d("peisonglist", ":"+myOrderActivity1.peiSongList.size());
				myOrderActivity1.checkState.put(position, true);
			}else{
				// Every other row takes its tick from checkState at this position, so a recycled
				// row does not keep the previous row's tick.
				viewHodler.checkBox.setChecked(myOrderActivity1.checkState.get(position));
			}
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+entiy.getPicture(), viewHodler.contentIcon);
			viewHodler.checkBox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					// When a CheckBox's click listener runs, isChecked() already reflects the new
					// state, so this branch handles a fresh tick.
					CheckBox buttonView = (CheckBox) v;
					if (buttonView.isChecked()) {
						// An empty shop name means nothing is selected yet. A tick on a different
						// shop's order is undone and recorded as false.
						if(!myOrderActivity1.getShopName().equals(entiy.getName())&&!myOrderActivity1.getShopName().equals("")){
							Toast.makeText(context, "请选择同一商户的订单！！！",Toast.LENGTH_LONG).show();
							buttonView.setChecked(false);
							myOrderActivity1.checkState.put(position, false);
							
						}else if(entiy.getOrderStatesCode()==2||entiy.getOrderStatesCode()==3||entiy.getOrderStatesCode()==4||entiy.getOrderStatesCode()==5){
							Toast.makeText(context, "订单已经付款！！！",Toast.LENGTH_LONG).show();
							buttonView.setChecked(false);
							myOrderActivity1.checkState.put(position, false);
						}else if(entiy.getOrderStatesCode()==1){
							Toast.makeText(context, "订单已经取消！！！",Toast.LENGTH_LONG).show();
							buttonView.setChecked(false);
							myOrderActivity1.checkState.put(position, false);
						}else if(!myOrderActivity1.checked){
							myOrderActivity1.checked=true;
							myOrderActivity1.setShopName(entiy.getName());
							double toatle = myOrderActivity1.getTotal();
							if(!entiy.getTotal().equals("")){
								   toatle += Double.valueOf(entiy.getTotal());
							}
							myOrderActivity1.setTotal(toatle);
							TextView text = (TextView) myOrderActivity1.findViewById(R.id.acticity_order_toatle);
							text.setText("合计总价:￥"+myOrderActivity1.getTotal());
							myOrderActivity1.peiSongList.add(entiy);
							Log.d("peisonglist", ":"+myOrderActivity1.peiSongList.size());
							myOrderActivity1.checkState.put(position, true);
						}else{
							// Another order is already checked, so this tick is reverted.
							Toast.makeText(context, "只能选中一个订单!",Toast.LENGTH_LONG).show();
							buttonView.setChecked(false);
							myOrderActivity1.checkState.put(position, false);
						}
						
					}else{
						// Unticking clears orderId so the preselected order is not re-ticked on
						// its next bind. The order's total is then subtracted, so 25.5 minus
						// "25.5" gives 0.
						orderId="";
						myOrderActivity1.checked=false;
						double toatle = myOrderActivity1.getTotal();
						if(!entiy.getTotal().equals("")){
							toatle -=Double.valueOf(entiy.getTotal());
						}
						myOrderActivity1.setTotal(toatle);
						TextView text = (TextView) myOrderActivity1.findViewById(R.id.acticity_order_toatle);
						text.setText("合计总价:￥"+myOrderActivity1.getTotal());
						// The shop name is cleared only when the running total comes back to
						// exactly 0, which lets an order from another shop be picked next.
						if(toatle==0){
							myOrderActivity1.setShopName("");
						}
						myOrderActivity1.checkState.put(position, false);
						// The removal relies on MyOrderEntiy's equals to find the order in
						// peiSongList. The boolean result is only logged.
						boolean bool = myOrderActivity1.peiSongList.remove(entiy);
						Log.d("peisonglist", ":"+bool+"/"+myOrderActivity1.peiSongList.size());
					
					}
				}
			});
			break;
		}
		return convertView;
	}
	private class ViewHolder {
		TextView goodsName;
		ImageView contentIcon;
		TextView orderStates;
		TextView goodsInfo;
		TextView goodsPrice;
		CheckBox checkBox;
		TextView goodsNum;
		LinearLayout lly;
	}
	/**
	 * Must be called before the rows are bound for the order to appear ticked. The selection is
	 * applied inside getView.
	 */
	public void setCheckedOrderId(String orderId){
		this.orderId=orderId;
	}
	
	/**  
	 * 确认是否删除订单
	 */
	private void peiSongDialog(final MyOrderEntiy entiy) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button sends the request. Cancelling just shows a notice.
				sendForChangStates(entiy);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(context, "您取消了删除", Toast.LENGTH_LONG).show();
			}
		});
		dialog.create();
		dialog.show();
	}
	/**  
	 * 发送删除订单的请求，仅已取消或状态码为3的订单可删除
	 */
	public void sendForChangStates(MyOrderEntiy entiy) {
		// Orders with status code 1 or 3 are sent to the server. Any other code shows a notice
		// that includes the order's state text.
		if(entiy.getOrderStatesCode()==1||entiy.getOrderStatesCode()==3){
			String url = DConfig
					.getUrl("goods/goodsOrderController/deleteOrder.do");
			RequestParam rp = new RequestParam();
			// The house id is concatenated onto an empty string so that a String is put into the
			// parameters.
			rp.put("houseId", "" + spData.getHouseId());
			rp.put("orderId", entiy.getId());
			Log.d("houseId", spData.getHouseId()+"/"+entiy.getId());
			AbHttpUtil.getInstance(context).post(url, rp,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							lodingUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								Log.d("Get1 请求返回JSON成功", content);
								if (!TextUtils.isEmpty(content)) {		
										JSONObject jsonObject = new JSONObject(content);
										int status = jsonObject.optInt("status");
										String msg = jsonObject.optString("message");
										if (status == 0) {
											// On status 0 the activity's SpringBoardrRequestSet is
											// called with 1. A non-zero status is ignored without
											// a message.
											myOrderActivity1.SpringBoardrRequestSet(1);
										} 
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							ToastUtil.showShort(context, error.getMessage());

						}

						@Override
						public void onFinish() {
							// Dismisses the loading dialog that onStart opened, whether the
							// request succeeded or failed.
							lodingUtil.cancelAlertDialog();
						}

					});
		
		}else{
			Toast.makeText(context, "订单"+entiy.getOrderStates()+"不能删除！！", Toast.LENGTH_LONG).show();
		}
	}

}
