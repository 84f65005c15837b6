package com.talrivex.dongben.activity.voice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files that ship with the app.
 */
public class FucUtil {

	/** The whole asset as text in the encoding; "" when it can't be read. */
	public static String readFile(Context context, String assetName, String encoding) {
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString(encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
