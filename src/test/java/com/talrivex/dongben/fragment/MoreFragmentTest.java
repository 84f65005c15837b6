/*
 * Drives MoreFragment, the apps tab, inside a bare FragmentActivity against the stub server. The
 * first test waits for the ten tiles loaded from the server and drags the first tile onto the
 * second with synthetic touches. It then checks the new order on the grid and in the user's module
 * codes on the server, stores a notice and announces it to see the badge, and clicks every tile to
 * check the screen each one starts. The second test opens the app centre from the last tile and
 * toggles one app's row twice, so the tile count rises to eleven and falls back to ten.
 */
package com.talrivex.dongben.fragment;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.gongjijin.GongJiJinActivity;
import com.talrivex.dongben.activity.mall.MallActivity;
import com.talrivex.dongben.activity.more.AppCenterActivity;
import com.talrivex.dongben.activity.more.ChuangKeShuoListActivity;
import com.talrivex.dongben.activity.more.FunctionIntroductionActivity;
import com.talrivex.dongben.activity.msg.MessageActivity;
import com.talrivex.dongben.activity.remind.RemindActivity;
import com.talrivex.dongben.activity.scan.NameCardWelcomeActivity;
import com.talrivex.dongben.activity.wages.WagesActivity;
import com.talrivex.dongben.activity.yuewei.YueWeiListActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.Notice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;
import stubserver.AppsApi;
import stubserver.Server;
import stubserver.State;

/** G1 the apps grid of the apps tab, G2 turning apps on and off from it. */
@RunWith(AppRunner.class)
public class MoreFragmentTest {

	/**
	 * The server whose state the codes helper and the last check read while holding its lock.
	 */
	private final Server server = AppSupport.server();

	/** The apps tab alone in a screen, as MainTabActivity holds it. */
	private static FragmentActivity host() {
		// The fragment is added only after the activity is set up and visible.
		// executePendingTransactions runs the commit at once, so the fragment's views exist when
		// host returns.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/**
	 * Collects the tile titles in adapter order so that an assert can compare the whole order as
	 * one string.
	 */
	private static String tiles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((News) grid.getAdapter().getItem(i)).getNewsTitle());
		}
		return titles.toString();
	}

	private String codes(State.User user) {
		synchronized (server.state) {
			List<String> codes = new ArrayList<String>();
			// The codes come in the order the server keeps the user's modules; the drag test waits
			// until they start with the new order.
			AppsApi.modules(server.state, user).forEach(m -> codes.add(m.code));
			return codes.toString();
		}
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Builds a single-pointer event at height 40 and the given x with no meta state. Down and
		// event times are equal because only the action and position matter here.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 40, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** G1: the server's apps as tiles with the adverts above; a drag reorders them on the server; the notice tile
	 * counts unread notices; each tile opens its screen. */
	@Test
	public void g1ShowsReordersAndOpensTheApps() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		FragmentActivity activity = host();
		GridView grid = activity.findViewById(R.id.fragment_more_grid);
		// The grid fills from the server in the background, so the test waits for all ten tiles
		// before reading them.
		await("the server's apps", () -> grid.getAdapter().getCount() == 10);
		assertEquals("[消息, 提醒, 名片夹, 工资条, 公积金, 办公采购, 创客说, 约位, 客户, 添加应用]", tiles(grid));
		await("the adverts", () -> activity.findViewById(R.id.anvp_ad_view).getVisibility() == View.VISIBLE);

		// long-press 消息 and drag it onto 提醒
		shadowOf(Looper.getMainLooper()).idle();
		// This assumes three columns: cell is one column's width, so cell / 2 is the middle of the
		// first tile and cell * 3 / 2 the middle of the second. On a 300-pixel grid, for example,
		// the press lands at x 50 and the drop at x 150.
		int cell = grid.getWidth() / 3;
		touch(grid, MotionEvent.ACTION_DOWN, cell / 2);
		// Advances the main looper past the long-press timeout plus a 50 ms margin, so the grid
		// treats the press as a long press before the move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(grid, MotionEvent.ACTION_MOVE, cell * 3 / 2);
		touch(grid, MotionEvent.ACTION_UP, cell * 3 / 2);
		// Waiting on the server's codes confirms that the new order was saved, not only swapped on
		// screen.
		await("the order saved", () -> codes(user).startsWith("[remind, notice, vcard"));
		assertEquals("[提醒, 消息, 名片夹, 工资条, 公积金, 办公采购, 创客说, 约位, 客户, 添加应用]", tiles(grid));

		// a notice arrives (as the push receiver stores and announces it)
		await("the notices synced", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "intent_filter_string_receive_notice".equals(i.getAction())));
		// The unread flag is the string "true". After the drag the messages tile is at index 1,
		// and it should then show a count of 1.
		Notice notice = new Notice();
		notice.setId("n1");
		notice.setContent("明天开会");
		notice.setUnRead("true");
		// insertNotice takes the transaction's database, so it runs inside execTransaction; the
		// callback's null return is not used.
		SqliteTools.getInstance(activity).execTransaction(db -> {
			NoticeDbManager.getInstance(activity).insertNotice(db, notice);
			return null;
		});
		// After this broadcast the tab recounts the unread notices. It marks the badge through the
		// tile's select flag and puts the count in the tile's content.
		activity.sendBroadcast(new Intent("intent_filter_string_receive_notice"));
		await("the badge", () -> ((News) grid.getAdapter().getItem(1)).isSelect());
		assertEquals("1", ((News) grid.getAdapter().getItem(1)).getNewsContent());

		// The expected screens follow the tile order after the drag, one per tile, ending with the
		// app centre for the add-apps tile.
		Class<?>[] screens = { RemindActivity.class, MessageActivity.class, NameCardWelcomeActivity.class,
				WagesActivity.class, GongJiJinActivity.class, MallActivity.class, ChuangKeShuoListActivity.class,
				YueWeiListActivity.class, FunctionIntroductionActivity.class, AppCenterActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			// getNextStartedActivity takes the started intent off the queue, so each loop step
			// reads the intent its own click started.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Two tiles also pass extras: the mall tile passes the mall page URL, and the customer
			// tile passes the introduction name "customer".
			if (screens[i] == MallActivity.class) {
				assertEquals(Constants.MALL_MAIN_PAGE_URL, intent.getStringExtra("domainUrl"));
			} else if (screens[i] == FunctionIntroductionActivity.class) {
				assertEquals("customer", intent.getStringExtra("introduction_name"));
			}
		}
	}

	/** G2: from the tab's 添加应用, 订单 is turned on and shows as a tile, then off again. */
	@Test
	public void g2TurnsAnAppOnAndOff() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		FragmentActivity tab = host();
		GridView grid = tab.findViewById(R.id.fragment_more_grid);
		await("the server's apps", () -> grid.getAdapter().getCount() == 10);
		// Position 9 is the last tile, which opens AppCenterActivity.
		grid.performItemClick(grid.getChildAt(9), 9, 9);
		AppCenterActivity center = follow(tab, AppCenterActivity.class).get();
		// 工作: its title and 8 apps, 订单 the 7th; 系统: its title and 3 apps
		assertEquals(13, ((android.widget.ListView) center.findViewById(R.id.lv_app_info)).getAdapter().getCount());
		// Row 7 is the order app. One click turns it on at the server, and a tile for it appears
		// on the tab.
		clickRow(center, R.id.lv_app_info, 7);
		await("订单 on the tab", () -> grid.getAdapter().getCount() == 11);
		// The new tile sits at index 9, just before the add-apps tile, and the server lists order
		// right after customer.
		assertEquals("订单", ((News) grid.getAdapter().getItem(9)).getNewsTitle());
		assertEquals("[notice, remind, vcard, wages, fund, mall, article, workstation, customer, order, casme]", codes(user));

		// Clicking the same row again turns the app off.
		clickRow(center, R.id.lv_app_info, 7);
		await("订单 off the tab", () -> grid.getAdapter().getCount() == 10);
		// a system app's row sends nothing
		clickRow(center, R.id.lv_app_info, 10);
		// Row 10 is one of the three system apps; the first module still being open shows that the
		// click changed nothing there.
		synchronized (server.state) {
			assertEquals(true, AppsApi.modules(server.state, user).get(0).open);
		}
	}
}
