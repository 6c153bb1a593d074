package com.calvemex.community.pinyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;

import java.util.List;

/** 城市列表：每组第一行显示首字母 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<PhoneModel> list;

	public SortAdapter(Context context, List<PhoneModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<PhoneModel> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
		}
		PhoneModel model = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		String letters = model.getSortLetters();
		if (position == 0 || !letters.equals(list.get(position - 1).getSortLetters())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name)).setText(model.getName());
		return view;
	}

	/** 首字母为section的第一行，没有时为-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
