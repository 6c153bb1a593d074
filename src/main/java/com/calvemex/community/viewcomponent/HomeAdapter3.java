/*
 * Menu grid whose cells are all built by the static gridCell, which HouseLeaseAdapter also calls,
 * so a change there alters both grids. getView only picks the entity and passes on the context and
 * width. refreshAdapter swaps the list, and a null list counts as empty.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.entity.CommonEntity;

import java.util.List;

/** 菜单宫格：名称 + 以imgUrl为名的drawable，格子高为屏宽的四分之一 */
public class HomeAdapter3 extends BaseAdapter {
	private Context context;
	private List<CommonEntity> list;
	private int width;

	public HomeAdapter3(Context context, List<CommonEntity> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
	}

	public void refreshAdapter(List<CommonEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView is never reached with one.
		return list == null ? 0 : list.size();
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
		return gridCell(context, convertView, list.get(position), width);
	}

	/** 宫格单元，HouseLeaseAdapter 共用 */
	static View gridCell(Context context, View convertView, CommonEntity entity, int width) {
		if (convertView == null) {
			// Inflated with no parent, so the root's layout attributes are not applied; the params
			// are set by hand. The cell height is width / 4, so 720 gives 180.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_icon_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, width / 4));
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.gridIcon);
		TextView name = (TextView) convertView.findViewById(R.id.gridName);
		int res = context.getResources().getIdentifier(entity.getImgUrl(), "drawable",
				context.getPackageName());
		// getIdentifier returns 0 for an unknown name, and the launcher icon is shown then.
		icon.setImageResource(res != 0 ? res : R.drawable.ic_launcher);
		name.setText(entity.getName());
		return convertView;
	}
}
