/*
 * Fetches game and advert data over HTTP through HttpUtils_2.connect and turns each JSON reply
 * into a Msg. Each method sends a parameter map to Constants.NEW_URL plus an endpoint name and
 * returns an empty Msg when the reply is null or empty. Otherwise it copies success, the optional
 * code and msg from the root object. It walks the result array only when success reads "true" in
 * any letter case, and it prefixes relative image paths with Constants.HOST_URL. A parse failure
 * is printed and replaces the message text, while success keeps whatever value was already set.
 */
package com.talrivex.dongben.component.manager;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Game;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameManager {

	/**
	 * 得到玩家游戏信息
	 * 
	 * @param token
	 * @return
	 */
	public static Msg getGameList(String token) {

		// This object is returned unchanged when the request yields nothing, so the caller gets a
		// default Msg with no data.
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		String url = Constants.NEW_URL + "other_stealjoy_all";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		List<Game> songList = new ArrayList<Game>();

		try {
			JSONObject rootObj = new JSONObject(mLoginInfo);

			// The flag is read with getString, so a JSON boolean true and the quoted string "true"
			// both match. A missing key throws, and the exception lands in the catch.
			boolean b = rootObj.getString("success")
					.equalsIgnoreCase("true") ? true : false;
			msg.setSuccess(b);

			if (rootObj.has("code"))
				msg.setStatusCode(rootObj.getString("code"));
			msg.setMsg(rootObj.getString("msg"));
			if (!msg.isSuccess())
				return msg;

			JSONArray jsonArray = rootObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jObjSong = jsonArray.getJSONObject(i);
				Game game = new Game();
				game.setId(jObjSong.getString("id"));
				// img_url is relative. For example, upload/a.png becomes Constants.HOST_URL
				// followed by upload/a.png.
				game.setGameLogo(Constants.HOST_URL
						+ jObjSong.getString("img_url"));

				game.setGameName(jObjSong.getString("title"));
				game.setPackageName(jObjSong.getString("packagename"));
				game.setVersionName(jObjSong.getString("versionname"));
				game.setGameDeveloper(jObjSong.getString("gamedeveloper"));
				game.setGameSize(jObjSong.getString("gamesize"));

				String versionCode = jObjSong.getString("versioncode");
				// An empty versioncode leaves the Game's default version code. A non-numeric value
				// throws NumberFormatException, which ends the loop in the catch.
				if (!StringUtil.isStringEmpty(versionCode)) {
					game.setVersionCode(Integer.parseInt(versionCode));
				}
				game.setDescription(jObjSong.getString("content"));
				game.setGameDownloadURL(jObjSong.getString("link_url"));

				songList.add(game);
			}
			msg.setData(songList);

		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}
		// Data is set again after the try, so after a parse error the caller still receives the
		// games read before it. An early return for an unsuccessful reply skips this line.
		msg.setData(songList);
		return msg;
	}

	/**
	 * 得到游戏广告信息
	 * 
	 * @return
	 */
	public static Msg getNewsList() {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		// These fixed type and inpath values choose which adverts the server returns.
		params.put("type", "touzhele");
		params.put("inpath", "top");

		String url = Constants.NEW_URL + "common_advert_get";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		List<News> songList = new ArrayList<News>();

		try {
			JSONObject rootObj = new JSONObject(mLoginInfo);

			boolean b = rootObj.getString("success")
					.equalsIgnoreCase("true") ? true : false;
			msg.setSuccess(b);

			if (rootObj.has("code"))
				msg.setStatusCode(rootObj.getString("code"));
			msg.setMsg(rootObj.getString("msg"));
			if (!msg.isSuccess())
				return msg;

			JSONArray jsonArray = rootObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObjSong = jsonArray.getJSONObject(i);
				News news = new News();
				news.setBigPictureUrl(Constants.HOST_URL
						+ jObjSong.getString("img_url"));
				// Every advert gets commodity id 1. Only the image and the target URL come from
				// the reply.
				news.setCommodityId(1);
				news.setTargetURL(jObjSong.getString("target_url"));
				songList.add(news);
			}
			msg.setData(songList);

		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}
		// Unlike getGameList, data is set only when parsing completes, so a failure leaves it
		// unset.
		return msg;
	}

	/**
	 * 得到游戏详情图片
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static Msg getGameDetailImages(String token, String id) {

		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);

		String url = Constants.NEW_URL + "other_stealjoy_get";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		List<String> booksList = new ArrayList<String>();

		try {
			JSONObject rootObj = new JSONObject(mLoginInfo);

			boolean b = rootObj.getString("success")
					.equalsIgnoreCase("true") ? true : false;
			msg.setSuccess(b);

			if (rootObj.has("code"))
				msg.setStatusCode(rootObj.getString("code"));
			msg.setMsg(rootObj.getString("msg"));
			if (!msg.isSuccess())
				return msg;

			JSONArray jsonArray = rootObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObjSong = jsonArray.getJSONObject(i);
				// Each item contributes only its thumbnail path, made absolute with HOST_URL, so
				// the data is a list of URL strings.
				String path = Constants.HOST_URL
						+ jObjSong.getString("thumb_path");

				booksList.add(path);
			}
			msg.setData(booksList);

		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}
		return msg;
	}
}
