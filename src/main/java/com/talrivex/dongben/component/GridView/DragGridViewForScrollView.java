/*
 * Drag-and-drop grid meant to sit inside a ScrollView. It measures itself to its full content
 * height, and while a drag is under way it stops enclosing ScrollView and ViewPager ancestors from
 * taking over the touch. Its autoScroll scrolls the nearest ScrollView ancestor when the finger
 * nears that ancestor's top or bottom edge. When no ScrollView encloses the grid, autoScroll falls
 * back to the inherited behaviour.
 */
package com.talrivex.dongben.component.GridView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.talrivex.dongben.preferences.DensityUtil;

/**
 * 用法：
 *  和DragGridView使用一样，可放在ScrollView中
 */
public class DragGridViewForScrollView extends DragGridView{

    /**
     * Height in pixels of the band at the ScrollView's top or bottom edge where a dragged item
     * starts scrolling; init sets it once from DensityUtil.dip2px(context, 80).
     */
    private int minScrollDistance = 0;

    public DragGridViewForScrollView(Context context) {
        super(context);
        init(context);
    }

    public DragGridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridViewForScrollView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        minScrollDistance = DensityUtil.dip2px(context, 80);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the MeasureSpec mode bits,
        // so AT_MOST with it lets every row be measured instead of the grid scrolling inside
        // itself.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //拖动时禁止外层ViewPager/ScrollView拦截触摸事件
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof ViewPager
                    || p instanceof ScrollView) {
                // Every matching ancestor up the chain gets the current isDrag flag, so
                // interception is blocked during a drag and allowed again once the drag ends.
                p.requestDisallowInterceptTouchEvent(isDrag);
            }
            p = p.getParent();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void autoScroll() {
        ScrollView pView = null;
        boolean hvpView = false;
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof ScrollView) {
                hvpView = true;
                break;
            }
            p = p.getParent();
        }
        if(!hvpView || !(p instanceof ScrollView)){
            super.autoScroll();
            return;
        }
        pView = (ScrollView)p;
        float scrllY = pView.getScrollY();
        float offsetY = getY();
        // Finger position inside the visible ScrollView area, e.g. moveY 850 plus grid offset 300
        // minus scroll 200 gives 950; in a 1000 px ScrollView moveHeight is then 50, which falls
        // inside the edge band.
        int finalY = (int) (moveY + offsetY - scrllY);

        int moveHeight = pView.getHeight() - finalY;
        int velocityY;
        int padding = 20;
        if (moveHeight < minScrollDistance && scrllY <= offsetY + getHeight() - pView.getHeight()) {
            velocityY = padding;
            // Reposting mScrollRunnable every 25 ms keeps the scroll going while the finger stays
            // in the band; the else branch removes it to stop.
            mHandler.postDelayed(mScrollRunnable, 25);

        } else if (finalY < minScrollDistance
                && (offsetY <= scrllY )) {
            velocityY = -padding;
            mHandler.postDelayed(mScrollRunnable, 25);
        } else {
            velocityY = 0;
            mHandler.removeCallbacks(mScrollRunnable);
        }

        pView.smoothScrollBy(0, velocityY);
    }

}
