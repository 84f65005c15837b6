package com.talrivex.dongben.activity.more;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.News;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.AppsApi;
import stubserver.Server;
import stubserver.State;

/** G2's rules, G3 articles, G6 teasers, G7 sharing a web page (G1 and G2 from the apps tab: MoreFragmentTest). */
@RunWith(AppRunner.class)
public class AppsMoreTest {

	private final Server server = AppSupport.server();

	private boolean open(State.User user, String code) {
		synchronized (server.state) {
			return AppsApi.modules(server.state, user).stream().filter(m -> m.code.equals(code)).findFirst().get().open;
		}
	}

	/** G2's rules on the server: system apps stay on, unknown apps are refused, a new order keeps the rest behind it. */
	@Test
	public void g2ServerRefusesSystemAndUnknownApps() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		assertEquals("系统应用不能关闭", UserManager.set_user_module_open_state(user.token, "notice", false).getMsg());
		assertEquals("应用不存在", UserManager.set_user_module_open_state(user.token, "game", true).getMsg());
		assertTrue(UserManager.set_user_module_sort(user.token, new JSONArray().put("mall").put("notice")).isSuccess());
		JSONArray modules = (JSONArray) UserManager.get_user_module_by_token(user.token).getData();
		assertEquals("mall", modules.optJSONObject(0).optString("code"));
		assertEquals("notice", modules.optJSONObject(1).optString("code"));
		assertEquals("remind", modules.optJSONObject(2).optString("code"));
		assertEquals(11, modules.length());
	}

	/** G3: the articles come a page at a time; a row opens its page on the host. */
	@Test
	public void g3ReadsArticles() throws Exception {
		AppSupport.login(AppSupport.newPhone());
		Activity activity = Robolectric.buildActivity(ChuangKeShuoListActivity.class).setup().get();
		await("page 1", () -> rows(activity, R.id.xlv_chuangkeshuo) == 10);
		((ChuangKeShuoListActivity) activity).onLoadMore();
		await("page 2", () -> rows(activity, R.id.xlv_chuangkeshuo) == 12);
		((ChuangKeShuoListActivity) activity).onLoadMore();
		await("the end", () -> "没有更多的了".equals(ShadowToast.getTextOfLatestToast()));

		clickRow(activity, R.id.xlv_chuangkeshuo, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("intent_bundle_key_common_web_view_url");
		assertEquals(Constants.HOST_URL + "/aspx/article_detail.aspx?id=1", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("如何找到第一个客户"));
		}
	}

	/** G6: a teaser shows its picture and closes at a tap. */
	@Test
	public void g6ShowsATeaser() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionIntroductionActivity.class)
				.putExtra("introduction_name", "order");
		Activity activity = Robolectric.buildActivity(FunctionIntroductionActivity.class, intent).setup().get();
		ImageView image = activity.findViewById(R.id.iv_introduction);
		assertEquals(R.drawable.img_introduction_dingdan, shadowOf(image.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.rl_main_container).performClick();
		assertTrue(activity.isFinishing());
	}

	/** G7: with no social app installed, sharing a page says what is missing. */
	@Test
	public void g7ShareNeedsTheSocialApps() {
		News news = new News();
		news.setNewsTitle("创客说");
		news.setTargetURL(Constants.HOST_URL + "/aspx/article_detail.aspx?id=1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWebPageActivity.class)
				.putExtra("extras_news_info", news);
		Activity activity = Robolectric.buildActivity(ShareWebPageActivity.class, intent).setup().get();
		activity.findViewById(R.id.iv_share_to_weixin).performClick();
		assertEquals("请安装微信后再分享", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.iv_share_to_qq).performClick();
		assertEquals("用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", ShadowToast.getTextOfLatestToast());
	}
}
