/*
 * List view that moves a header view and itself upward together under the finger, hiding the
 * header or showing it again, and lets the normal list scrolling take over at either bound. The
 * header must be given through setStickyView before layout, because onLayout and scrollByDeltaY
 * use it. The first layout with a measured header records the original tops and collapses the
 * header. Drags then go through scrollByDeltaY, and lifting the finger starts a worker thread that
 * posts fixed steps toward the nearer state, with mHeaderTop and mContentTop holding the offsets
 * between calls.
 */
package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class XStickyListView extends XListView {
    public static final int STATUS_EXPANDED         = 1;        //展开状态
    public static final int STATUS_COLLAPSED        = 2;        //折叠状态

    private View mHeader;                                       //HeaderView
    private View mContent;                                      //内容视图
    private int mOriginalHeaderTop;                             //HeaderView原始Top
    private int mOriginalContentTop;                            //原始视图Top
    private int mHeaderHeight;                                  //HeaderView 高度
    private int mStatus     = STATUS_EXPANDED;                 //状态
    private int mHeaderTop;                                     //HeaderView当前Top
    private int mContentTop;                                    //当前视图Top
    private int mLastY      = 0;                               //上次Y值
    /**
     * Only turns true once initData reads a header height above zero; until then every layout and
     * scroll calls initData again.
     */
    private boolean mInitDataSucceed            = false;        //数据初始化成功？
    public XStickyListView(Context context) {
        super(context);
        if (mHeaderView != null)
            mHeaderView.setBackgroundColor(Color.WHITE);
    }

    public XStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mHeaderView != null)
            mHeaderView.setBackgroundColor(Color.WHITE);
    }

    public XStickyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mHeaderView != null)
            mHeaderView.setBackgroundColor(Color.WHITE);
    }

    /**
     * 设置需要吸附在顶部状态的View
     * @param headerView
     */
    public void setStickyView(View headerView){
        mHeader = headerView;
        // The view that moves with the header is always this list.
        mContent = XStickyListView.this;
    }

    /**
     * 复位
     */
    private void initData(){
        mHeaderHeight = mHeader.getMeasuredHeight();
        mHeaderTop = mOriginalHeaderTop = mHeader.getTop();
        // The tops read here become the fixed originals for all later clamping, whatever position
        // the views have at this moment.
        mContentTop = mOriginalContentTop = mContent.getTop();
        if (mHeaderHeight > 0){
            mInitDataSucceed = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int scrollOrientation = 0;          //1-自己处理;0-交给mListView处理
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastY = y;          //记录
                // Consuming DOWN here, without super, makes this view receive the MOVE events that
                // follow.
                scrollOrientation = 1;      //自己处理
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mLastY = 0;                  //重置
                scrollOrientation = 0;              //停止
                //边界处理
                if (getFirstVisiblePosition() == 0){  //第一项
                    int destTop;
                    // Picks the nearer state: for a 100 px header, a top of -70 is past half, so
                    // it collapses to -100; a top of -30 expands back.
                    if (Math.abs(mHeaderTop) > mHeaderHeight * 0.5){
                        destTop = -mHeaderHeight;
                        mStatus = STATUS_COLLAPSED;
                    } else {
                        destTop = mOriginalHeaderTop;
                        mStatus = STATUS_EXPANDED;
                    }
                    smoothScrollByDeltaY(destTop, 500);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE:{
                float deltaY = y - mLastY;     //触摸滑动的距离:正数->向下滑动;负数->向上滑动
                //如果当前不是第一项且向下滑动，即：需要mListView自己处理
                if(getFirstVisiblePosition() != 0 && deltaY > 0){
                    scrollOrientation = 0;                         //mListView 需要处理
                    mLastY = y;
                } else{
                    // Result 1 means the header moved between its bounds and the event is
                    // consumed; 0 means a bound was hit and super scrolls the list.
                    scrollOrientation = scrollByDeltaY(deltaY);    //View自己处理
                    mLastY = y;
                }
            }
            break;
        }
        if (scrollOrientation == 0)         //mListView处理
            return super.onTouchEvent(event);
        else                                //自己处理
            return true;
    }

    /**
     * 滚动指定的deltaY值
     * @param deltaY 滚动距离
     * @return 1->位于中间状态，自己处理；0->已到边界
     */
    private int scrollByDeltaY(float deltaY){
        int scrollOrientation = 0;              //是否滚动
        int tempHeaderTop, tempHeaderBottom;
        int tempContentTop, tempContentBottom;
        if (!mInitDataSucceed)                 //数据没有初始化
            initData();
        // Either view hitting its collapsed limit clamps both. E.g. with original tops 0 and 100
        // and a height of 100, a header at -50 with a delta of -60 reaches -110, so the header is
        // pinned at -100..0 and the list top at 0.
        if (mContentTop + deltaY <= mOriginalContentTop - mHeaderHeight
            || mHeaderTop + deltaY <= -mHeaderHeight){   //已经是折叠状态
            tempHeaderTop = mOriginalHeaderTop - mHeaderHeight;
            tempContentTop = mOriginalContentTop - mHeaderHeight;
            tempHeaderBottom = mOriginalHeaderTop;
            // Only the top moves; the bottom stays, so the list stretches upward rather than
            // leaving space below.
            tempContentBottom = mContent.getBottom();
            mStatus = STATUS_COLLAPSED;
        } else if (mContentTop + deltaY >= mOriginalContentTop
                || mHeaderTop + deltaY >= mOriginalHeaderTop){   //已经是展开状态
            tempHeaderTop = mOriginalHeaderTop;
            tempContentTop = mOriginalContentTop;
            tempHeaderBottom = mOriginalHeaderTop + mHeaderHeight;
            tempContentBottom = mContent.getBottom();
            mStatus = STATUS_EXPANDED;
        } else {                               //位于中间状态，没有到边界时才能 滑动,需要自己处理，不需要mListView处理
            // Casting truncates toward zero, so a -6.25 px animation step from a top of 0 moves
            // the views by only -6.
            tempHeaderTop = (int) (mHeaderTop + deltaY);
            tempContentTop = (int) (mContentTop + deltaY);
            tempHeaderBottom = (int) (mHeaderTop + mHeaderHeight + deltaY);
            tempContentBottom = mContent.getBottom();
            mStatus = STATUS_EXPANDED;
            scrollOrientation = 1;    //需要自己控制
        }
        mHeaderTop = tempHeaderTop;
        mContentTop = tempContentTop;
        // Moving the views with layout skips a layout pass; onLayout puts these offsets back if
        // the parent lays out again.
        mHeader.layout(mHeader.getLeft(), tempHeaderTop, mHeader.getRight(), tempHeaderBottom);
        mContent.layout(mContent.getLeft(), tempContentTop, mContent.getRight(), tempContentBottom);
        return scrollOrientation;
    }

    /**
     * 指定时间内运动一段距离
     * @param destTop
     * @param duration
     */
    private void smoothScrollByDeltaY(final int destTop, long duration){
        // Uses 30 steps per second plus one: 500 ms means 16 steps, so 100 px becomes 6.25 px
        // steps. The steps are posted to the UI thread, where layout must happen, and the worker
        // thread only paces them evenly across the duration. scrollByDeltaY's clamp halts the
        // motion at the bounds.
        final int position = destTop - mHeaderTop;
        final int frameCount = (int) (30.f * (duration / 1000.f)) + 1;
        final float partation = (float) position / frameCount;
        final long frameDelay = duration / frameCount;
        Thread thread = new Thread("Thread#smoothScrollByDeltaY"){
            @Override
            public void run() {
                for (int i = 0; i < frameCount; i++){
                    final int frame = i;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Every frame but the last moves by the fixed partation, and the last
                            // moves by whatever remains to destTop. E.g. with start 0, dest -100
                            // and 16 frames of -6.25, each step truncates to -6, leaving the
                            // header at -90 after 15 frames. The final frame therefore passes -10
                            // and lands on the collapsed bound.
                            scrollByDeltaY(frame == frameCount - 1 ? destTop - mHeaderTop : partation);
                        }
                    });
                    try {
                        sleep(frameDelay);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mInitDataSucceed) {
            initData();
            //设置成折叠状态;如果用户不想要隐藏，则采用scrollByDeltaY(0)
            mStatus = STATUS_COLLAPSED;
            if(mHeader != null)
                scrollByDeltaY(-mHeaderHeight);
        }
        // When the stored list top differs from the top the parent gives, the saved offsets are
        // laid out again so the collapse survives; otherwise the list lays out normally.
        if (mContentTop != t) {
            //指定
            mHeader.layout(mHeader.getLeft(), mHeaderTop, mHeader.getRight(), mHeaderTop + mHeaderHeight);
            mContent.layout(l, mContentTop, r, b);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public void setHeaderBackGround(int color) {
        if (mHeaderView != null)
            mHeaderView.setBackgroundColor(color);
    }
}
