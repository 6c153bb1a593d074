/*
 * Lists preorder service entries in preorder_item rows, each with a head image, the service and
 * person names, the price and the phone number. Every row's confirm button uses the adapter itself
 * as its listener and carries its row position as a tag, and onClick forwards the button to
 * TextViewCallBack so the owner can resolve the entry. Tapping a row's info text opens a dialog
 * showing that person's remark. setCallBack must be called before any confirm tap.
 */
package com.calvemex.community.viewcomponent;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PreServiceEntity;

import java.util.List;

public class PreOrderAdapter extends BaseAdapter implements OnClickListener{

	private List<PreServiceEntity> list;
	private Context context;
	/**
	 * Receives every confirm-button click; it stays null until setCallBack runs.
	 */
	private TextViewCallBack callBack;
	
	public void setCallBack(TextViewCallBack callBack){
		this.callBack=callBack;
	}
	
	public interface TextViewCallBack{
		void click(View v);
	}

	public PreOrderAdapter(Context context, List<PreServiceEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list!=null ? list.size():0;
	}

	/**
	 * Replaces the list reference and redraws; passing null shows no rows.
	 */
	public synchronized void  refresh(List<PreServiceEntity> mlist){
		list = mlist;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		ImageView imageHead;
		TextView serviceName;
		TextView preInfo;
		TextView servicePrice;
		TextView servUserPhone;
		Button sureBtn;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.preorder_item, null);
			holder.imageHead = (ImageView) convertView.findViewById(R.id.image_head);
			holder.serviceName = (TextView) convertView.findViewById(R.id.serviceName);
			holder.preInfo = (TextView) convertView.findViewById(R.id.pre_info);
			holder.servicePrice = (TextView) convertView.findViewById(R.id.servicePrice);
			holder.servUserPhone = (TextView) convertView.findViewById(R.id.servUserPhone);
			holder.sureBtn = (Button) convertView.findViewById(R.id.select_sure);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+list.get(position).getServiceHead(), holder.imageHead);
		// The service name and the person name are joined by a full-width colon on one line.
		holder.serviceName.setText(list.get(position).getServiceName()+"："+list.get(position).getServicePersonName());
		holder.servicePrice.setText(list.get(position).getServicePersonPrice());
		holder.servUserPhone.setText(list.get(position).getServicePersonPhone());
		holder.sureBtn.setOnClickListener(this);
		// The owner reads this position tag to learn which row was confirmed. It is set again on
		// every bind because views are recycled across positions.
		holder.sureBtn.setTag(position);
		// The remark is captured per bind so the info listener, which is replaced on each bind,
		// shows this row's remark and not one from an earlier use of the recycled view.
		final String preServInfo = list.get(position).getServicePersonMark();
		holder.preInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfoDialog(preServInfo);
			}
		});
		return convertView;
	}

	/**
	 * Shows the text in a service_info dialog that closes on back or on an outside tap.
	 */
	private void showInfoDialog(String preServInfo) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.service_info);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(preServInfo);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked button on unchanged and depends on setCallBack having been called
		// first.
		callBack.click(v);
	}

}
