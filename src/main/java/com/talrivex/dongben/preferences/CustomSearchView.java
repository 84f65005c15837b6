package com.talrivex.dongben.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;

/**
 * The search box under its older name: the same view as CustomSpeechSearchView.
 */
public class CustomSearchView extends CustomSpeechSearchView {

	public interface ICustomSearchListener extends CustomSpeechSearchView.ICustomSearchListener {
	}

	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
