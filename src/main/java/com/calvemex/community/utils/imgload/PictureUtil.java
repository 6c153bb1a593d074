package com.calvemex.community.utils.imgload;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Small previews of picture files, their Base64 text, saving bitmaps.
 */
public class PictureUtil {

	/** The picture at path, sampled down to about 480 px for previews; null if unreadable. */
	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtil.decode(path, 480);
	}

	/** The bitmap as JPEG in Base64; "" for no bitmap. */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Writes the bitmap as JPEG to path (nothing for a null bitmap or path). */
	public static void save(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
