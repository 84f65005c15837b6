/*
 * Two custom views are tested on their own. PagerSlidingTabStrip is bound to a three-page
 * ViewPager: clicking a tab moves the pager and recolors the tabs, the strip listener vetoes the
 * last tab, and pager changes flow back to the strip's page-change listener. SortSideBar receives
 * a sequence of touches. It must show the letter under the finger in its dialog TextView, report
 * each change of letter once, and hide the dialog when the finger lifts.
 */
package com.talrivex.dongben.component.CustomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tab strip switching and following its pager; the side bar reporting touched letters. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

	/**
	 * JUnit makes a fresh test instance for each method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void tabStripSwitchesAndFollowsItsPager() {
		final String[] titles = { "上班", "中班", "+" };
		ViewPager pager = new ViewPager(activity);
		// The pages are empty TextViews. Only getPageTitle matters to the strip, since it supplies
		// the tab labels asserted below.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(activity);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, null);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// Fixed sizes give the strip and the pager a real layout inside the activity.
		root.addView(strip, new LinearLayout.LayoutParams(480, 60));
		root.addView(pager, new LinearLayout.LayoutParams(480, 400));
		activity.setContentView(root);
		strip.setViewPager(pager);
		strip.setShouldExpand(true);
		strip.setSelectedTextColor(Color.GREEN);
		strip.setTextColor(Color.GRAY);
		final List<Integer> selected = new ArrayList<Integer>();
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		// 最后一个tab被监听者拦截, 不切换
		strip.setOnStripListener(new PagerSlidingTabStrip.IPagerTabStripListener() {
			@Override
			public boolean onClickTab(int position) {
				return position == 2;
			}
		});
		// The strip's first child is the container that holds one TextView per page title.
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("中班", ((TextView) tabs.getChildAt(1)).getText().toString());

		// The main looper is idled after the click so the page change and the recoloring take
		// effect. This click adds 1 to selected.
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.GREEN, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// The listener returns true for position 2, so the pager stays on page 1 and selected
		// gains nothing, as the final [1, 0] shows.
		tabs.getChildAt(2).performClick();
		assertEquals(1, pager.getCurrentItem());

		// Moving the pager directly also reaches the strip: tab 0 turns green, and the listener
		// adds 0.
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(Color.GREEN, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals("[1, 0]", selected.toString());
	}

	@Test
	public void sideBarReportsTheTouchedLetter() {
		SortSideBar sideBar = new SortSideBar(activity, null);
		TextView dialog = new TextView(activity);
		sideBar.setTextView(dialog);
		final List<String> letters = new ArrayList<String>();
		sideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		// "#" 与 A-Z 共27格, 每格10像素
		sideBar.layout(0, 0, 30, 270);
		// With cells of 10 px, y = 15 falls in cell 15 / 10 = 1, the one after #, which is A. y =
		// 18 stays in the same cell and reports nothing new. y = 265 falls in cell 26, which is Z.
		touch(sideBar, MotionEvent.ACTION_DOWN, 15);
		touch(sideBar, MotionEvent.ACTION_MOVE, 18);
		touch(sideBar, MotionEvent.ACTION_MOVE, 265);
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// Lifting the finger adds no letter and hides the dialog.
		touch(sideBar, MotionEvent.ACTION_UP, 265);
		assertEquals("[A, Z]", letters.toString());
		assertTrue(dialog.getVisibility() != View.VISIBLE);
	}

	/**
	 * The down time and the event time are both now. Each event is recycled once it has been
	 * dispatched.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
