package com.talrivex.dongben.preferences;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Scaling and rounding of pictures.
 */
public class BitmapUtil {

	/**
	 * Decodes a resource picture shrunk by a power of two to no more than about width x height;
	 * null when it can't be decoded.
	 */
	public static Bitmap comp(Resources res, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The picture scaled to fill width x height, its middle kept where the shapes differ.
	 */
	public static Bitmap getNewBitmap(Bitmap bitmap, int width, int height) {
		return draw(bitmap, width, height, 0, false);
	}

	/**
	 * The middle square of the picture cut to a circle.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return toRoundBitmap(bitmap, false);
	}

	/**
	 * The middle square of the picture cut to a circle; isMengBlackTrans lays a see-through black
	 * over it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, boolean isMengBlackTrans) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return draw(bitmap, size, size, size / 2f, isMengBlackTrans);
	}

	/**
	 * The picture scaled to fill width x height with corners rounded by roundPx.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int width, int height, int roundPx) {
		return draw(bitmap, width, height, roundPx, false);
	}

	private static Bitmap draw(Bitmap bitmap, int width, int height, float roundPx, boolean isMengBlackTrans) {
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int srcWidth = Math.round(width / scale);
		int srcHeight = Math.round(height / scale);
		int left = (bitmap.getWidth() - srcWidth) / 2;
		int top = (bitmap.getHeight() - srcHeight) / 2;
		Rect src = new Rect(left, top, left + srcWidth, top + srcHeight);
		RectF dst = new RectF(0, 0, width, height);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (roundPx > 0) {
			canvas.drawRoundRect(dst, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(bitmap, src, dst, paint);
		if (isMengBlackTrans) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			paint.setColor(0x80000000);
			canvas.drawRect(dst, paint);
		}
		return output;
	}
}
