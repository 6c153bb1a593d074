/*
 * A WebView subclass with no behaviour of its own beyond the layout-inflation constructor.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** 网页视图（布局中使用） */
public class ProgressWebView extends WebView {
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
