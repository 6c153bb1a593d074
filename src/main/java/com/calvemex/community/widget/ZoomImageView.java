/*
 * An ImageView that shows a bitmap through setImage and reports taps through the one-method
 * OneClickListener.
 */
package com.calvemex.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** 大图：显示图片，单击时通知监听者 */
public class ZoomImageView extends ImageView {

	public interface OneClickListener {
		void oneClick();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setOneClickListener(final OneClickListener listener) {
		// Passing null clears the click listener, so no callback runs on later taps.
		setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.oneClick();
			}
		});
	}
}
