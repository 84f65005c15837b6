package com.talrivex.dongben.activity.voice;

import static com.talrivex.dongben.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MsgBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class AsrActivityTest {

	/** D9: the voice screen builds its grammar from the contacts; the speech stand-in refuses it, so a tap builds again. */
	@Test
	public void d9GrammarIsRefusedByTheStandIn() {
		new MsgBook();
		AsrActivity activity = Robolectric.buildActivity(AsrActivity.class, new Intent()).setup().get();
		waitUntil("the grammar is refused", () -> "语法构建失败".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.iv_voice_speech).performClick();
		assertEquals("正在构建语法文件， 请稍等...", ShadowToast.getTextOfLatestToast());
	}
}
