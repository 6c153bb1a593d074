/*
 * Shows the user's service reservations in pre_service_item rows with the service name, the
 * reserving person, a phone number, a price, and a status button reading "Your reservation"
 * followed by the status text. The list can be swapped without a redraw through setInfoList, or
 * cleared, replaced and redrawn through refreshList. Clicks on views that use the adapter as their
 * listener go to TextViewCallBack.
 */
package com.calvemex.community.viewcomponent;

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
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.util.List;

public class PreServiceAdapter extends BaseAdapter implements OnClickListener{

	private List<PreServiceEntity> list;
	private Context context;
	/**
	 * Receives the clicks that onClick forwards; it stays null until setCallBack runs.
	 */
	private TextViewCallBack callBack;
	/**
	 * Holds the last size seen: 0 when list is null.
	 */
	private int count=0;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	
	public void setCallBack(TextViewCallBack callBack){
		this.callBack=callBack;
	}
	
	public interface TextViewCallBack{
		void click(View v);
	}

	public PreServiceAdapter(Context context, List<PreServiceEntity> list,LoadingWaitUtil lodingUtil,SharePreferenceUtil spData) {
		super();
		this.list = list;
		this.context = context;
		this.lodingUtil = lodingUtil;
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
		return position;
	}

	/**
	 * Replaces the list without notifying, so the screen changes only at the next
	 * notifyDataSetChanged, which the caller must trigger.
	 */
	public void setInfoList(List<PreServiceEntity> mlist){
		list=mlist;
	}

	/**
	 * Empties the old list object in place before taking mlist, so any other holder of that old
	 * list also sees it emptied. The current list must be non-null. If mlist is that same object,
	 * it is cleared as well and the view ends up empty.
	 */
	public synchronized void refreshList(List<PreServiceEntity> mlist) {
		list.clear();
		list = mlist;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		TextView serviceName;
		TextView servUserName;
		TextView servUserPhone;
		TextView servicePrice;
		TextView serviceTime;
		TextView evaluate;
		Button status;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for a new row; recycled rows take their holder
		// from the tag, and every shown field is rebound below.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pre_service_item, null);
			holder.serviceName = (TextView) convertView.findViewById(R.id.serviceName);
			holder.servUserName = (TextView) convertView.findViewById(R.id.servUserName);
			holder.servUserPhone = (TextView) convertView.findViewById(R.id.servUserPhone);
			holder.servicePrice = (TextView) convertView.findViewById(R.id.servicePrice);
			holder.status = (Button) convertView.findViewById(R.id.status_show);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.serviceName.setText(list.get(position).getServiceName());
		holder.servUserName.setText("预约人："+list.get(position).getServicePersonName());
		holder.servUserPhone.setText(list.get(position).getServicePersonPhone());
		holder.servicePrice.setText(list.get(position).getServicePersonPrice());
		String serviceStatu = list.get(position).getServiceStatu();
		// The status text is appended directly after "Your reservation", with no separator.
		holder.status.setText("您的预约"+serviceStatu);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked view on unchanged and depends on setCallBack having been called
		// first.
		callBack.click(v);
	}

}
