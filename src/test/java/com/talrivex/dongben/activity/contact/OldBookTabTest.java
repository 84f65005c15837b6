/*
 * Tests the contacts tab's fragments inside a bare FragmentActivity host. ContactFragment holds
 * ContactGroupFragment among its child fragments. The group list carries header and footer views,
 * so counts and click positions include getHeaderViewsCount. The view built for adapter position 1
 * is the total row, and each test waits for its text. Server state is changed or a broadcast is
 * sent, then onRefresh or the update is expected to reload the groups.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.db.DataBaseHelper;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.fragment.ContactFragment;
import com.talrivex.dongben.fragment.ContactGroupFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class OldBookTabTest {

	/** B21: the older contacts tab: groups with their counts, a group's members, a refresh, and the book list. */
	@Test
	public void b21OlderBookTab() {
		NewBook b = new NewBook("星河科技", "李四 13800000091 研发部", "王五 13800000092");
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commit();
		// executePendingTransactions runs the commit now, so the fragment's views exist when the
		// waits begin.
		host.getSupportFragmentManager().executePendingTransactions();
		AppSupport.waitUntil("the group page", () -> host.findViewById(R.id.my_listview_single) != null);
		final ListView groups = (ListView) host.findViewById(R.id.my_listview_single);
		// Two group rows sit between the header and footer views.
		AppSupport.waitUntil("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == groups.getHeaderViewsCount() + 2
				+ groups.getFooterViewsCount());
		// This one TextView is kept, and the later waits read its text, expecting it to be updated
		// in place.
		final TextView total = (TextView) groups.getAdapter().getView(1, null, groups);
		assertEquals("总人数(3人)", total.getText().toString());

		synchronized (b.server.state) {
			// The new contact goes into the group of the first member, found through that server
			// contact's groupId.
			State.Group dev = b.server.state.groups.get(b.contact("13800000091").groupId);
			b.server.state.addContact(dev, "赵六", "13800000093");
		}
		// onRefresh is called directly on the group page, reached through the child manager of the
		// first fragment.
		for (Fragment page : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (page instanceof ContactGroupFragment) {
				((ContactGroupFragment) page).onRefresh();
			}
		}
		// Advancing the main looper by 300 ms lets its delayed tasks up to then run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppSupport.waitUntil("the refreshed count", () -> total.getText().toString().equals("总人数(4人)"));

		// Positions count header rows first, so header count plus one is the group row clicked to
		// start ContactListActivity.
		int dev = groups.getHeaderViewsCount() + 1;
		groups.performItemClick(null, dev, groups.getAdapter().getItemId(dev));
		Intent members = shadowOf(host).getNextStartedActivity();
		final ListView list = (ListView) Robolectric.buildActivity(ContactListActivity.class, members).setup().visible().get()
				.findViewById(R.id.lvContactList);
		// The group now holds its original member and the one added on the server, plus any footer
		// rows.
		AppSupport.waitUntil("the group's members", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + list.getFooterViewsCount());
		assertEquals("李四", ((Member) list.getAdapter().getItem(0)).getName());

		// The tab's back button opens the book list.
		host.findViewById(R.id.nav_img_back).performClick();
		assertEquals(ContactBookListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** B21: a pull on the group page that ends after the user has left the page still reloads its groups. */
	@Test
	public void b21PullEndingAfterThePageIsGone() {
		NewBook b = new NewBook("星河科技", "李四 " + AppSupport.newPhone() + " 研发部");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		ContactGroupFragment page = new ContactGroupFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView groups = (ListView) host.findViewById(R.id.my_listview_single);
		AppSupport.waitUntil("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1);
		TextView total = (TextView) groups.getAdapter().getView(1, null, groups);
		assertEquals("总人数(2人)", total.getText().toString());
		synchronized (b.server.state) {
			b.server.state.addContact(b.server.state.groups.get(b.contact(b.phone).groupId), "赵六", AppSupport.newPhone());
		}
		// The page is removed right after the pull starts, and the total view held from before
		// must still show the new count.
		page.onRefresh();
		host.getSupportFragmentManager().beginTransaction().remove(page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		AppSupport.await("the reload", () -> total.getText().toString().equals("总人数(3人)"));
	}

	/** B21: a group change told while the group page is still on its first load is taken in, not a crash. */
	@Test
	public void b21GroupChangeDuringTheFirstLoad() {
		new NewBook("星河科技", "李四 " + AppSupport.newPhone() + " 研发部");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		// The broadcast is sent and the looper idled while the lock is held, so the change arrives
		// before the first load has finished.
		synchronized (DataBaseHelper.class) {
			// the first load waits for the database until the change has been told
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactGroupFragment()).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			host.sendBroadcast(new Intent("intent_filter_string_update_group"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView groups = (ListView) host.findViewById(R.id.my_listview_single);
		// Once the lock is released the load completes, and the total row shows both people.
		AppSupport.waitUntil("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1
				&& ((TextView) groups.getAdapter().getView(1, null, groups)).getText().toString().equals("总人数(2人)"));
	}
}
