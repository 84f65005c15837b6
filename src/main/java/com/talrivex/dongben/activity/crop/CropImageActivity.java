/*
 * Does the whole crop in onCreate. crop() decodes the source Uri, cuts a centred square when
 * EXTRA_SQUARE is set and scales the result down to fit the maximum size, and the bitmap stays in
 * mCropped for onClick. Any failure yields null, which shows a toast and finishes with no result
 * set. Only the OK button followed by a successful write sets RESULT_OK with the output Uri.
 * Cancel, a failed save or the back key leave the caller with the default canceled result.
 */
package com.talrivex.dongben.activity.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that Crop starts: shows the picture cut to its centred square (when asked) and
 * scaled into the largest size; "确定" writes it as JPEG to the output file Uri and returns that Uri,
 * "取消" returns nothing.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private Bitmap mCropped = null;
	private Button btnOk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCropped = crop(getIntent());
		// The result is null when decoding fails or when any exception is thrown inside crop().
		if (mCropped == null) {
			Toast.makeText(this, "无效的图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(mCropped);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button btnCancel = new Button(this);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(this);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(this);
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	private Bitmap crop(Intent intent) {
		try {
			InputStream in = getContentResolver().openInputStream(intent.getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			if (source == null) {
				return null;
			}
			int width = source.getWidth();
			int height = source.getHeight();
			if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
				// For example, an 800x600 picture becomes a 600x600 square.
				width = height = Math.min(width, height);
			}
			// The offsets split the leftover evenly. For 800x600 cut to 600, the crop starts 100
			// px from the left and 0 px from the top; without the square option both offsets are
			// 0.
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			// A missing maximum defaults to the current size, giving a ratio of 1, and the outer
			// min caps the scale at 1 so pictures are never enlarged. For example, a 600 square
			// with a 300x300 maximum gives 0.5 and ends up 300x300.
			float scale = Math.min(1f, Math.min(
					(float) intent.getIntExtra(Crop.EXTRA_MAX_WIDTH, width) / width,
					(float) intent.getIntExtra(Crop.EXTRA_MAX_HEIGHT, height) / height));
			// Math.max keeps each side at least 1 px when the scale is tiny.
			return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try {
				// The output Uri's path is opened as a file, so it must be a file Uri whose path
				// is writable. Otherwise the exception goes to the catch below, which shows a
				// toast.
				OutputStream out = new FileOutputStream(output.getPath());
				try {
					mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		}
		// The activity finishes in every case, including cancel and a failed save.
		finish();
	}
}
