/*
 * Fetches one page of articles from the article_get_all endpoint and turns the JSON reply into a
 * Msg. The Msg's data is a list of News, and its result is the total page count as a string. A
 * null or blank reply returns the Msg as first created. A parse failure keeps any envelope fields
 * already set and replaces the message text with a parse-error string.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangKeInfoManager {
	public static Msg getChuangkeShuoList(String token, int pageIndex) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// pageIndex is sent as decimal text, so 3 becomes "3".
		params.put("pageindex", pageIndex + "");
		params.put("json_str", "");
		String url = Constants.NEW_URL + "article_get_all";
		String result = HttpUtils_2.connect(url, params);
		if (result != null && result.trim().length() != 0) {
			JSONObject rootObject;
			try {
				rootObject = new JSONObject(result);
				// success arrives as a string and is compared ignoring case, so "true" and "TRUE"
				// both count. A missing key makes getString throw into the catch below.
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// rootObject now points at the nested result object, and every later read is
				// relative to it.
				rootObject = rootObject.getJSONObject("result");
				String totalPage = rootObject.getString("totalpage");
				JSONArray record = rootObject.getJSONArray("list");
				List<News> newsList = new ArrayList<News>();
				if (record != null && record.length() > 0) {
					int count = record.length();
					for (int i = 0; i < count; i++) {
						JSONObject object = record.getJSONObject(i);
						News info = new News();
						info.setNewsTitle(object.getString("title"));
						String imgUrl = object.getString("img_url");
						// An empty img_url stays "", otherwise it gets the image base prefix, e.g.
						// "a.jpg" becomes NEW_IMG_URL + "a.jpg".
						info.setSmallPictureUrl(TextUtils.isEmpty(imgUrl) ? "" : (Constants.NEW_IMG_URL + imgUrl));
						info.setNewsContent(object.getString("zhaiyao"));
						info.setNewsDate(object.getString("add_time"));
						info.setTargetURL(Constants.HOST_URL + "/aspx/article_detail.aspx?id=" + object.getString("id"));
						newsList.add(info);
					}
				}
				// A blank totalpage is reported as "0", so the result handed to callers is never
				// empty.
				if(TextUtils.isEmpty(totalPage)){
					totalPage="0";
				}
				msg.setResult(totalPage);
				msg.setData(newsList);
			} catch (Exception e) {
				e.printStackTrace();
				// The Msg text is replaced here, and data and result stay unset if parsing stopped
				// before they were assigned.
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
}
