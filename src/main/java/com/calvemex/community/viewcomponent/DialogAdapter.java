/*
 * Lists the people who signed up, one row per map, with the name under key "activityName" and the
 * phone under "activityPhone". Rows are reused through convertView, and the list is fixed at
 * construction.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;

import java.util.List;
import java.util.Map;

/** 报名用户列表：姓名、电话 */
public class DialogAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public DialogAdapter(Context context, List<Map<String, String>> list) {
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
		// Only a null convertView is inflated; on a reused row both texts are overwritten below,
		// so no old name stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.dialogName)).setText(list.get(position).get("activityName"));
		((TextView) convertView.findViewById(R.id.dialogPhone)).setText(list.get(position).get("activityPhone"));
		return convertView;
	}
}
