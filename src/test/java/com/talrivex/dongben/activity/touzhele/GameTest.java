/*
 * The game screens are driven end to end against the server that AppRunner provides. The list
 * loads two games that are not yet downloaded, and its first row opens that game's detail. On the
 * detail, one tap on the control button downloads the APK under external storage, and a second tap
 * hands it to the package installer. The saved file must match, byte for byte, what the server
 * serves at the same path. The list that stayed open must then count the game as downloaded. Once
 * the APK is registered with the shadowed package manager, a freshly built list labels the row for
 * opening, and a click on it launches the package.
 */
package com.talrivex.dongben.activity.touzhele;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.follow;
import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Game;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageParser;

import stubserver.AppRunner;

/** G9: 偷着乐, the games, a game's detail, downloading its APK, handing it to the installer and opening it. */
@RunWith(AppRunner.class)
public class GameTest {

	@Test
	public void g9DownloadsAndInstallsAGame() throws Exception {
		// External storage is marked mounted before anything runs, because the APK is later read
		// back from under getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppSupport.login(AppSupport.newPhone());
		Activity list = Robolectric.buildActivity(GameListActivity.class).setup().visible().get();
		// The two headings are the only sign that the load has finished, so await polls the
		// not-downloaded count rather than reading the adapter.
		await("the games", () -> text(list, R.id.game_list_tv_no_download).equals("未下载游戏（2）"));
		assertEquals("已下载游戏（0）", text(list, R.id.game_list_tv_already_download));

		// Row 0 of the not-downloaded list is the game whose name and developer are asserted on
		// the detail screen.
		clickRow(list, R.id.game_list_no_downLoad, 0);
		Activity detail = follow(list, GameDetail.class).get();
		assertEquals("连连看", text(detail, R.id.touzhele_tv_game_name));
		assertTrue(text(detail, R.id.touzhele_tv_game_developer).contains("开发商：欢乐工作室"));
		// The screenshots arrive after the detail is shown, so the test waits until the image
		// strip holds two child views.
		await("the screenshots", () -> ((LinearLayout) detail.findViewById(R.id.touzhele_lay_game_images)).getChildCount() == 2);

		// The first click starts the download. The button's label turning to 安装 marks that it has
		// finished, so the byte comparison below runs only on a complete file.
		detail.findViewById(R.id.touzhele_btn_game_control).performClick();
		await("the download", () -> text(detail, R.id.touzhele_btn_game_control).equals("安装"));
		// The local name is the server file name kept under dongben/touzhele, so both sides of the
		// comparison refer to the same APK.
		File apk = new File(Environment.getExternalStorageDirectory(), "dongben/touzhele/com.example.lianliankan.apk");
		try (InputStream in = new URL(AppSupport.server().baseUrl() + "/touzhele/com.example.lianliankan.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// The same button, now in its install state, starts an ACTION_VIEW intent with the APK
		// MIME type, and its data path is the downloaded file.
		detail.findViewById(R.id.touzhele_btn_game_control).performClick();
		Intent install = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The list activity built at the start is still alive and must move the game across, so
		// the counts go from 2 and 0 to 1 and 1.
		await("the downloaded game", () -> text(list, R.id.game_list_tv_already_download).equals("已下载游戏（1）"));
		assertEquals("未下载游戏（1）", text(list, R.id.game_list_tv_no_download));
		// Adapter item 0 of the downloaded list is a Game; its name, version name and version code
		// joined by spaces must read 连连看 1.2 12.
		Game game = (Game) ((ListView) list.findViewById(R.id.game_list_already_downLoad)).getAdapter().getItem(0);
		assertEquals("连连看 1.2 12", game.getGameName() + " " + game.getVersionName() + " " + game.getVersionCode());

		// installed as the system installer does it, from the package; the list opened again offers to open it
		shadowOf(list.getPackageManager()).addPackageInternal(ShadowPackageParser.callParsePackage(apk.toPath()));
		// A new list is built after registration, so its downloaded row is bound while the package
		// is known to the package manager.
		Activity again = Robolectric.buildActivity(GameListActivity.class).setup().visible().get();
		await("the list again", () -> text(again, R.id.game_list_tv_already_download).equals("已下载游戏（1）"));
		ListView downloaded = (ListView) again.findViewById(R.id.game_list_already_downLoad);
		assertEquals("打开", ((TextView) downloaded.getAdapter().getView(0, null, downloaded)
				.findViewById(R.id.touzhele_list_item_tv_anzhuang)).getText().toString());
		// Clicking the downloaded row starts an activity, and only the package name of its
		// component is checked.
		clickRow(again, R.id.game_list_already_downLoad, 0);
		assertEquals("com.example.lianliankan", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
	}
}
