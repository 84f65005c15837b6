/*
 * Contract for a view whose displayed Bitmap can be read back and replaced.
 */
package com.talrivex.dongben.component.CustomView;

import android.graphics.Bitmap;

public interface ICacheView {

	public abstract Bitmap getBitmap();

	public abstract void setBitmap(Bitmap bitmap);

}
