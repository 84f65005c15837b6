/*
 * Vertical timeline in a ScrollView: each map in the list becomes a dot on a center line plus a
 * card alternating right and left of it, stacked at pointDistance dp steps. setData builds views
 * for the whole list, refreshView appends views for entries added since, and reInitView empties
 * both the views and the list. A LayoutTransition fades and slides each new child in, the inner
 * layout scrolls to the bottom when it grows, and scrolling fades cards and dots as they cross a
 * baseline near the bottom edge.
 */
package com.talrivex.dongben.component.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.dongben.R;

import java.util.ArrayList;
import java.util.Map;

public class StagScrollView extends ScrollView {

	static final int DEFAULT_POINT_DISTANCE = 55;//ITEM点之间的距离
	static final int POINT_VIEW_HEIGHT = 12;//ITEM日期显示点大小的高度
	static final int POINT_MARGIN_TOP = 18;//ITEM日期点的游动区域
	private int lastDataCount = 0;//数据个数的变化
	private RelativeLayout rootView;
	private int pointDistance = DEFAULT_POINT_DISTANCE;
	private onItemClickListener onItemClickListener;
	private View rootBottomView;
	private ArrayList<Map<String, String>> dataList;
	/**
	 * Set while refreshView adds entries so the automatic scroll applies no partial fades; the
	 * next ACTION_DOWN clears it.
	 */
	private boolean isCustomSlip = false;
	
	public int getPointDistance() {
		return pointDistance;
	}

	/**
	 * Dots and cards read this per added entry, but the spacer and the appear animation take it
	 * only in addRootView, so they change after reInitView.
	 */
	public void setPointDistance(int pointDistance) {
		this.pointDistance = pointDistance;
	}

	public onItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(onItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public StagScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public StagScrollView(Context context) {
		this(context, null);
	}
		
	public StagScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		addRootView(context);
	}
	
	private void addRootView(Context context)
	{
		LinearLayout linearLayout = new LinearLayout(context);
		
		rootView = new RelativeLayout(context){
			@Override
			protected void onLayout(boolean changed, int l, int t, int r,
					int b) {
				super.onLayout(changed, l, t, r, b);
				// offSize is how much taller the content is than the viewport; ScrollView clamps
				// scrollBy to its range, so this lands at the bottom after the content grows.
				int offSize=b-t-StagScrollView.this.getHeight();
				if(offSize>0 && changed)
					StagScrollView.this.scrollBy(0, rootBottomView.getHeight()+offSize);
			}
		};
		rootView.setPadding(dip2px(16), 0, dip2px(16), 0);
		setViewAnimation(rootView,true);
		
		// At the default 55 the spacer is 65 dp high and sits 35 dp below the newest dot; a card
		// starts 18 dp above its dot and is 65 dp high, so the spacer begins exactly where the
		// last card ends.
		RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(pointDistance+10));
		viewLp.topMargin = dip2px(pointDistance+10-POINT_VIEW_HEIGHT-POINT_MARGIN_TOP);
		rootBottomView = new View(context);
		rootBottomView.setId(R.id.itemViewBottom);
		rootBottomView.setLayoutParams(viewLp);
		rootView.addView(rootBottomView);
		
		linearLayout.addView(rootView,-1,-2);
		addView(linearLayout,-1,-2);
	}
	/**
	 * 为前面数据添加动画
	 * @param container
	 * @param isAnimation
	 */
	private void setViewAnimation(ViewGroup container, boolean isAnimation){
		
		LayoutTransition transitioner = new LayoutTransition();
		container.setLayoutTransition(isAnimation? transitioner:null);
		
		// The default CHANGE_APPEARING animator is captured and reinstalled around
		// createCustomAnimations, which replaces only APPEARING; both run 800 ms with no delay so
		// new items and shifted siblings move together.
		Animator defaultChangingAppearingAnim = transitioner.getAnimator(LayoutTransition.CHANGE_APPEARING);
		createCustomAnimations(transitioner);
		transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, defaultChangingAppearingAnim);
		transitioner.setDuration(LayoutTransition.CHANGE_APPEARING,800);
		transitioner.setDuration(LayoutTransition.APPEARING,800);
		transitioner.setStartDelay(LayoutTransition.APPEARING,0);
		transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING,0);
	}
	/**
	 * 设置数据
	 * @param dataList 每项含"time"和"address"
	 */
	public void setData(ArrayList<Map<String, String>> dataList)
	{
		this.dataList=dataList;
		addViews();
		// Views are added for every entry without removing existing ones; entries appended later
		// to the same list are shown by refreshView.
		lastDataCount=dataList.size();
	}
	
	private void addViews()
	{
		for (int i = 0; i < dataList.size(); i++) {
			addView(i);
		}
	}
	/***
	 * 添加第i条数据的圆点和内容项
	 * @param i
	 */
	private void addView(final int i)
	{
		//添加圆点
		final ImageView imageView=new ImageView(getContext());
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(dip2px(POINT_VIEW_HEIGHT),dip2px(POINT_VIEW_HEIGHT));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.leftMargin	=	dip2px(2);
		lp.rightMargin	=	dip2px(2);
		// Dot i sits pointDistance*i + 18 dp from the top, e.g. 18, 73, 128 dp at the default
		// distance.
		lp.topMargin	=	dip2px(pointDistance*i+POINT_MARGIN_TOP);
		imageView.setId(i+1);
		imageView.setImageResource(R.drawable.skin_iv_point_white);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setLayoutParams(lp);
		rootView.addView(imageView);
		final View childVeiw=rootView.findViewById(i+1);
		
		//底部view置于最新圆点之下
		RelativeLayout.LayoutParams bottomViewParam= (RelativeLayout.LayoutParams) rootBottomView.getLayoutParams();
		bottomViewParam.addRule(RelativeLayout.BELOW,childVeiw.getId());
		
		LinearLayout itemView = (LinearLayout)inflate(getContext(),R.layout.ssv_item,null);
		
		MTextView addressInfo=( MTextView)itemView.findViewById(R.id.tvAddress);
		addressInfo.setTextColor(Color.WHITE);
		addressInfo.setMaxLines(2);
		
		
		RelativeLayout.LayoutParams itemLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(pointDistance+10));
		itemLp.addRule(RelativeLayout.ALIGN_TOP,childVeiw.getId());
		// ALIGN_TOP with a negative margin puts card i at pointDistance*i dp; cards are 10 dp
		// taller than the step, so neighbours overlap vertically but lie on opposite sides.
		itemLp.topMargin=-dip2px(POINT_MARGIN_TOP);
		
		if (i%2==0) {
			itemLp.addRule(RelativeLayout.RIGHT_OF,childVeiw.getId());
			itemView.setBackgroundResource(R.drawable.img_square_right);
		}
		else {
			itemLp.addRule(RelativeLayout.LEFT_OF,childVeiw.getId());
			itemView.setBackgroundResource(R.drawable.img_square_left);
			itemView.setGravity(Gravity.RIGHT);
			addressInfo.setGravity(Gravity.RIGHT);
		}
		itemView.setLayoutParams(itemLp);
		
		Map<String, String> map=dataList.get(i);
		((TextView)itemView.findViewById(R.id.tvDate)).setText(map.get("time"));
		
		String addressStr=map.get("address");
		if(TextUtils.isEmpty(addressStr))addressStr="暂无位置信息";
		SpannableString spanString=new SpannableString(addressStr);
		
		addressInfo.setMText(spanString);
		itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null)onItemClickListener.onItemClick(i);
			}
		});
		rootView.addView(itemView);
	}
	/**
	 * 刷新View：只增量添加lastDataCount到dataList.size()之间的数据
	 */
	public void refreshView()
	{
		// Example: with 3 entries shown and the list grown to 5, entries 3 and 4 are added and
		// lastDataCount ends at 5; an unchanged or shorter list adds nothing.
		if (dataList.size()>lastDataCount) {
			isCustomSlip=true;
			for (int i = lastDataCount; i < dataList.size(); i++) {
				addView(i);
				lastDataCount++;
			}
		}
		else {
			return;
		}
	}
	
	/***
	 *重新初始化view
	 */
	public void reInitView()
	{
		removeAllViews();
		lastDataCount=0;
		// Clears the same list object passed to setData, so the caller's list is emptied too.
		dataList.clear();
		addRootView(getContext());
	}

	private int dip2px(float dpValue) {  
		final float scale = getResources().getDisplayMetrics().density;  
			return (int) (dpValue * scale + 0.5f);  
	}  
	
	private void createCustomAnimations(LayoutTransition transition) {
		PropertyValuesHolder pvAlpha=PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		PropertyValuesHolder pvhTrans=PropertyValuesHolder.ofFloat("translationY", dip2px(pointDistance/4), 0);
		
		Animator customAppearingAnim =
				ObjectAnimator.ofPropertyValuesHolder(this, pvAlpha, pvhTrans);
		
		customAppearingAnim.addListener(new AnimatorListenerAdapter() {
			/**
			 * 动画结束后复位透明度和位移
			 */
			@Override
			public void onAnimationEnd(Animator anim) {
				// Resetting alpha and offset at the end leaves a child fully shown and in place
				// even if its animation is cut short.
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setAlpha(1);
				view.setTranslationY(0);
			}
		});
		transition.setAnimator(LayoutTransition.APPEARING,
				customAppearingAnim);
	}

	public static interface onItemClickListener
	{
		void onItemClick(int position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isCustomSlip=false;
			break;

		default:
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	/****
	 * 根据滚动方向，按子项越过底部基准线的程度渐变显示或隐藏
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		int[] lo = new int[2];
		getLocationOnScreen(lo);
		// The baseline is the screen y of this view's bottom edge minus the spacer height; t -
		// oldt is negative when scrolling up and zero changes nothing.
		childViewAnimation(t - oldt, lo[1]+this.getHeight()-rootBottomView.getHeight());
	}

	/***
	 * @param distanceY 滚动高度
	 * @param baseValue 计算基准
	 */
	private void childViewAnimation(int distanceY,int baseValue)
	{
		int size = dataList.size();
		for (int i = size-1; i >=0 ; i--) {
			int count=rootView.getChildCount();
			// Relies on rootView holding the spacer, then a dot and a card per entry in order, so
			// card i is at index 2 + 2i with its dot just before; e.g. 3 entries give 7 children
			// and card 2 at index 6.
			int positon=count-1-((size-1-i)*2);
			View chidView=rootView.getChildAt(positon);
			View pointView=rootView.getChildAt(positon-1);
			int[] childLo = new int[2];
			chidView.getLocationOnScreen(childLo);
			if (distanceY < 0) {//上滑
				
				if (childLo[1] + chidView.getHeight() > baseValue) {
					//有底部出现
					if (childLo[1] < baseValue) {
						// Part of the card below the baseline; a 130 px card whose top is 30 px
						// above the baseline has 100 px below, giving alpha 1 - 100/130, about
						// 0.23.
						int distance = (childLo[1]+ chidView.getHeight()) - baseValue;
						if(!isCustomSlip){
						chidView.setAlpha(1 - (float) distance/ chidView.getHeight());
						pointView.setAlpha(1 - (float) distance/ chidView.getHeight());
						}
					}
					//显示部分为0时,：说明已经判断为完全不可见
					else {
						if(chidView.getAlpha()!=0){
							chidView.setAlpha(0f);
							pointView.setAlpha(0);
						}
					}
				}
				
			} else if (distanceY > 0) {//与上滑相反
				
				if (childLo[1] < baseValue) {
					//顶部
					if (childLo[1] + chidView.getHeight() > baseValue) {
						// Part above the baseline; the same 130 px card with 30 px above gets
						// 30/130, about 0.23, so both directions agree for one position.
						int distance = baseValue - childLo[1];
						if(!isCustomSlip){
						chidView.setAlpha((float) distance/ chidView.getHeight());
						pointView.setAlpha((float) distance/ chidView.getHeight());
						}
					}
					//完全可见
					else {
						if(chidView.getAlpha()!=1){
							chidView.setAlpha(1f);
							pointView.setAlpha(1);
						}
					}

				}
			}
		}
		
	}
}
