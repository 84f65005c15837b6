package com.talrivex.dongben.util;

import android.content.Context;

/**
 * library.dialog.CustomProgressDialog as the older screens build it: a theme and no listener.
 */
public class CustomProgressDialog extends com.talrivex.dongben.library.dialog.CustomProgressDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme, null);
	}
}
