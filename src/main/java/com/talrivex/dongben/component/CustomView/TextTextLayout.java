/*
 * Compound row view that inflates custom_text_text_item into itself and shows two caller-supplied
 * strings in its two TextViews through setContent.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;

/**
 * 左边和右边都是TextView的套件视图
 */
public class TextTextLayout extends RelativeLayout {

    //相关变量
    private LayoutInflater inflater                     = null;
    private TextView tvLeftText                         = null;
    private TextView tvTitle                            = null;

    public TextTextLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Passing this view as the root attaches the inflated children to it, which is why the
        // findViewById lookups below can find them.
        inflater.inflate(R.layout.custom_text_text_item, TextTextLayout.this);
        tvLeftText = (TextView) findViewById(R.id.tv_left_text);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 初始化数据
     * @param strLeftText
     * @param strTitle
     */
    public void setContent(String strLeftText, String strTitle){
        // Each call replaces both texts at once.
        tvLeftText.setText(strLeftText);
        tvTitle.setText(strTitle);
    }
}
