/*
 * Converts between Bitmap objects and Base64 text. Bitmaps are compressed, as JPEG by default, and
 * the bytes are encoded; strings are decoded and parsed back into a bitmap.
 */
package com.talrivex.dongben.preferences;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

	/**
	 * bitmap转为base64
	 */
	public static String bitmapToBase64(Bitmap bitmap,
			Bitmap.CompressFormat format) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap skips all work, and the method returns null.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Quality 100 is the highest setting; PNG ignores it because it is lossless.
				bitmap.compress(format, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				// DEFAULT mode inserts line breaks into long output, and the decode below accepts
				// them.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
				System.out.println(result);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		return bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * base64转为bitmap
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		System.out.println(base64Data);
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// Returns null when the decoded bytes are not a supported image format.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}
}
