/*
 * Checks the phone address book screens. The contact list's title counts all three contacts, and
 * the structure screen opened from it shows the same count. Clicking the first group row replaces
 * the list with that group's members and writes the group's name and size into the path label.
 */
package com.talrivex.dongben.activity.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class MobileContactTest {

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.nav_txt_title)).getText().toString();
	}

	/** B18: the phone's address book A-Z, its groups (and the default one) and a group's members. */
	@Test
	public void b18BrowsePhoneBook() {
		PhoneBook.install();
		AppSupport.login(AppSupport.newPhone());
		long colleagues = PhoneBook.addGroup("同事");
		PhoneBook.add("张三", "13800000081", colleagues);
		PhoneBook.add("李四", "13800000082");
		PhoneBook.add("王五", "13800000083", colleagues);

		final Activity a = Robolectric.buildActivity(MobileContactActivity.class).setup().visible().get();
		AppSupport.waitUntil("the contacts", () -> title(a).equals("手机通讯录 ( 3人 )"));
		a.findViewById(R.id.ital_organizational_structure).performClick();
		final Activity groups = Robolectric.buildActivity(MobileContactStructureActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().visible().get();
		final ListView list = (ListView) groups.findViewById(R.id.my_listview_single);
		AppSupport.waitUntil("the groups", () -> title(groups).equals("手机通讯录 ( 3人 )"));
		// Adapter positions include the header views, so the first group comes right after them.
		int top = list.getHeaderViewsCount();
		list.performItemClick(null, top, list.getAdapter().getItemId(top));
		// Waits until the first entry after the headers is a Member and the adapter holds the two
		// colleagues plus headers and footers.
		AppSupport.waitUntil("the group's members", () -> list.getAdapter().getItem(top) instanceof Member
				&& list.getAdapter().getCount() == top + 2 + list.getFooterViewsCount());
		assertEquals("张三", ((Member) list.getAdapter().getItem(top)).getName());
		assertEquals("  >  同事(2人)", ((TextView) groups.findViewById(R.id.tv_group)).getText().toString());
	}
}
