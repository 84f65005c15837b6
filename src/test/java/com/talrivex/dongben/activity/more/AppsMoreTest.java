/*
 * Robolectric tests of three screens in the more section, each built straight from its activity
 * class. A paged article list opens a row's page on the host, and the test fetches that page over
 * the network. A teaser screen picks its picture from an extra and closes at a tap. A share screen
 * only raises toasts when no social app is present. Checks look at toasts, started intents and
 * view state.
 */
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
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.News;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

/** G3 articles, G6 teasers, G7 sharing a web page (G1 and G2 from the apps tab: MoreFragmentTest). */
@RunWith(AppRunner.class)
public class AppsMoreTest {

	/** G3: the articles come a page at a time; a row opens its page on the host. */
	@Test
	public void g3ReadsArticles() throws Exception {
		AppSupport.login(AppSupport.newPhone());
		Activity activity = Robolectric.buildActivity(ChuangKeShuoListActivity.class).setup().get();
		// The waits trace the paging: the first load gives 10 rows and one onLoadMore brings the
		// count to 12. A second onLoadMore adds nothing and leaves the end-of-list toast.
		await("page 1", () -> rows(activity, R.id.xlv_chuangkeshuo) == 10);
		((ChuangKeShuoListActivity) activity).onLoadMore();
		await("page 2", () -> rows(activity, R.id.xlv_chuangkeshuo) == 12);
		((ChuangKeShuoListActivity) activity).onLoadMore();
		await("the end", () -> "没有更多的了".equals(ShadowToast.getTextOfLatestToast()));

		// Row 0 is the first article, so its intent must carry the detail URL with id=1. Reading
		// that URL then checks that the stub serves the article.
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
		// The introduction_name extra picks the picture: "order" must give
		// img_introduction_dingdan, matched by the resource id the drawable came from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionIntroductionActivity.class)
				.putExtra("introduction_name", "order");
		Activity activity = Robolectric.buildActivity(FunctionIntroductionActivity.class, intent).setup().get();
		ImageView image = activity.findViewById(R.id.iv_introduction);
		assertEquals(R.drawable.img_introduction_dingdan, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The tap goes to the outer container, not the image, and isFinishing shows that finish
		// was called.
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
		// Each click is checked right away, because getTextOfLatestToast only keeps the newest
		// toast.
		activity.findViewById(R.id.iv_share_to_weixin).performClick();
		assertEquals("请安装微信后再分享", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.iv_share_to_qq).performClick();
		assertEquals("用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", ShadowToast.getTextOfLatestToast());
	}
}
