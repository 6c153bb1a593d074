package com.calvemex.community.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Base64 text of pictures and files for uploads (one line, no wrapping).
 */
public class Base64Util {

	/** The bitmap as JPEG in Base64; "" for no bitmap. */
	public static String converBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The file's bytes in Base64; "" when it can't be read. */
	public static String encodeBase64File(String path) {
		try {
			File file = new File(path);
			byte[] buffer = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < buffer.length) {
					int n = in.read(buffer, read, buffer.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			return Base64.encodeToString(buffer, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
