/*
 * A four-column DragGridView is fed by a test adapter backed by the items field. Through
 * DragGridBaseAdapter the grid calls reorderItems, which moves an entry in items, and setHideItem,
 * which blanks the dragged cell. The first gesture is a long press on the first cell, followed by
 * moves and a lift, and must produce exactly one move and one endDrag. A second swipe without a
 * long press must leave the order and the count unchanged.
 */
package com.talrivex.dongben.component.GridView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A long-press drag reorders the grid's adapter and reports the move once the finger lifts. */
@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

	private final List<String> items = new ArrayList<String>(Arrays.asList("消息", "提醒", "名片夹", "添加"));
	/**
	 * This stays at 1 after the second gesture, which shows that a swipe without a long press
	 * reports no drag end.
	 */
	private int endDragCount = 0;

	@Test
	public void longPressDragMovesTheItemAndReportsTheMove() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final DragGridView grid = new DragGridView(activity);
		grid.setNumColumns(4);
		grid.setAdapter(new Adapter(activity));
		grid.setDragListener(new DragGridView.IDragGridViewListener() {
			@Override
			public void endDrag() {
				endDragCount++;
			}
		});
		// 最后一个("添加")不可移动
		grid.setPositionListOfNotMove(Collections.singletonList(3));
		FrameLayout root = new FrameLayout(activity);
		// Four columns across 400 px give cells of 100 px each, so x = 50 hits cell 0, x = 250
		// hits cell 2 and x = 350 hits cell 3.
		root.addView(grid, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(root);
		ShadowLooper.idleMainLooper();

		// 长按第1格, 拖到第3格, 再拖到不可移动的第4格, 松手
		touch(grid, MotionEvent.ACTION_DOWN, 50);
		// The clock is advanced past the long-press timeout while the finger is down, so the
		// grid's long-press handling runs before the first move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(grid, MotionEvent.ACTION_MOVE, 250);
		// Cell 3 was excluded by setPositionListOfNotMove, so this move leaves 消息 at index 2
		// instead of swapping it with 添加.
		touch(grid, MotionEvent.ACTION_MOVE, 350);
		touch(grid, MotionEvent.ACTION_UP, 350);
		assertEquals("[提醒, 名片夹, 消息, 添加]", items.toString());
		assertEquals(1, endDragCount);

		// 没有长按的滑动不拖动
		touch(grid, MotionEvent.ACTION_DOWN, 50);
		touch(grid, MotionEvent.ACTION_MOVE, 150);
		touch(grid, MotionEvent.ACTION_UP, 150);
		// Idling after the lift lets any pending long press run; the order must still be
		// unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		assertEquals("[提醒, 名片夹, 消息, 添加]", items.toString());
		assertEquals(1, endDragCount);
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// y is fixed at 50, so every touch lands in the single row and x alone picks the column.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private class Adapter extends BaseAdapter implements DragGridBaseAdapter {
		private final Activity activity;
		private int hidePosition = -1;

		Adapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(activity);
			tv.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			tv.setText(items.get(position));
			// A fresh view is built on each call. The hidden position is drawn INVISIBLE, so the
			// cell keeps its place while the dragged copy is shown.
			tv.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
			return tv;
		}

		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			// Removing and then inserting at newPosition turns 0 to 2 on [消息, 提醒, 名片夹, 添加] into
			// [提醒, 名片夹, 消息, 添加].
			items.add(newPosition, items.remove(oldPosition));
		}

		@Override
		public void setHideItem(int hidePosition) {
			this.hidePosition = hidePosition;
			// notifyDataSetChanged rebuilds the cells so the new hidden position shows at once.
			notifyDataSetChanged();
		}
	}
}
