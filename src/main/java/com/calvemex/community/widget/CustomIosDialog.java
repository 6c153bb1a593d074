/*
 * Wraps AlertDialog.Builder so callers build a dialog with a title, a message and one positive
 * button through chained calls, then take the result from create.
 */
package com.calvemex.community.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** 提示框：标题、内容和一个确定按钮 */
public class CustomIosDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		/**
		 * The message is a string resource id, while the title is plain text.
		 */
		public Builder setMessage(int message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Dialog create() {
			return builder.create();
		}
	}
}
