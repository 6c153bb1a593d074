/*
 * An EditText subclass with no added behaviour; it only offers the layout-inflation constructor.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 输入框（布局中使用） */
public class ClearableEditText extends EditText {
	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
