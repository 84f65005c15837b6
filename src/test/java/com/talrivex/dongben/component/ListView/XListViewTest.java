/*
 * Two list views are checked. XListView's pull gestures and startRefresh must reach
 * IXListViewListener, and pulling up must stop doing so once load-more is disabled.
 * XPinnedHeaderListView must route flat positions to either onSectionClick or onItemClick using
 * the section layout of ContactSingleListAdapter. Both tests append to the calls log, and each
 * asserts the whole sequence at the end.
 */
package com.talrivex.dongben.component.ListView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.talrivex.dongben.adapter.ContactSingleListAdapter;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * This log is shared by the listener and by both tests. JUnit makes a fresh instance per test,
	 * so the log starts empty each time.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final XListView.IXListViewListener listener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			calls.add("refresh");
		}

		@Override
		public void onLoadMore() {
			calls.add("more");
		}
	};

	/**
	 * The list is measured and laid out at exactly 480 by 800. The test does this again after each
	 * gesture, so the list works from current sizes.
	 */
	private static void layOut(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * A drag is a down, ten evenly spaced moves and an up. For example, 100 to 500 steps by 40 px,
	 * and the up arrives 120 ms after the down.
	 */
	private static void drag(View list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingAndStartRefreshReachTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setPullLoadEnable(true);
		list.setXListViewListener(listener);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		layOut(list);

		// startRefresh logs the first refresh. stopRefresh then resets the header so that a pull
		// can refresh again.
		list.startRefresh();
		list.stopRefresh();
		// A 400 px pull down logs the second refresh.
		drag(list, 100, 500);
		list.stopRefresh();
		layOut(list);
		// With load-more enabled, pulling up logs more. After setPullLoadEnable(false), the last
		// pull up adds nothing, so the log ends at three entries.
		drag(list, 500, 100);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		layOut(list);
		drag(list, 500, 100);

		assertEquals("[refresh, refresh, more]", calls.toString());
	}

	/**
	 * Builds a Group with the given name and one Member per name, in the order given.
	 */
	private static Group group(String name, String... members) {
		Group group = new Group();
		group.setName(name);
		List<Member> list = new ArrayList<Member>();
		for (String memberName : members) {
			Member member = new Member();
			member.setName(memberName);
			list.add(member);
		}
		group.setItemList(list);
		return group;
	}

	@Test
	public void pinnedHeaderListTellsSectionClicksFromItemClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Group> groups = Arrays.asList(group("A", "Ann", "Amy"), group("B", "Bob"));
		final ContactSingleListAdapter adapter = new ContactSingleListAdapter(activity, groups, false);
		XPinnedHeaderListView list = new XPinnedHeaderListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new XPinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				calls.add("item " + ((Member) adapter.getItem(section, position)).getName());
			}

			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
				calls.add("section " + groups.get(section).getName());
			}
		});

		// The header count is added to each position because performItemClick positions include
		// the list's header views.
		int headers = list.getHeaderViewsCount();
		// The five flat positions are: A's section row, Ann, Amy, B's section row and Bob.
		for (int position = 0; position < 5; position++) {
			list.performItemClick(null, position + headers, 0);
		}

		assertEquals("[section A, item Ann, item Amy, section B, item Bob]", calls.toString());
		// Lowercase b finds the group named B, at flat position 3, the same position that produced
		// section B above.
		assertEquals(3, adapter.getPositionForSection("b"));
	}
}
