/*
 * Supplies one-line text rows from the platform simple_list_item_1 layout and marks the row at
 * selectedIndex as selected for state-based styling. refreshData sets the index and swaps the
 * list; refreshAdapter swaps the list alone.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a drop-down choice: one text each. The picked row is reported through
 * IOnItemSelectListener.
 */
public class SpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context context;
	private List<String> list = new ArrayList<String>();
	/**
	 * Defaults to 0, so the first row shows as selected until refreshData sets another index; an
	 * index outside the list marks no row.
	 */
	private int selectedIndex;

	public SpinerAdapter(Context context) {
		this.context = context;
	}

	public void refreshData(List<String> list, int selectedIndex) {
		// Set before refreshAdapter so the redraw it triggers already uses the new index.
		this.selectedIndex = selectedIndex;
		refreshAdapter(list);
	}

	public void refreshAdapter(List<String> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(list.get(position));
		text.setSelected(position == selectedIndex);
		return convertView;
	}
}
