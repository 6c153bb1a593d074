/*
 * A plain platform Dialog built from the given context, with no content of its own.
 */
package com.calvemex.community.viewcomponent;

import android.app.Dialog;
import android.content.Context;

/** 黄页弹窗（黄页界面只声明了该类型） */
public class YellowPageDialog extends Dialog {
	public YellowPageDialog(Context context) {
		super(context);
	}
}
