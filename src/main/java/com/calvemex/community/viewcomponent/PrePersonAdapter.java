/*
 * Lists service people in preperson_item rows showing a name, a price prefixed with "salary:" and
 * a phone number. Each select button shares the adapter as its listener and carries its row
 * position as a tag. The adapter forwards every click to TextViewCallBack, so the owner resolves
 * the chosen entry from that tag, and setCallBack has to run before any tap.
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
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.PreServiceEntity;

import java.util.List;

public class PrePersonAdapter extends BaseAdapter implements OnClickListener{

	private List<PreServiceEntity> list;
	private Context context;
	/**
	 * Target of every select-button click; it stays null until setCallBack runs.
	 */
	private TextViewCallBack callBack;
	
	public void setCallBack(TextViewCallBack callBack){
		this.callBack=callBack;
	}
	
	public interface TextViewCallBack{
		void click(View v);
	}

	public PrePersonAdapter(Context context, List<PreServiceEntity> list) {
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
		TextView personName;
		TextView personPrice;
		TextView personMark;
		TextView personPhone;
		Button selectBtn;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.preperson_item, null);
			holder.personName = (TextView) convertView.findViewById(R.id.person_name);
			holder.personPrice = (TextView) convertView.findViewById(R.id.person_price);
			holder.personPhone = (TextView) convertView.findViewById(R.id.person_phone);
			holder.selectBtn = (Button) convertView.findViewById(R.id.select_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final String preServContent = list.get(position).getServicePersonMark();
		holder.personName.setText(list.get(position).getServicePersonName());
		// The price is shown after the label "salary:".
		holder.personPrice.setText("薪水:"+list.get(position).getServicePersonPrice());
		holder.personPhone.setText(list.get(position).getServicePersonPhone());
		holder.selectBtn.setOnClickListener(this);
		// The owner's callback reads this tag to find the chosen entry. It is rebound on each call
		// because the view may have served another position.
		holder.selectBtn.setTag(position);
		return convertView;
	}

	/**
	 * Shows the text in a service_info dialog that closes on back or on an outside tap.
	 */
	private void showInfoDialog(String preServContent) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.service_info);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(preServContent);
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
