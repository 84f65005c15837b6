/*
 * Dimming overlay that fills its area with translucent black, lightens a window over one
 * highlighted view and places a tips image beside that window. Callers set the highlighted view
 * and tips info before the next draw. onDraw converts the highlighted view's window position into
 * overlay coordinates, adds or moves the tips view as a child, and composites the mask through an
 * offscreen bitmap. A touch inside the window hides the whole overlay and is left unconsumed.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MengbanView extends RelativeLayout
{
	private Context mContext = null;
	
	private Paint mPaint = null;
	private Bitmap mBackBitmap = null;
	private RectF mRectSrc = null;
	private View mHighLightView = null;
	private Xfermode mXmode = null;
	private View mTipsView = null;
	private int dx = 0;
	private int dy = 0;
	private int width = 0;
	private int height = 0;
	private int resId = 0;
	
	private boolean mIsHighLight = true;
	
	private Canvas cvs = null;
	
	public MengbanView(Context context)
	{
		super(context);
		init(context);
	}
	
	public MengbanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public MengbanView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		setWillNotDraw(false);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.argb(160, 0, 0, 0));
		mXmode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		mRectSrc = new RectF();
	}
	
	public void setHighLightView(View view)
	{
		this.mHighLightView = view;
	}
	
	public void setHighLight(boolean isHighLight)
	{
		mIsHighLight = isHighLight;
	}
	
	public int getResId() {
		return resId;
	}

	public void setTipsViewInfo(int resId, int width, int height, int dx, int dy)
	{
		this.dx = dx;
		this.dy = dy;
		this.width = width;
		this.height = height;
		this.resId = resId;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(cvs == null || mBackBitmap.getWidth() != getWidth() || mBackBitmap.getHeight() != getHeight())
		{
			// The backing bitmap is sized from the first draw and rebuilt when the view size changes.
			mBackBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			cvs = new Canvas(mBackBitmap);
		}
		
		// Clearing before the fill erases the previous frame's window, so a moved highlight leaves
		// no old hole behind.
		cvs.drawColor(0,PorterDuff.Mode.CLEAR);
		cvs.drawColor(mPaint.getColor());
		
		if(mHighLightView!=null && mHighLightView.getWidth()!=0 && mHighLightView.getHeight()!=0)
		{
			int[] location = new int[2];
			mHighLightView.getLocationInWindow(location);
			
			int[] loc = new int[2];
			getLocationInWindow(loc);
			// Subtracting both window positions gives the rectangle in this view's space; e.g.
			// highlight at (100, 400) and overlay at (0, 50) give left 100, top 350.
			int left = location[0] - loc[0];
			int top = location[1] - loc[1];
			
			mRectSrc.left = left;
			mRectSrc.top = top;
			mRectSrc.right = left+mHighLightView.getWidth();
			mRectSrc.bottom = top+mHighLightView.getHeight();
			
			if(mTipsView == null)
			{
				mTipsView = new View(mContext);
				mTipsView.setBackgroundResource(resId);
				LayoutParams lp = new LayoutParams(width, height);
				// The tips view's bottom edge sits on the highlight's top and its horizontal
				// center on the highlight's left edge, then shifted by dx, dy; with top 350,
				// height 120 and dy 10 the top margin is 240.
				lp.topMargin = top-lp.height+dy;
				lp.leftMargin = left-lp.width/2+dx;
				addView(mTipsView, lp);
			}
			else
			{
				mTipsView.setBackgroundResource(resId);
				LayoutParams lp = (LayoutParams)mTipsView.getLayoutParams();
				int newTop = top-height+dy;
				int newLeft = left-width/2+dx;
				// Params are reapplied only on change, because setLayoutParams requests a new
				// layout and would otherwise do so on every draw.
				if(lp.width != width || lp.height != height || lp.topMargin != newTop || lp.leftMargin != newLeft)
				{
					lp.width = width;
					lp.height = height;
					lp.topMargin = newTop;
					lp.leftMargin = newLeft;
					mTipsView.setLayoutParams(lp);
				}
			}
		}
		// DST_OUT scales the mask's alpha by one minus the paint's alpha, so with 160 the window
		// drops to about 60 of 255 rather than fully clear.
		mPaint.setXfermode(mXmode);
		// While the highlighted view has no size, the rectangle keeps its previous bounds,
		// initially empty, so nothing is cut.
		if(mRectSrc!=null && cvs!=null && mIsHighLight)
		{
			cvs.drawRect(mRectSrc, mPaint);
		}
		mPaint.setXfermode(null);
		canvas.drawBitmap(mBackBitmap, 0, 0, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean ret = true;
		// Returning false leaves the event unhandled, so the parent can offer it to views beneath
		// the overlay.
		if(isTouchHighLightView(ev))
		{
			setVisibility(View.GONE);
			ret = false;
		}
		else
			ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		if(isTouchHighLightView(event))
		{
			setVisibility(View.GONE);
			ret = false;
		}
		else
			ret = super.onTouchEvent(event);
		return ret;
	}
	
	private boolean isTouchHighLightView(MotionEvent ev)
	{
		boolean isTouch = false;
		// With highlighting off no touch counts as inside, so the overlay stays and dispatches
		// touches as usual.
		if(mHighLightView!=null && mIsHighLight)
		{
			int[] location = new int[2];
			mHighLightView.getLocationInWindow(location);
			
			int[] loc = new int[2];
			getLocationInWindow(loc);
			int left = location[0] - loc[0];
			int top = location[1] - loc[1];
			RectF rect= new RectF(left, top, left+mHighLightView.getWidth(), top+mHighLightView.getHeight());
			if(rect.contains(ev.getX(), ev.getY()))
				isTouch = true;
		}
		
		return isTouch;
	}
}
