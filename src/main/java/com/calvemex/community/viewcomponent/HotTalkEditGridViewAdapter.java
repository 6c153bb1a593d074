package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.entity.PicEntity;

import java.util.List;

/**
 * Picture cells of an edit grid: the picture file at map "url", or the add cell when it is null.
 */
public class HotTalkEditGridViewAdapter extends BaseAdapter {

	private final Context context;
	private List<PicEntity> list;

	public HotTalkEditGridViewAdapter(Context context, List<PicEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<PicEntity> list) {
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
		// A new cell each time, so a picture still loading can't land in a reused add cell.
		ImageView iv = new ImageView(context);
		// 80 dp converted to pixels: density 2.0 gives 160 and 1.5 gives 120, and the cast
		// truncates any fraction.
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Object url = list.get(position).map.get("url");
		if (url == null) {
			iv.setImageResource(R.drawable.button_add);
		} else {
			BaseApplication.mInstance.display("file://" + url, iv);
		}
		return iv;
	}
}
