package com.talrivex.dongben.old;

import static com.talrivex.dongben.AppSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MainActivity;
import com.talrivex.dongben.activity.set.impl.MassActivity;
import com.talrivex.dongben.activity.set.impl.ShareActivity;
import com.talrivex.dongben.activity.set.impl.ShareListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/**
 * H4: inviting colleagues and bulk SMS. The manager gives his name (updateMemberByToken), picks every colleague and
 * they are the invitation's recipients; the bulk SMS opens the messaging app addressed to every picked member.
 */
@RunWith(AppRunner.class)
public class InviteTest {

	@Test
	public void inviteByNameAndBulkSms() {
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		String li = AppSupport.newPhone();
		String han = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		final State.Contact self;
		synchronized (server.state) {
			State.Group dev = server.state.addGroup(server.state.addBook("东本科技", manager), "研发部");
			self = server.state.addContact(dev, "王经理", managerPhone);
			server.state.addContact(dev, "李雷", li);
			server.state.addContact(dev, "韩梅梅", han);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView count = (TextView) main.findViewById(R.id.main_group_count);
		AppSupport.waitUntil("the directory", () -> "4人".equals(count.getText().toString()));

		main.findViewById(R.id.setrelatinform).performClick();
		ShareActivity share = follow(main, ShareActivity.class).get();
		((EditText) share.findViewById(R.id.managenameetname)).setText("王强");
		share.findViewById(R.id.managernamebtnext).performClick();
		ShareListActivity list = follow(share, ShareListActivity.class).get();
		list.findViewById(R.id.share_check_all_btn).performClick();
		// sending needs the phone's SMS service, which the host lacks: the picked colleagues are the recipients
		assertEquals("确定（3）", ((TextView) list.findViewById(R.id.sms_share)).getText().toString());
		// a search reloads the colleagues unpicked, and the recipients follow, so nobody unseen gets it
		((EditText) list.findViewById(R.id.search_share_edit)).setText("李");
		assertEquals("确定（0）", ((TextView) list.findViewById(R.id.sms_share)).getText().toString());
		AppSupport.waitUntil("the name on the server", () -> {
			synchronized (server.state) {
				return "王强".equals(self.title);
			}
		});

		main.findViewById(R.id.mass).performClick();
		MassActivity mass = follow(main, MassActivity.class).get();
		mass.findViewById(R.id.check_all_btn).performClick();
		mass.findViewById(R.id.sms_mass).performClick();
		Intent sms = shadowOf(mass).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + managerPhone + "," + li + "," + han, sms.getDataString());
	}
}
