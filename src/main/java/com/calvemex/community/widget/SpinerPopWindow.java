/*
 * A popup holding a ListView fed by a SpinerAdapter; a tap closes the popup and then passes the
 * tapped position to the listener set through setItemListener.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/** 下拉选择框：点选一项后关闭并通知监听者 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SpinerAdapter.IOnItemSelectListener listener;

	public SpinerPopWindow(Context context) {
		super(context);
		listView = new ListView(context);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events, including back, while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setAdatper(SpinerAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before the callback, so a listener that reopens or rebuilds the popup finds it
		// closed; with no listener the tap only closes it.
		dismiss();
		if (listener != null) {
			listener.onItemClick(position);
		}
	}
}
