package com.talrivex.dongben.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur of the given radius, run twice across and twice down.
 */
public class FastBlur {

	/**
	 * canReuse lets the blur write into bitmap itself when it is mutable; else a copy is blurred.
	 */
	public static Bitmap doBlur(Bitmap bitmap, int radius, boolean canReuse) {
		Bitmap result = canReuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		result.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2 && radius > 0; pass++) {
			blur(pixels, h, w, w, 1, radius);
			blur(pixels, w, h, 1, w, radius);
		}
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with the radius pixels on each side of it along its line (fewer at the
	 * ends). Line l starts at l * lineStride; its pixels lie pixelStride apart.
	 */
	private static void blur(int[] pixels, int lines, int length, int lineStride, int pixelStride, int radius) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStride + i * pixelStride];
			}
			int[] sum = new int[4];
			for (int i = -radius; i < length; i++) {
				if (i + radius < length) {
					add(sum, line[i + radius], 1);
				}
				if (i - radius - 1 >= 0) {
					add(sum, line[i - radius - 1], -1);
				}
				if (i >= 0) {
					int n = Math.min(length - 1, i + radius) - Math.max(0, i - radius) + 1;
					pixels[l * lineStride + i * pixelStride] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
				}
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		sum[0] += sign * (pixel >>> 24);
		sum[1] += sign * ((pixel >> 16) & 0xff);
		sum[2] += sign * ((pixel >> 8) & 0xff);
		sum[3] += sign * (pixel & 0xff);
	}
}
