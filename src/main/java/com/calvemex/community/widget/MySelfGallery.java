/*
 * Shows one image at a time and advances every DELAY milliseconds through a Runnable that reposts
 * itself, while the selection listener keeps a row of dots and a name label in step. refresh
 * rebuilds the dots and restarts the loop at position zero, Pause stops it, and the dot row and
 * label are filled only if set before refresh.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告牌：一次显示一张图，每5秒翻到下一张；下方的圆点和名称跟随当前图片。
 */
@SuppressWarnings("deprecation")
public class MySelfGallery extends Gallery {
	private static final long DELAY = 5000;
	private LinearLayout pointViews;
	private TextView galleryName;
	private List<String> names = new ArrayList<String>();
	private int count;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (count > 1) {
				// With count 3 at position 2, (2 + 1) % 3 gives 0, so it wraps to the first image;
				// with one image or none the selection stays.
				setSelection((getSelectedItemPosition() + 1) % count);
			}
			postDelayed(this, DELAY);
		}
	};

	public MySelfGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setPointViews(LinearLayout pointViews) {
		this.pointViews = pointViews;
	}

	public void setGalleryName(TextView galleryName) {
		this.galleryName = galleryName;
	}

	/** 图片数量或名称变化后调用：重建圆点，从第一张开始轮播 */
	public void refresh(int count, List<String> names) {
		this.count = count;
		this.names = names;
		if (pointViews != null) {
			pointViews.removeAllViews();
			// Dots are 6dp square with half that as margin on each side; at density 2 that is 12
			// pixels with 6 on each side.
			int size = (int) (6 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, 0, size / 2, 0);
				pointViews.addView(dot, lp);
			}
		}
		if (count > 0) {
			setSelection(0);
		}
		select(0);
		// Removes any pending step first so repeated refreshes never run two timers at once.
		Pause();
		postDelayed(next, DELAY);
	}

	/** 停止轮播 */
	public void Pause() {
		removeCallbacks(next);
	}

	private void select(int position) {
		if (pointViews != null) {
			for (int i = 0; i < pointViews.getChildCount(); i++) {
				pointViews.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
			}
		}
		if (galleryName != null) {
			galleryName.setText(position < names.size() ? names.get(position) : "");
		}
	}
}
