/*
 * Hosts ContactPinyinFragment in a bare FragmentActivity over a synced ContactBook. b2ContactsAtoZ
 * adds a remark, ten extra contacts and a punch by the developer. It checks the sections, the
 * punch fields, the sidebar's jump to a letter and the card and call intents started from a row.
 * b2OverlappingLoadsListEachContactOnce sends the refresh broadcast twice in a row with shifting
 * timing. It checks that the label and the adapter's rows always agree on five contacts.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.component.ListView.SectionedBaseAdapter;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.fragment.ContactPinyinFragment;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class ContactTabTest {

	/** B2: the contacts tab lists the book A-Z with remarks, jumps to a letter, opens a card and calls. */
	@Test
	public void b2ContactsAtoZ() {
		ContactBook b = new ContactBook();
		synchronized (b.st) {
			b.colleague.remark = "财务";
			for (int i = 0; i < 10; i++) {
				// Ten contacts named 安0 to 安9 fill the first section and bring the book to 13
				// contacts.
				b.st.addContact(b.defaultGroup, "安" + i, AppSupport.newPhone());
			}
		}
		b.sync();
		Map<String, String> punch = new HashMap<String, String>();
		synchronized (b.st) {
			// The developer's user logs in with "phone2" to get a token, so the punch below is
			// recorded for that contact.
			punch.put("token", b.st.login(b.st.users.get(b.developer.userId), "phone2"));
		}
		punch.put("json_str", "{\"longitude\":\"116.48\",\"latitude\":\"39.99\",\"address\":\"望京\",\"type\":\"3\"}");
		// The punch is posted before the tab opens, so 王五's row shows punch state "3" with status
		// name 外出 and address 望京.
		HttpUtils_2.connect(Constants.NEW_URL + "user_punch_v45", punch);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactPinyinFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.my_listview_single);
		final TextView count = (TextView) host.findViewById(R.id.tv_mem_list_size);
		AppSupport.waitUntil("the list", () -> "13位联系人".equals(count.getText().toString()));
		final SectionedBaseAdapter adapter = (SectionedBaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		// Four sections, each led by the contact that the assertions below name: 安0, 李四, 王五 and
		// 张三.
		assertEquals(4, adapter.getSectionCount());
		AppSupport.waitUntil("the remark", () -> "财务".equals(((DetailMemberInfo) adapter.getItem(1, 0)).getRemark()));
		assertEquals("安0", ((DetailMemberInfo) adapter.getItem(0, 0)).getName());
		assertEquals("李四", ((DetailMemberInfo) adapter.getItem(1, 0)).getName());
		assertEquals("王五", ((DetailMemberInfo) adapter.getItem(2, 0)).getName());
		assertEquals("张三", ((DetailMemberInfo) adapter.getItem(3, 0)).getName());
		DetailMemberInfo wang = (DetailMemberInfo) adapter.getItem(2, 0);
		assertEquals("3", wang.getPlayCardState());
		assertEquals("外出", wang.getPlayCardStatusname());
		assertEquals("望京", wang.getLastAddress());

		View sideBar = host.findViewById(R.id.sort_sidr_bar);
		long now = SystemClock.uptimeMillis();
		// y is the middle of slot 23 when the sidebar's height is split into 27 equal slots. With
		// a height of 540, y = 23.5 × 540 / 27 = 470. Touching there selects section 2.
		float letterW = (23 + 0.5f) * sideBar.getHeight() / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterW, 0));
		assertEquals(list.getHeaderViewsCount() + adapter.getPositionBySection(2), list.getSelectedItemPosition());

		// The + 1 skips the section's header row, giving 王五's child row.
		int position = list.getHeaderViewsCount() + adapter.getPositionBySection(2) + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent card = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailContactActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("王五", ((DetailMemberInfo) card.getSerializableExtra("intent_bundle_key_single_member_item")).getName());

		// The dial button on the same row starts ACTION_CALL with the contact's mobile as a tel:
		// URI.
		list.getAdapter().getView(position, null, list).findViewById(R.id.adapter_contact_child_dial).performClick();
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + b.developer.mobile, call.getDataString());
	}

	/** B2: however many loads of the tab overlap (a pull's and the sync's), each member is listed once. */
	@Test
	public void b2OverlappingLoadsListEachContactOnce() throws InterruptedException {
		ContactBook b = new ContactBook();
		synchronized (b.st) {
			b.st.addContact(b.defaultGroup, "赵六", AppSupport.newPhone());
			b.st.addContact(b.defaultGroup, "钱七", AppSupport.newPhone());
		}
		b.sync();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactPinyinFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		TextView count = (TextView) host.findViewById(R.id.tv_mem_list_size);
		AppSupport.waitUntil("the list", () -> "5位联系人".equals(count.getText().toString()));
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) ((android.widget.HeaderViewListAdapter) ((ListView) host
				.findViewById(R.id.my_listview_single)).getAdapter()).getWrappedAdapter();
		Intent sync = new Intent("intent_filter_string_inform_to_refresh_after_get_cha_yi_data_by_loop")
				.putExtra("book_id", b.book.id);
		// In round i, a busy-wait of i × 0.1 ms sits between the two broadcasts, so over 20 rounds
		// the second load starts at a different point in the first one.
		for (int i = 0; i < 20; i++) {
			// Two loads, the second started while the first may be filling its list.
			host.sendBroadcast(sync);
			shadowOf(Looper.getMainLooper()).idle();
			// A spin rather than a sleep sets this gap, in steps of 0.1 ms.
			for (long start = System.nanoTime(); System.nanoTime() - start < i * 100000L;) {
			}
			host.sendBroadcast(sync);
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the background loads time to finish, and the idle that follows
			// delivers their results to the list.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			int shown = 0;
			for (int s = 0; s < adapter.getSectionCount(); s++) {
				shown += adapter.getCountForSection(s);
			}
			// The label and the sum of the section counts are compared as one string, so a failure
			// shows both numbers.
			assertEquals("5位联系人 " + 5, count.getText() + " " + shown);
		}
	}
}
