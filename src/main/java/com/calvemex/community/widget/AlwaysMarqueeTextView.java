/*
 * A TextView that always reports itself focused, so its marquee keeps scrolling even while another
 * view holds focus.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 不需要焦点也一直滚动的TextView（布局中设置ellipsize="marquee"） */
public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
