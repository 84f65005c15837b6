/*
 * Calls the other_gotogether endpoints and a bottom advert slot. Each method posts a parameter map
 * through HttpUtils_2.connect and unpacks the JSON reply into a Msg, handling success, code and
 * msg in the same way. getPassingListByType and addAndEditPassing read the same keys into Passing
 * objects: image paths get HOST_URL prefixed, go_time is reformatted to HH:mm, and status combined
 * with pctype either sets the public flag or resets the way to 0. The list call returns a page
 * count plus a list, the edit call returns one Passing, and the delete call returns a status
 * string.
 */
package com.talrivex.dongben.component.manager;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassingManager {

	/**
	 * 得到路过广告信息
	 * 
	 * @return
	 */
	public static Msg getNewsList() {

		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		// This is the same advert endpoint as GameManager.getNewsList, with a different type and
		// the bottom slot. The items are parsed the same way.
		params.put("type", "qiushaodai");
		params.put("inpath", "bottom");

		String url = Constants.NEW_URL + "common_advert_get";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		List<News> newsList = new ArrayList<News>();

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

				JSONObject jObjNews = jsonArray.getJSONObject(i);
				News news = new News();
				news.setBigPictureUrl(Constants.HOST_URL
						+ jObjNews.getString("img_url"));
				news.setCommodityId(1);
				news.setTargetURL(jObjNews.getString("target_url"));

				newsList.add(news);
			}

			msg.setData(newsList);
		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}

		return msg;
	}

	/**
	 * 按类型得到路过信息列表
	 * 
	 * @param token
	 * @param pageIndex
	 * @param type
	 * @param bookid
	 * @return
	 */
	public static Msg getPassingListByType(String token, int pageIndex,
			int type, String bookid) {

		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("pageindex", pageIndex + "");
		params.put("type", type + "");
		params.put("bookid", bookid);

		String url = Constants.NEW_URL + "other_gotogether_get_all";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		// Unlike the advert call, a reply that contains only whitespace also counts as empty.
		if (mLoginInfo == null || mLoginInfo.trim().length() == 0) {
			return msg;
		}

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

			JSONObject jObj = rootObj.getJSONObject("result");

			// Slot 0 holds the total page count as an Integer and slot 1 holds the list of Passing
			// objects. Slot 0 stays null when totalpage is empty.
			Object[] tempObjects = new Object[2];

			String totalpage = jObj.getString("totalpage");// 得到总页数
			if (!StringUtil.isStringEmpty(totalpage))
				tempObjects[0] = Integer.parseInt(totalpage);

			JSONArray jsonArray = jObj.getJSONArray("list");
			List<Passing> passingList = new ArrayList<Passing>();

			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jObjSub = jsonArray.getJSONObject(i);
				Passing passing = new Passing();
				passing.setId(jObjSub.getString("id"));
				passing.setMemberName(jObjSub.getString("title"));
				passing.setMemberPhone(jObjSub.getString("mobile"));
				passing.setMemberHeadUrl(Constants.HOST_URL
						+ jObjSub.getString("img_url"));
				passing.setMemberId(jObjSub.getString("user_id"));
				String tempTime = jObjSub.getString("go_time");// 得到时间值

				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				// Date(String) parses go_time with the legacy Date.parse rules. A value it cannot
				// parse throws IllegalArgumentException and aborts the whole list in the catch.
				// The formatter keeps only the hour and minute in the default time zone, for
				// example 14:05.
				Date date = new Date(tempTime);
				tempTime = formatter.format(date);

				passing.setStartTime(tempTime);

				String passingWay = jObjSub.getString("pctype");
				passing.setPassingWay(passingWay);

				String startPlace = jObjSub.getString("form"); // 起始位置
				passing.setStartPlace(startPlace);

				String endPlace = jObjSub.getString("destination"); // 终点位置
				passing.setEndPlace(endPlace);

				String leaveMessage = jObjSub.getString("remark"); // 留言
				passing.setLeaveMessage(leaveMessage);

				String carType = jObjSub.getString("tooltype"); // 车类型
				passing.setCarType(carType);

				String passingType = jObjSub.getString("status"); // 公开类型
				// Status 1 or 2 sets the public flag only when pctype is 2 or 3, and status 3 with
				// pctype 1 rewrites the way to 0. Any other pair leaves the Passing's default
				// public flag and the raw pctype. For example, status 2 with pctype 3 gives public
				// false with way 3.
				if (passingType.equals("1")
						&& (passing.getPassingWay().equals("2") || passing
								.getPassingWay().equals("3"))) {
					passing.setPublic(true);
				} else if (passingType.equals("2")
						&& (passing.getPassingWay().equals("2") || passing
								.getPassingWay().equals("3"))) {
					passing.setPublic(false);
				} else if (passingType.equals("3")
						&& passing.getPassingWay().equals("1")) {
					passing.setPassingWay("0");
				}

				// Only the string 1 means the member has a car; any other value, including 0 or an
				// empty string, gives false.
				String carOrNot = jObjSub.getString("type"); // 是否有车
				if (carOrNot.equals("1")) {
					passing.setHasCar(true);
				} else {
					passing.setHasCar(false);
				}
				passingList.add(passing);
			}
			tempObjects[1] = passingList;
			msg.setData(tempObjects);

		} catch (Exception e) {
			e.printStackTrace();
			// Of all these methods, only this one forces success to false on a parse failure.
			// Because setData comes after the loop, a failed parse here never reports success
			// without data.
			msg.setSuccess(false);
			msg.setMsg("数据解析异常");
		}

		return msg;
	}

	/**
	 * 添加/编辑路过信息
	 * 
	 * @param token
	 * @param id
	 * @param type
	 * @param pcType
	 * @param startTime
	 * @param toolType
	 * @param startPlace
	 * @param endPlace
	 * @param remark
	 * @param bookId
	 * @return
	 */
	public static Msg addAndEditPassing(String token, String id,
			String type, String pcType, String startTime,
			String toolType, String startPlace, String endPlace,
			String remark, String bookId) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Several request keys differ from the Java names: gotime, form and destination carry the
		// start time and the two places.
		params.put("id", id);
		params.put("type", type);
		params.put("pctype", pcType);
		params.put("gotime", startTime);
		params.put("tooltype", toolType);
		params.put("form", startPlace);
		params.put("destination", endPlace);
		params.put("remark", remark);
		params.put("bookid", bookId);

		String url = Constants.NEW_URL + "other_gotogether_edit";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || mLoginInfo.trim().length() == 0) {
			return msg;
		}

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

			// result is an array here and only its first element is read. An empty array leaves
			// data unset while success stays true.
			JSONArray jsonArray = rootObj.getJSONArray("result");
			if (jsonArray.length() > 0) {

				JSONObject jObj = jsonArray.getJSONObject(0);
				Passing passing = new Passing();
				if (jObj != null) {
					passing.setId(jObj.getString("id"));
					String carOrNot = jObj.getString("type");
					if (carOrNot.equals("1")) {
						passing.setHasCar(true);
					} else {
						passing.setHasCar(false);
					}
					passing.setMemberName(jObj.getString("title"));
					passing.setMemberPhone(jObj.getString("mobile"));
					passing.setMemberHeadUrl(Constants.HOST_URL
							+ jObj.getString("img_url"));
					passing.setMemberId(jObj.getString("user_id"));
					passing.setPassingWay(jObj.getString("pctype"));
					passing.setCarType(jObj.getString("tooltype"));
					passing.setStartPlace(jObj.getString("form"));
					passing.setEndPlace(jObj.getString("destination"));
					passing.setLeaveMessage(jObj.getString("remark"));

					String passingType = jObj.getString("status"); // 公开类型
					if (passingType.equals("1")
							&& (passing.getPassingWay().equals("2") || passing
									.getPassingWay().equals("3"))) {
						passing.setPublic(true);
					} else if (passingType.equals("2")
							&& (passing.getPassingWay().equals("2") || passing
									.getPassingWay().equals("3"))) {
						passing.setPublic(false);
					} else if (passingType.equals("3")
							&& passing.getPassingWay().equals("1")) {
						passing.setPassingWay("0");
					}

					String startTimeStr = jObj.getString("go_time");
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
							Locale.getDefault());
					// Parsed and formatted with the same Date(String) and HH:mm steps as in
					// getPassingListByType.
					Date date = new Date(startTimeStr);
					startTimeStr = formatter.format(date);
					passing.setStartTime(startTimeStr);
				}
				msg.setData(passing);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}
		return msg;
	}

	/**
	 * 删除和关闭路过信息
	 * 
	 * @param token
	 * @param passingId
	 * @param type
	 * @return
	 */
	public static Msg deleteAndClosePassingInfo(String token, String passingId,
			String type) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("gotogetherid", passingId);
		params.put("type", type);

		String url = Constants.NEW_URL + "other_gotogether_get_del";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || mLoginInfo.trim().length() == 0) {
			return msg;
		}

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

			// getString returns the text form of result, so an empty string skips parsing. An
			// empty array still gives the non-empty text [], and getJSONObject(0) then throws into
			// the catch.
			if (!StringUtil.isStringEmpty(rootObj.getString("result"))) {
				JSONArray jsonArray = rootObj.getJSONArray("result");

				JSONObject jObj = jsonArray.getJSONObject(0);
				if (jObj != null) {
					String status = jObj.getString("status");
					// Data is the status string itself, not a Passing.
					msg.setData(status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}

		return msg;
	}
}
