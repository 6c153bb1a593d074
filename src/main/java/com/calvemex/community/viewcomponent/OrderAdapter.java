/*
 * Binds a list of order entities to my_order_list rows, showing the order id, picture, name,
 * state, rating, total and date. The state text decides each row's action button. A completed
 * order gets a rate button that opens OrderEvaluateActivity for a result. A shipped order gets a
 * receive button that leads through a confirm dialog to a receipt POST, and a reply with status 0
 * marks that entry completed and redraws. selectedPosition carries the tapped row from the click
 * to the request and its success callback.
 */
package com.calvemex.community.viewcomponent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.MyOrderActivity;
import com.calvemex.community.activity.OrderEvaluateActivity;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	/**
	 * Backing data, held by reference. It may be null, which shows no rows, and refreshAdapter
	 * replaces it wholesale.
	 */
	private List<MyOrderEntiy> list;
	private Context context;
	/**
	 * Holds the last size seen: 0 when list is null.
	 */
	private int count=0;
	/**
	 * Shows and hides the waiting dialog around the receipt request.
	 */
	private LoadingWaitUtil lodUtil;
	/**
	 * Row index recorded when a receive button is tapped. sendRequestComfirm and its success
	 * callback read it to find the entry to send and then update.
	 */
	private int selectedPosition = 0;
	/**
	 * Supplies the userId and the cell code that is sent as houseId with the receipt request.
	 */
	private SharePreferenceUtil spData; 
	public OrderAdapter(Context context,List<MyOrderEntiy> list,LoadingWaitUtil lodUtil,SharePreferenceUtil spData){
		this.context=context;
		this.list=list;
		this.lodUtil=lodUtil;
		this.spData = spData;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public int getCount() {
		count = list != null ? list.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a slot, not an order, and shifts when
		// the list changes.
		return position;
	}

	/**
	 * Swaps in the caller's list object and redraws; passing null empties the view.
	 */
	public synchronized void refreshAdapter(List<MyOrderEntiy> mlist){
		list = mlist;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String Picture ;
		// Inflation and view lookups happen only for a new row. Recycled rows reuse the holder
		// stored in the tag, so every field below is rebound on each call.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_list, null);
			holder.Id = (TextView) convertView.findViewById(R.id.Onum);
			holder.Opicture = (ImageView) convertView.findViewById(R.id.Opicture);
			holder.Oname = (TextView) convertView.findViewById(R.id.Oname);
			holder.Ostate = (TextView) convertView.findViewById(R.id.Ostate);
			holder.orderTotal = (TextView) convertView.findViewById(R.id.orderTotal);
			holder.Otime = (TextView) convertView.findViewById(R.id.Otime);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.serviceBtn = (TextView) convertView.findViewById(R.id.serviceBtn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Id.setText("订单号：" + list.get(position).getId());
		Picture = list.get(position).getPicture();
		// The image URL is the photo base address with the entity's picture path appended.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+Picture, holder.Opicture);
		holder.Oname.setText(list.get(position).getName());
		holder.Ostate.setText(list.get(position).getOrderStates());
		holder.ratingBar.setRating(list.get(position).getStar());
		String total = list.get(position).getTotal();
		// An empty total is shown as "Total: ¥0" rather than a bare currency sign.
		if (StringUtils.isEmpty(total)){
			holder.orderTotal.setText("总价：￥0");
		}else{
			holder.orderTotal.setText("总价：￥"+total);
		}
		holder.Otime.setText(list.get(position).getDater());	
		String serviceStatu = list.get(position).getCode();
		serviceStatu = list.get(position).getOrderStates();
		// A completed order gets a blue rate button. It passes the order id and row position to
		// OrderEvaluateActivity, and the result returns to the hosting activity under
		// REQUEST_LIST2, so context must be an Activity.
		if ("已完成".equals(serviceStatu)){
			holder.serviceBtn.setVisibility(View.VISIBLE);
			holder.serviceBtn.setText("评   价");
			holder.serviceBtn.setTextColor(context.getResources().getColor(R.color.blue));
			holder.serviceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,OrderEvaluateActivity.class);
					i.putExtra("orderId", list.get(position).getId());
					i.putExtra("position", position);
					((Activity)context).startActivityForResult(i,MyOrderActivity.REQUEST_LIST2);
				}
			});
		}else if ("已发货".equals(serviceStatu)){
			// A shipped order gets a receive button. The button only records the row and opens the
			// confirmation dialog; nothing is sent until the user confirms.
			holder.serviceBtn.setVisibility(View.VISIBLE);
			holder.serviceBtn.setText("收  货");
			holder.serviceBtn.setTextColor(context.getResources().getColor(R.color.blue));
			holder.serviceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					sureComfirm();
				}
			});
		}else{
			// Any other state hides the button. Because rows are recycled, this also hides a
			// button left visible by an earlier binding of the same view.
			holder.serviceBtn.setVisibility(View.GONE);
		}
		holder.Ostate.setText(serviceStatu);
		
		return convertView;
	}
	class ViewHolder{
		TextView Onumber;
		TextView Id;
		ImageView Opicture;
		TextView Oname;
		TextView Ostate;
		TextView Otime;
		TextView orderTotal;
		RatingBar ratingBar;
		TextView serviceBtn;
		LinearLayout order_Linear_item;
	}
	
	/**
	 * Builds a cancelable dialog asking "Confirm receipt?". Confirm dismisses it and sends the
	 * request, while cancel, back or an outside tap only close it.
	 */
	private void sureComfirm(){
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.customdialog);
		TextView alertTitle = (TextView) dialog.findViewById(R.id.message);
		alertTitle.setText("是否确认收货？");
		Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendRequestComfirm();
			}
		});
		Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Posts the selected row's orderId, the userId and the houseId to the receipt endpoint. The
	 * loading dialog stays up from onStart to onFinish.
	 */
	private void sendRequestComfirm() {
		RequestParam rp = new RequestParam();
		rp.put("orderId", list.get(selectedPosition).getId());
		rp.put("userId", spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil.getInstance(context).post(DConfig.getUrl("orderItem/orderItemController/orderReceipt.do"), rp,new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						// Only status 0 counts as success. The server message is toasted and the
						// local entry becomes completed, so the redraw shows the rate button
						// without refetching. An empty body or a non-zero status changes nothing.
						if (status == 0) {
							ToastUtil.showShort(context, msg);
							list.get(selectedPosition).setOrderStates("已完成");
							notifyDataSetChanged();
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Transport failures toast the throwable's message.
				ToastUtil.showShort(context, error.getMessage());
			}

		});
	}

}
