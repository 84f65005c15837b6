/*
 * Converts a Bitmap to Base64 text and back, using the DEFAULT flags of android.util.Base64 in
 * both directions. Encoding compresses at quality 100 into memory, with JPEG as the default
 * format, and returns null for a null bitmap or an IOException. Both directions print the Base64
 * string to standard output.
 */
package com.talrivex.dongben.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

	public static String bitmapToBase64(Bitmap bitmap,
			Bitmap.CompressFormat compressFormat) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Quality 100 is the highest setting; PNG, being lossless, ignores it.
				bitmap.compress(compressFormat, 100, baos);

				baos.flush();
				baos.close();

				result = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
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

	public static Bitmap base64ToBitmap(String base64Data) {
		System.out.println(base64Data);
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// decodeByteArray returns null when the bytes do not form a decodable image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}
}
