/*
 * Fills a delivery-record list and reuses rows. Each row gets the title, delivery date and time
 * window, creation time and a status label mapped from the numeric status. Completed, uncommented
 * deliveries show an evaluate button. It starts GroupPSEvaluateActivity for a result with request
 * code 2, passing the delivery id, row position and type, so the context must be an Activity.
 */
package com.calvemex.community.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.community.R;
import com.calvemex.community.activity.GroupPSEvaluateActivity;
import com.calvemex.community.entity.PeiSongEntity;
import com.calvemex.community.utils.LoadingWaitUtil;

import java.util.List;

/** 配送记录：商品名、送达日期和时段、下单时间、配送状态 */
public class MyPsRecordItemAdapter extends BaseAdapter {
	/**
	 * Indexed by distribution status 1 to 4. Index 0 is never read, because out-of-range values
	 * are mapped to 1 first.
	 */
	private static final String[] STATES = { "未配送", "未配送", "配送中", "配送完成", "配送取消" };
	private Context context;
	private List<PeiSongEntity> list;
	/**
	 * Handed to the evaluate screen unchanged.
	 */
	private int type;

	public MyPsRecordItemAdapter(Context context, List<PeiSongEntity> list, LoadingWaitUtil lodUtil, int position, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public void refreshList(List<PeiSongEntity> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ps_record_item, parent, false);
		}
		final PeiSongEntity entity = list.get(position);
		// Status 2 shows 配送中 and 3 shows 配送完成, while 0, 5 or -1 all fall back to index 1 and show
		// 未配送. The send line for date d with times s and e reads "送达：d s-e".
		int state = entity.getDistributionStatus();
		((TextView) convertView.findViewById(R.id.ps_title)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.ps_send)).setText("送达：" + entity.getSendDate()
				+ " " + entity.getSendStartTime() + "-" + entity.getSendEndTime());
		((TextView) convertView.findViewById(R.id.ps_time)).setText(entity.getCreateTime());
		((TextView) convertView.findViewById(R.id.ps_state)).setText(
				"配送状态:" + STATES[state >= 1 && state <= 4 ? state : 1]);
		// 配送完成且未评价的可以评价，结果(请求码2)带回position
		View evaluate = convertView.findViewById(R.id.ps_evaluate);
		// Only status 3 with isComment 0 shows the button; status 3 with isComment 1 hides it.
		evaluate.setVisibility(state == 3 && entity.getIsComment() == 0 ? View.VISIBLE : View.GONE);
		evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupPSEvaluateActivity.class);
				intent.putExtra("distributionId", entity.getDistributionId());
				intent.putExtra("position", position);
				intent.putExtra("type", type);
				((Activity) context).startActivityForResult(intent, 2);
			}
		});
		return convertView;
	}
}
