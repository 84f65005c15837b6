package com.talrivex.dongben.chat.loadimage;

import android.content.Context;

/**
 * The chat module's name for loadimage.ImageLoader.
 */
public class ImageLoaders extends com.talrivex.dongben.loadimage.ImageLoader {

	public ImageLoaders(Context context) {
		super(context);
	}
}
