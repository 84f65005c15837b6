/*
 * Lets the user pick a gallery image or take a photo, crops it, and shows it in an ImageView while
 * keeping a Base64 copy for upload. showDialog launches the picker or camera with request codes
 * from Constants, and the results return to the hosting activity. startPhotoZoom then runs Crop on
 * the chosen image. getImageToView reads the crop output from the result Intent, so it only works
 * after a crop started by startPhotoZoom has returned.
 */
package com.talrivex.dongben.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.crop.Crop;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.CaptureDialog;
import com.talrivex.dongben.preferences.Base64Util;
import com.talrivex.dongben.preferences.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadUtil {
	/**
	 * Fallback camera output name, used when no capture path is set; each such capture overwrites
	 * the same file.
	 */
	private static String fileName = "faceImage.jpg";
	private FragmentActivity context;
	private ImageView image_icon;
	private boolean isUseRound = true;
	/**
	 * Stays "" until getImageToView decodes a bitmap, and keeps the old value when a later attempt
	 * fails.
	 */
	private String photoBase64 = "";
	
	private String mCaptureImagePath = "";
	private String mCaptureImageName = "";
	
	public UploadUtil(FragmentActivity context) {
		this.context = context;
	}
	public UploadUtil(FragmentActivity context ,ImageView image_icon) {
		this.context = context;
		this.image_icon = image_icon;
	}
	
	public void setCaptureImagePath(String imgPath){
		this.mCaptureImagePath = imgPath;
	}
	public String getCaptureImageName(){
		return mCaptureImageName;
	}
	
	public void setRoundImgUseful(boolean isUseRound){
		this.isUseRound =isUseRound;
	}
	
	public void showDialog() {

		CaptureDialog dialog = new CaptureDialog(context, R.style.progress_dialog,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_local_image:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							// Below API 19 the generic content picker is used; from 19 on,
							// ACTION_PICK selects directly from the gallery.
							if (Build.VERSION.SDK_INT < 19) {
								intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							} else {
								intentFromGallery.setAction(Intent.ACTION_PICK);
							}
							context.startActivityForResult(intentFromGallery, Constants.REQUEST_CODE_GET_LOCAL_IMAGE);
							break;
						case R.id.tv_capture_image:
							Intent intentFromGapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (SDCardUtil.hasSDcard()) {
								File fileImg = null;
								// With a capture path set, each photo gets a millisecond timestamp
								// name, so captures don't overwrite each other and
								// getCaptureImageName returns the latest one; otherwise the name
								// is left as it was.
								if (!mCaptureImagePath.equals("")) {
									mCaptureImageName = System.currentTimeMillis()+".jpg";
									fileImg = new File(mCaptureImagePath, mCaptureImageName);
								}
								else{
									fileImg = new File(Environment.getExternalStorageDirectory(), fileName);
								}
								intentFromGapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg));
								context.startActivityForResult(intentFromGapture, Constants.REQUEST_CODE_IMAGE_CAPTURE);
							} else {
								// The camera writes to external storage, so capture is refused
								// with a toast when no storage is mounted.
								Toast.makeText(context, "内存卡被拔出：头像图片等功能将暂时不可用！", Toast.LENGTH_SHORT).show();
							}
							break;
						
						default:
							break;
						}
					}
				});
		dialog.show();
	}
	
	public void startPhotoZoom(Uri uri) {
		// Every crop writes to the same "cropped" file in the cache directory, replacing the
		// previous result; output is square and at most 512×512.
		Uri outputUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
		new Crop(uri).output(outputUri).asSquare().withMaxSize(512,512).start(context);
	}

	/**
	 * Returns false when Crop gives no output URI, the file can't be opened, or decoding fails.
	 * This method draws into image_icon, so it needs the two-argument constructor.
	 */
	public boolean getImageToView(Intent data) {
		boolean isSuccess = false;
		try {
			final Uri resultUri = Crop.getOutput(data);
			if (resultUri != null) {
				Bitmap bitmap = null;
				InputStream imageStream = context.getContentResolver().openInputStream(resultUri);
				if (imageStream != null) {
					bitmap = BitmapFactory.decodeStream(imageStream);
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					isSuccess = true;
					// The Base64 copy is taken before rounding, so the uploaded image stays square
					// while only the displayed one is circular.
					photoBase64 = Base64Util.bitmapToBase64(bitmap);
					if(isUseRound){
						bitmap = BitmapUtil.toRoundBitmap(bitmap);
					}
					image_icon.setImageBitmap(bitmap);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public String getPhotoBase64() {
		return photoBase64;
	}
}
