package com.calvemex.community.utils.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file scaled down for upload.
 */
public class BitmapUtil {

	/** The picture at path, sampled down so neither side is much above 800 px; null if unreadable. */
	public static Bitmap getimage(String path) {
		return decode(path, 800);
	}

	static Bitmap decode(String path, int max) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = 1;
		while (opts.outWidth / (size * 2) >= max || opts.outHeight / (size * 2) >= max) {
			size *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = size;
		return BitmapFactory.decodeFile(path, opts);
	}
}
