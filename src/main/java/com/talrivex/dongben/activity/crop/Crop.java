package com.talrivex.dongben.activity.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.talrivex.dongben.constant.Constants;

/**
 * 图片裁剪: starts CropImageActivity on a picture and says where the cropped picture goes. The
 * result comes back to the activity under Constants.REQUEST_CODE_RESULT_IMAGE; getOutput reads the
 * cropped picture's Uri from it.
 */
public class Crop {
	static final String EXTRA_SQUARE = "crop_square";
	static final String EXTRA_MAX_WIDTH = "crop_max_width";
	static final String EXTRA_MAX_HEIGHT = "crop_max_height";

	private Intent cropIntent = new Intent();

	public Crop(Uri source) {
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public Crop asSquare() {
		cropIntent.putExtra(EXTRA_SQUARE, true);
		return this;
	}

	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_WIDTH, width);
		cropIntent.putExtra(EXTRA_MAX_HEIGHT, height);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, Constants.REQUEST_CODE_RESULT_IMAGE);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
