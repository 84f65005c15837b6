/*
 * Calls View.postOnAnimation, marked for API level 16, so the runnable r runs on the next
 * animation frame of the view.
 */
package com.talrivex.dongben.hichat.huanxin.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
