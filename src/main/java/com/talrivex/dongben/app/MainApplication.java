package com.talrivex.dongben.app;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrivex.dongben.application.ApplicationData;
import com.talrivex.dongben.entity.Member;

import java.util.List;

/**
 * The registered application. It extends the older program's ApplicationData, so both instance
 * fields are set. Holds the last location (filled by the location updates), the card counters, the
 * image loader configuration and the members picked for import.
 */
public class MainApplication extends ApplicationData {

	public static MainApplication instance = null;

	public static String mLongitude = "";
	public static String mLatitude = "";
	public static String mLocAddress = "";

	public static int mAcceptCardCount = 0;
	public static int mSendCardCount = 0;

	public ImageLoaderConfiguration mImageLoaderConfig = null;

	public List<Member> mImportMemList = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mImageLoaderConfig = ImageLoaderConfiguration.createDefault(this);
	}
}
