/*
 * Draws a circular progress indicator from 12 o'clock: a base circle, a main arc up to an end mark
 * and a second arc for any progress beyond it. CircleAttribute holds the paints and the drawing
 * oval. CartoomEngine animates progress from 0 to full, with Timer ticks posted to a Handler. When
 * touch is allowed, the finger's angle sets progress. The progress, maximum and end values are
 * shared fields read by onDraw, the engine and the touch path. setMainProgress clamps the value
 * and redraws, while setProgress notifies the listener.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivex.dongben.library.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <b>类描述：</b>圆形进度加载Progress <br>
 */
public class CircleProgress extends View {
	/**
	 * Callbacks for progress changes, where fromUser is true when a touch caused the change, and
	 * for the end of an animation through stopCartoom.
	 */
	public interface OnSeekChangeListener {
		public void onProgressChange(CircleProgress view, float newProgress,
				boolean fromUser);

		public void onStopProgressChangeCartoom();
	}

	private static final boolean DEFAULT_FILL_MODE = true; // 是否进行填充
	private static final int DEFAULT_MAX_VALUE = 100;
	private static final int DEFAULT_PAINT_WIDTH = 10; // 默认画笔的宽度
	private static final int DEFAULT_PAINT_COLOR = 0xFFFFCC00; // 默认画笔的颜色
	private static final int DEFAULT_INSIDE_VALUE = 0; // 默认间距

	/**
	 * Animates progress by one unit per timer tick. While it runs, it replaces the maximum and end
	 * values and restores them on stop or clear.
	 */
	class CartoomEngine {
		private static final int TIMER_ID = 0x10;

		/**
		 * Runs on the Timer's thread and only posts a message, so progress changes on the
		 * Handler's thread.
		 */
		class MyTimerTask extends TimerTask {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(TIMER_ID);
				msg.sendToTarget();
			}

		}

		public MyTimerTask mTimerTask;
		/**
		 * The Handler is bound to the looper of the thread that constructs the view.
		 */
		public Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case TIMER_ID:
					if (mBCartoom) {
						mCurFloatProcess += 1f;
						setMainProgress(mCurFloatProcess);
						// Reaching the scaled maximum ends the animation, which restores the saved
						// values.
						if (mCurFloatProcess >= CircleProgress.this.mMaxProgress) {
							stopCartoom();
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		public boolean mBCartoom = false;
		public Timer mTimer = null;
		public float mSaveMax = 0f;
		public float mSaveEnd = 0f;
		public int mTimerInterval = 50;
		public float mCurFloatProcess = 0f;

		// 开始动画
		public synchronized void startCartoom(int time) {
			// Does nothing for a non-positive time or while an animation is already running.
			if (time > 0 && !mBCartoom) {
				mBCartoom = true;
				setMainProgress(0);

				mSaveMax = mMaxProgress;
				mSaveEnd = mEndProgress;
				// The maximum becomes a count of ticks: with the 50 ms interval it is 20 × time,
				// so time 3 gives 60 ticks, about 3 seconds at one unit per tick. The end keeps
				// its ratio, so a saved end of 60 out of 100 becomes 36 out of 60.
				mMaxProgress = 1000f / mTimerInterval * time;
				mEndProgress = mSaveEnd / mSaveMax * mMaxProgress;
				mCurFloatProcess = 0f;

				mTimerTask = new MyTimerTask();
				// Every start schedules a new task on a new Timer; both are cancelled on stop
				// or clear.
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
			}
		}

		// 停止动画， 并且复原动画
		public synchronized void stopCartoom() {
			// Restoring the saved values and setting progress to the maximum leaves a full circle.
			// Then the timer is cancelled and the listener is told.
			mBCartoom = false;

			mMaxProgress = mSaveMax;
			mEndProgress = mSaveEnd;
			setMainProgress(mMaxProgress);

			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
				mTimer.cancel();
				mTimer = null;
			}

			if (mListener != null) {
				mListener.onStopProgressChangeCartoom();
			}
		}

		// 清除进度条的动画数据， 复原设置
		public synchronized void clearCartoom() {
			// Does the same restore as stopCartoom, but progress goes back to 0 and no listener is
			// called.
			mBCartoom = false;

			mMaxProgress = mSaveMax;
			mEndProgress = mSaveEnd;
			setMainProgress(0);

			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	class CircleAttribute {
		public RectF mRoundOval = new RectF();
		public boolean mBRoundPaintsFill = DEFAULT_FILL_MODE;
		public int mSidePaintInterval = 0; // 相对于外边的距离/相对与白色背景的距离
		public int mPaintWidth = 0;
		public int mPaintColor = -0x3400;
		public int mBackColor = 0xFF888888;
		/**
		 * This is the start angle for all arcs in degrees. -90 is 12 o'clock because Canvas angles
		 * run clockwise from 3 o'clock.
		 */
		public int mDrawPos = -90;

		public Paint mMainPaints = null;
		public Paint mSubPaint = null;
		public Paint mBottomPaint = null;

		public CircleAttribute() {
			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.FILL);
			mMainPaints.setStrokeWidth(mPaintWidth); // 画笔宽度
			mMainPaints.setColor(mPaintColor); // 画笔颜色

			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL);
			mSubPaint.setStrokeWidth(mPaintWidth); // 画笔宽度
			mSubPaint.setColor(mPaintColor); // 画笔颜色

			mBottomPaint = new Paint();
			mBottomPaint.setAntiAlias(true);
			mBottomPaint.setStyle(Paint.Style.FILL);
			mBottomPaint.setStrokeWidth(mPaintWidth); // 画笔宽度
			mBottomPaint.setColor(mBackColor); // 画笔颜色
		}

		public void setPaintWidth(int paintWidth) {
			mPaintWidth = paintWidth;
			mMainPaints.setStrokeWidth(paintWidth); // 画笔宽度
			mSubPaint.setStrokeWidth(paintWidth); // 画笔宽度
			mBottomPaint.setStrokeWidth(paintWidth); // 画笔宽度
		}

		public void setPaintColor(int paintColor) {
			mMainPaints.setColor(paintColor);
		}

		public void setSubPaintColor(int paintColor) {
			mSubPaint.setColor(paintColor);
		}

		public void setBackColor(int paintColor) {
			mBottomPaint.setColor(paintColor);
		}

		// 设置填充
		public void setFill(boolean fill) {
			mBRoundPaintsFill = fill;
			if (fill) {
				mMainPaints.setStyle(Paint.Style.FILL);
				mSubPaint.setStyle(Paint.Style.FILL);
				mBottomPaint.setStyle(Paint.Style.FILL);
			} else {
				mMainPaints.setStyle(Paint.Style.STROKE);
				mSubPaint.setStyle(Paint.Style.STROKE);
				mBottomPaint.setStyle(Paint.Style.STROKE);
			}
		}

		// 计算画圆范围
		public void autoFix(int w, int h) {
			// The oval is inset by half the stroke width so a stroked ring stays inside the view,
			// and a custom interval replaces the padding. Example: a 200×200 view with width 10
			// and no padding or interval gives (5, 5, 195, 195). Integer division drops half a
			// pixel for odd widths.
			if (mSidePaintInterval != 0) { // 用户自定义画圆范围
				mRoundOval.set(mPaintWidth / 2 + mSidePaintInterval,
						mPaintWidth / 2 + mSidePaintInterval,
						w - mPaintWidth / 2 - mSidePaintInterval,
						h - mPaintWidth / 2 - mSidePaintInterval);
			} else { // 自动计算画圆范围
				// 获取填充的范围
				int sl = getPaddingLeft();
				int sr = getPaddingRight();
				int st = getPaddingTop();
				int sb = getPaddingBottom();
				mRoundOval.set(mPaintWidth / 2 + sl, mPaintWidth / 2 + st, w
						- sr - mPaintWidth / 2, h - sb - mPaintWidth / 2);
			}
		}
	}

	private CircleAttribute mCircleAttribute = null;
	private CartoomEngine mCartoomEngine = null;
	private boolean mIsAllowTouch = false; // 默认用不允许用户操作
	private float mMaxProgress;
	private float mMainCurProgress; // 当前主进度
	private float mEndProgress;

	private boolean IS_PRESSED = false;

	private boolean IS_USEROP = false; // 用户主动进行滑动
	private float angle = 0;
	private float progressPercent;
	private float cx, cy;
	private boolean CALLED_FROM_ANGLE = false;

	public OnSeekChangeListener getmListener() {
		return mListener;
	}

	public void setmListener(OnSeekChangeListener mListener) {
		this.mListener = mListener;
	}

	float markPointX, markPointY;
	private Drawable mBackgroundPicture;
	private OnSeekChangeListener mListener;

	public CircleProgress(Context context) {
		super(context);
		defaultParam();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBar);
		mMaxProgress = DEFAULT_MAX_VALUE;
		mEndProgress = DEFAULT_MAX_VALUE;
		boolean bFill = a.getBoolean(R.styleable.CircleProgressBar_fill,
				DEFAULT_FILL_MODE); // 获取是否需要填充
		int paintWidth = a.getInt(R.styleable.CircleProgressBar_Paint_Width,
				DEFAULT_PAINT_WIDTH);
		mCircleAttribute.setFill(bFill);
		// The stroke width from attributes only applies in stroke mode; in fill mode the paints
		// keep width 0.
		if (!bFill) {
			mCircleAttribute.setPaintWidth(paintWidth);
		}
		int paintColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color,
				DEFAULT_PAINT_COLOR);
		mCircleAttribute.setPaintColor(paintColor);
		int subPaintColor = a.getColor(
				R.styleable.CircleProgressBar_Sub_Paint_Color,
				DEFAULT_PAINT_COLOR);
		mCircleAttribute.setSubPaintColor(subPaintColor);
		int backColor = a.getColor(R.styleable.CircleProgressBar_Back_Color,
				0xFF888888);
		mCircleAttribute.setBackColor(backColor);
		int insideInt = a.getInt(R.styleable.CircleProgressBar_Inside_Interval,
				DEFAULT_INSIDE_VALUE);
		mCircleAttribute.mSidePaintInterval = insideInt; // 设置两边的padding距离
		a.recycle();
	}

	private void defaultParam() {
		mCircleAttribute = new CircleAttribute();
		mCartoomEngine = new CartoomEngine();
		mMaxProgress = DEFAULT_MAX_VALUE;
		mEndProgress = DEFAULT_MAX_VALUE;
		mMainCurProgress = 0f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is square: the spec width, or the background's minimum width when there is a
		// background, is resolved against both specs. The background is kept so that onDraw can
		// skip the base circle.
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.mBackgroundPicture = this.getBackground();
		if (this.mBackgroundPicture != null) {
			specWidth = this.mBackgroundPicture.getMinimumWidth();
		}
		setMeasuredDimension(resolveSize(specWidth, widthMeasureSpec),
				resolveSize(specWidth, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The oval and its centre are recomputed on every size change, and touch angles are
		// measured from that centre.
		mCircleAttribute.autoFix(w, h);
		cx = mCircleAttribute.mRoundOval.centerX();
		cy = mCircleAttribute.mRoundOval.centerY();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (null == this.mBackgroundPicture) { // 如果没有背景图片，初始化背景色
			canvas.drawArc(mCircleAttribute.mRoundOval, 0, 360,
					mCircleAttribute.mBRoundPaintsFill,
					mCircleAttribute.mBottomPaint);
		}

		// The main arc stops at the end value and the sub arc draws the rest after it. Example:
		// max 100, end 60 and progress 80 give a 216° main arc and a 72° sub arc starting at 126°.
		float primaryPer = (mMainCurProgress < mEndProgress ? mMainCurProgress
				: mEndProgress)
				/ mMaxProgress; // 获得画圆的百分比
		float primarySweep = 360 * primaryPer; // sweep取值

		canvas.drawArc(mCircleAttribute.mRoundOval,
				mCircleAttribute.mDrawPos, // 12点钟方向
				primarySweep, mCircleAttribute.mBRoundPaintsFill,
				mCircleAttribute.mMainPaints);

		float subPer = (mMainCurProgress > mEndProgress ? (mMainCurProgress - mEndProgress)
				: 0) / mMaxProgress; // 获得画圆的百分比
		float subSweep = 360 * subPer; // sweep取值

		canvas.drawArc(mCircleAttribute.mRoundOval,
				mCircleAttribute.mDrawPos + primarySweep, subSweep,
				mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mSubPaint);
	}

	/**
	 * Values are clamped to the range from 0 to the current maximum, which during an animation is
	 * the scaled tick count.
	 */
	public synchronized void setMainProgress(float value) {
		mMainCurProgress = value;
		if (mMainCurProgress < 0) {
			mMainCurProgress = 0;
		}
		if (mMainCurProgress > mMaxProgress) {
			mMainCurProgress = mMaxProgress;
		}
		invalidate();
	}

	public synchronized float getMainProgress() {
		return mMainCurProgress;
	}

	public void startCartoom(int msecond) {
		mCartoomEngine.startCartoom(msecond);
	}

	public void clearCartoom() {
		mCartoomEngine.clearCartoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch only changes progress when mIsAllowTouch is set; otherwise View's default handling
		// applies.
		if (!mIsAllowTouch) {
			return super.onTouchEvent(event);
		}

		float x = event.getX();
		float y = event.getY();
		boolean up = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved(x, y, up);
			break;
		case MotionEvent.ACTION_MOVE:
			moved(x, y, up);
			break;
		case MotionEvent.ACTION_UP:
			up = true;
			moved(x, y, up);
			break;

		default:
			break;
		}
		// Once touch is allowed, every event is consumed, including events other than down, move
		// and up.
		return true;
	}

	private void moved(float x, float y, boolean up) {

		double radius = Math.sqrt(Math.pow((x - cx), 2)
				+ Math.pow((y - cy), 2));
		if (!up) {
			IS_PRESSED = true;
			IS_USEROP = true;
			markPointX = x;
			markPointY = y;
			// atan2 of (dx, -dy) measures clockwise from 12 o'clock, and adding 360 then taking
			// %360 maps the result into 0..360. Example: a point right of centre gives 90°, and a
			// point left of centre gives -90 + 360 = 270°.
			angle = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360) % 360;
			if (angle < 0)
				angle += 2 * Math.PI;
			setAngle(angle);
			invalidate();
		} else {
			IS_PRESSED = false;
			invalidate();
		}
	}

	/**
	 * Turns an angle into progress, so 90° with max 100 gives 25. The flag stops setProgress from
	 * turning the value back into an angle.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
		float donePercent = (this.angle / 360) * 100;
		float progress = (donePercent / 100) * mMaxProgress;
		progressPercent = Math.round(donePercent);
		CALLED_FROM_ANGLE = true;
		setProgress(progress);
	}

	/**
	 * An unchanged value does nothing. An external value is turned into an angle, and the nested
	 * setAngle sets CALLED_FROM_ANGLE, so the inner setProgress cannot convert again and cannot
	 * loop. The listener gets IS_USEROP, which moved() sets, and both flags are reset only when
	 * the value changed. This method does not redraw; moved() does that after it.
	 */
	public void setProgress(float progress) {
		if (this.mMainCurProgress != progress) {
			this.mMainCurProgress = progress;
			if (!CALLED_FROM_ANGLE) {

				float newPercent = (this.mMainCurProgress / mMaxProgress) * 100;
				float newAngle = (newPercent / 100) * 360;
				setAngle(newAngle);
				this.progressPercent = newPercent;
			}

			if (mListener != null)
				mListener
						.onProgressChange(this, mMainCurProgress, IS_USEROP);

			IS_USEROP = false;
			CALLED_FROM_ANGLE = false;
		}

	}

	/**
	 * These take effect on the next draw. During an animation they are overwritten when it stops
	 * or is cleared.
	 */
	public void setMaxProgress(float value) {
		mMaxProgress = value;
	}

	public void setEndProgress(float value) {
		mEndProgress = value;
	}

}
