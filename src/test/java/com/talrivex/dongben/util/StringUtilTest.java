package com.talrivex.dongben.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The compressed contact import (B11, BookInfoManager/MemberInfoManager) and the empty-text rule.
 */
public class StringUtilTest {

	private static final String JSON = "{\"book_name\":\"动本通讯录\",\"contacts\":[{\"name\":\"张三\",\"mobile\":\"13800000000\"}]}";

	@Test
	public void compressedTextCrossesToTheServerAndBack() throws Exception {
		// The app's request, as the managers send it: gzip, then Base64 with line breaks.
		String request = new String(Base64.encode(com.talrivex.dongben.preferences.StringUtil.compress(JSON), Base64.DEFAULT));
		// The server reads it with the JDK alone.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(request)));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			plain.write(buffer, 0, n);
		}
		assertEquals(JSON, plain.toString("UTF-8"));

		// The server's answer, gzip and Base64 by the JDK, read back as the managers do.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(zipped);
		out.write(JSON.getBytes("UTF-8"));
		out.close();
		String answer = java.util.Base64.getEncoder().encodeToString(zipped.toByteArray());
		assertEquals(JSON, StringUtil.uncompress(Base64.decode(answer, Base64.DEFAULT)));
	}

	@Test
	public void onlyNullAndNoTextAreEmpty() {
		assertTrue(StringUtil.isStringEmpty(null));
		assertTrue(StringUtil.isStringEmpty(""));
		assertFalse(StringUtil.isStringEmpty(" "));
		assertFalse(StringUtil.isStringEmpty("0"));
	}
}
