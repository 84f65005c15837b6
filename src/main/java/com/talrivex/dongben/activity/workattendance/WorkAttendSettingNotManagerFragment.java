/*
 * Shows a read-only attendance setup to a user who is not a manager. A caller parses the server
 * JSON with analyzeWorkAttendInfo, passes the pieces to the setters, then calls updateView. Under
 * MESSAGE_ID_REFRESH_UI, loadData turns the stored repeat-day string into a label. refresh then
 * writes that label, the overtime text, the work-time rows and "set" markers for Wi-Fi and address
 * into the views found in initView. Values set after the last updateView do not appear until it is
 * called again. Tapping the Wi-Fi or address row opens a detail screen only when that data is
 * present.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 考勤设置Fragment 非管理员
 */
public class WorkAttendSettingNotManagerFragment extends BaseFram implements View.OnClickListener {

	/**
	 * Work-time entries, each shown as its own row by buildTimeItem; setWorkTimeList replaces this
	 * with a new copy.
	 */
	private List<String> mTimeList = new ArrayList<String>();
	private String overTime = "";// 超过多少时间
	private String repeatDate = "";// 重复日，逗号分隔
	/**
	 * Holds the caller's list object itself, so later changes to that list appear on the next
	 * refresh.
	 */
	private ArrayList<String> bindWifis = new ArrayList<String>();//绑定的wifi名称
	/**
	 * Filled only as a whole by setAddressInfo; an empty slot 0 means no address is set, and slot
	 * 3 is stored but not read in this class.
	 */
	private String[] sendRedAddressInfo = { "", "", "", "" };//考勤地址  0：地址名称。1：longitude 经度。2：latitude   纬度。

	private LinearLayout ll_time_container = null;// 工作时间
	private TextView tv_repeat_value = null;// 重复
	private TextView tv_work_overtime = null;// 超过
	private TextView tv_wifi_name = null;//wifi
	private TextView tv_address_info = null;// 地址信息
	private LinearLayout ll_address_container = null;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_attend_set_not_manager, container, false);
		LinearLayout ll_wifi_settting = (LinearLayout) view.findViewById(R.id.ll_wifi_settting);
		ll_wifi_settting.setOnClickListener(this);
		tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
		tv_address_info = (TextView) view.findViewById(R.id.tv_address_info);
		ll_address_container = (LinearLayout) view.findViewById(R.id.ll_address_container);
		ll_address_container.setOnClickListener(this);
		tv_repeat_value = (TextView) view.findViewById(R.id.tv_repeat_value);
		tv_work_overtime = (TextView) view.findViewById(R.id.tv_work_overtime);
		ll_time_container = (LinearLayout) view.findViewById(R.id.ll_time_container);
		return view;
	}

	@Override
	protected void initData() {}

	public void updateView() {
		// Does not touch any view itself; the text is written in refresh, using the Msg that
		// loadData returns for this id.
		runLoadThread(Constants.MESSAGE_ID_REFRESH_UI, null);
	};

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_REFRESH_UI:
			msg.setSuccess(true);
			// For example, "1,2,3,4,5" becomes {1,2,3,4,5,-1,-1}, which calculateRepeatDay labels
			// as working days.
			int[] checkedRepeatValue = getRepeat(repeatDate);
			msg.setData(calculateRepeatDay(checkedRepeatValue));
			break;

		default:
			break;
		}
		// Other message ids return a Msg whose fields were not set here.
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_REFRESH_UI:
			// The loading animation is ended before success is checked, so it also stops on
			// failure.
			mDialog.onlyEndLoadAnimation();
			if (msg.isSuccess()) {
				// For this id the data is the label string, which is never null but is empty when
				// no day is chosen.
				if (msg.getData() != null) {
					buildTimeItem(mTimeList);
					String repeat = (String) msg.getData();
					// The suffix meaning "after" is added only when an overtime value exists, so
					// an empty value leaves the field blank.
					String unit = TextUtils.isEmpty(overTime) ? "" : "后";
					tv_work_overtime.setText(overTime + unit);
					tv_repeat_value.setText(repeat);
					
					if (bindWifis != null && bindWifis.size() > 0) {
						tv_wifi_name.setText("已设置");
					} else {
						tv_wifi_name.setText("");
					}
					// A non-empty address name in slot 0 is the only test for whether an address
					// counts as set.
					tv_address_info.setText(TextUtils.isEmpty(sendRedAddressInfo[0]) ? "" : "已设置");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wifi_settting:
			// With no bound Wi-Fi, the tap does nothing.
			if (bindWifis != null && bindWifis.size() > 0) {
				Intent intent = new Intent(getActivity(), WifiBindListActivity.class);
				intent.putStringArrayListExtra("binding_wifi_list", bindWifis);
				startActivity(intent);
			}
			break;
		case R.id.ll_address_container:
			if (!TextUtils.isEmpty(sendRedAddressInfo[0])) {
				Intent intent = new Intent(getActivity(), MapAddressDetailActivity.class);// 地址详情
				// The address name in slot 0 and the coordinates in slots 1 and 2 are passed.
				intent.putExtra("initial_address", sendRedAddressInfo[0]);// 地址名称
				intent.putExtra("initial_longtiude", sendRedAddressInfo[1]);// 经度
				intent.putExtra("initial_latiude", sendRedAddressInfo[2]);// 纬度
				intent.putExtra("address_title", "打卡地点");// tittle名称
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 解析考勤json信息
	 */

	public static Object[] analyzeWorkAttendInfo(String result) {
		// Empty input gives null. The array is created before parsing, so a parse failure returns
		// it with only the slots filled before the error.
		Object[] returnObject = null;
		if (StringUtil.isStringEmpty(result)) {
			return returnObject;
		}
		try {
			JSONObject rootObj = null;
			returnObject = new Object[8];
			rootObj = new JSONObject(result);
			// getString on the array value gives its text form; if that is empty, slot 0 stays
			// null, and setWorkTimeList treats null as an empty list.
			if (!StringUtil.isStringEmpty(rootObj.getString("checktime"))) {
				JSONArray timeArray = rootObj.getJSONArray("checktime");
				List<String> workTimeList = new ArrayList<String>();
				for (int i = 0; i < timeArray.length(); i++) {
					workTimeList.add(timeArray.getString(i));
				}
				returnObject[0] = workTimeList;
			}
			// Slots 1 to 7 follow this key order; a missing key throws, which leaves that slot and
			// every later one null.
			returnObject[1] = rootObj.getString("workingday");
			returnObject[2] = rootObj.getString("overtime");
			returnObject[3] = rootObj.getString("wifiname");// wifi 名称
			returnObject[4] = rootObj.getString("companyaddr");
			returnObject[5] = rootObj.getString("longitude");
			returnObject[6] = rootObj.getString("latitude");
			returnObject[7] = rootObj.getString("companyrange");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * 设置值
	 */

	public void setWorkTimeList(List<String> list) {
		// Because this is a copy, the placeholder that buildTimeItem may add goes into the copy
		// and not into the caller's list.
		mTimeList = new ArrayList<String>();
		if (list != null) {
			for (String string : list) {
				mTimeList.add(string);
			}
		}
	}

	public void setOverTime(String time) {
		overTime = time;
	}

	public void setRepeatInfo(String info) {
		repeatDate = info;
	}

	public void setWifiInfo(ArrayList<String> list) {
		bindWifis = list;
	}

	public void setAddressInfo(String[] address) {
		// A null array or one of any other length is ignored, and the earlier address stays.
		if (address != null && address.length == 4) {
			sendRedAddressInfo[0] = address[0];
			sendRedAddressInfo[1] = address[1];
			sendRedAddressInfo[2] = address[2];
			sendRedAddressInfo[3] = address[3];
		}
	}

	/**
	 * 获取重复日
	 */

	private int[] getRepeat(String repeats) {
		int[] checkedRepeatValue = { -1, -1, -1, -1, -1, -1, -1 };// [0]:周一，[1]:周二[2]:周三[3]:周四[4]:周五[5]:周六[6]:周日
																	// -1：没选，其他数值：选了
		if (!StringUtil.isStringEmpty(repeats)) {
			String[] splitArray = repeats.split(",");
			if (splitArray != null) {
				for (String string : splitArray) {// 重复日值：1 表示周一。2：周二。3：周三 。，，6：周六。0：周日
					// Tokens are matched exactly, so one with spaces such as " 2", or any value
					// outside 0 to 6, is skipped.
					if (string.equals("1")) {
						checkedRepeatValue[0] = 1;
					} else if (string.equals("2")) {
						checkedRepeatValue[1] = 2;
					} else if (string.equals("3")) {
						checkedRepeatValue[2] = 3;
					} else if (string.equals("4")) {
						checkedRepeatValue[3] = 4;
					} else if (string.equals("5")) {
						checkedRepeatValue[4] = 5;
					} else if (string.equals("6")) {
						checkedRepeatValue[5] = 6;
					} else if (string.equals("0")) {
						// Sunday arrives as 0 but is stored as 7 in the last slot, so every chosen
						// day holds a positive value and only -1 means not chosen.
						checkedRepeatValue[6] = 7;
					}
				}
			}
		}
		return checkedRepeatValue;
	}

	/**
	 * 计算重复日
	 */
	private String calculateRepeatDay(int[] checkedRepeatValue) {
		String result = "";
		// Monday to Friday with no weekend gives the working-days label, Saturday and Sunday alone
		// give the weekend label, and all seven give the every-day label.
		if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1 && checkedRepeatValue[2] != -1 && checkedRepeatValue[3] != -1
				&& checkedRepeatValue[4] != -1 && checkedRepeatValue[5] == -1 && checkedRepeatValue[6] == -1) {
			result = "工作日";
		} else if (checkedRepeatValue[0] == -1 && checkedRepeatValue[1] == -1 && checkedRepeatValue[2] == -1 && checkedRepeatValue[3] == -1
				&& checkedRepeatValue[4] == -1 && checkedRepeatValue[5] != -1 && checkedRepeatValue[6] != -1) {
			result = "双休日";
		} else if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1 && checkedRepeatValue[2] != -1 && checkedRepeatValue[3] != -1
				&& checkedRepeatValue[4] != -1 && checkedRepeatValue[5] != -1 && checkedRepeatValue[6] != -1) {
			result = "每天";
		} else {
			// Any other mix lists the chosen days in order, each followed by a comma except
			// Sunday; for example, {1,-1,3,-1,-1,-1,-1} gives "周一,周三," before the trim below.
			result = (checkedRepeatValue[0] != -1 ? "周一," : "") + (checkedRepeatValue[1] != -1 ? "周二," : "") + (checkedRepeatValue[2] != -1 ? "周三," : "") + (checkedRepeatValue[3] != -1 ? "周四," : "")
					+ (checkedRepeatValue[4] != -1 ? "周五," : "") + (checkedRepeatValue[5] != -1 ? "周六," : "") + (checkedRepeatValue[6] != -1 ? "周日" : "");
		}
		// Removes the trailing comma left when Sunday is not chosen; with no day chosen the result
		// stays empty.
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 加载列表
	 */
	private void buildTimeItem(List<String> listTemp) {
		// Clears the old rows so that repeated refreshes do not stack them.
		ll_time_container.removeAllViews();
		Context context = getActivity();
		// Falls back to the application context when the fragment is detached and getActivity
		// returns null.
		if (context == null) {
			context = MainApplication.instance.getApplicationContext();
		}
		int paddingleft = DensityUtil.dip2px(context, 15);
		int paddingTop = DensityUtil.dip2px(context, 10);
		int dividerHeight = DensityUtil.dip2px(context, 0.5f);

		// An empty list gets a not-set placeholder added to it, so mTimeList itself keeps that
		// entry afterwards.
		if (listTemp.size() == 0) {
			listTemp.add("未设置");
		}
		for (int i = 0; i < listTemp.size(); i++) {
			LinearLayout llItem = new LinearLayout(context);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			llItem.setPadding(paddingleft, paddingTop, paddingleft, paddingTop);

			TextView tvTitle = new TextView(context);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setTextSize(16);
			tvTitle.setText("工作时间");
			tvTitle.setGravity(Gravity.CENTER_VERTICAL);

			TextView tvValue = new TextView(context);
			tvValue.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
			tvValue.setTextSize(16);
			tvValue.setText(listTemp.get(i));
			tvValue.setGravity(Gravity.CENTER_VERTICAL);
			// Zero width with weight 1 lets the title take the free space, which pushes the value
			// to the right end.
			LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			llItem.addView(tvTitle, lpTitle);
			llItem.addView(tvValue);

			View divider = new View(context);
			divider.setBackgroundColor(context.getResources().getColor(R.color.app_background_gray));
			LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
			// Each row, including the last, is followed by a divider indented by the same left
			// padding as the text.
			lpDivider.leftMargin = paddingleft;

			ll_time_container.addView(llItem);
			ll_time_container.addView(divider, lpDivider);
		}
	}

}
