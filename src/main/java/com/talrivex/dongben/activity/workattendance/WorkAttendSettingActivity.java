/*
 * Shows and edits one address book's attendance settings: check times, repeat days, overtime,
 * bound Wi-Fi names and a check-in address with a range. initData picks a book, either from
 * preferences or as the first eligible book found on a background thread, then requests message
 * 999. loadData fetches the config through WorkAttendManager and unpacks it with
 * analyzeWorkAttendInfo, and refresh pushes the result into both fragments and the fields. Edits
 * come back from child screens through onActivityResult and set isHasEdit. Saving serializes
 * everything with buildWorkAttendInfo, and the book's modify flag decides between the editable
 * layout and the read-only fragment.
 */
package com.talrivex.dongben.activity.workattendance;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SelectBookActivity;
import com.talrivex.dongben.activity.red.MapAddressSettingActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAttendSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Editable fragment for times, repeat days and overtime; buildWorkAttendInfo reads those
	 * values from it when saving.
	 */
	private TimeSettingFragment mTimeSettingFragment;

	/**
	 * Read-only fragment shown instead of the editable layout when the book's modify flag is not
	 * "True".
	 */
	private WorkAttendSettingNotManagerFragment mNotManagerFragment = null;

	/**
	 * Save prompt; this activity is its click listener, so its buttons arrive in onClick as
	 * btn_confirm_cancel and btn_confirm_ok.
	 */
	private TextButtonDialog mHasEditDialog = null;

	/**
	 * Bound Wi-Fi names, filled from the loaded JSON or replaced by WifiChooseActivity's result;
	 * sent as the "wifiname" JSON array.
	 */
	private ArrayList<String> bindWifis = new ArrayList<String>();

	/**
	 * Four slots, in order: address text, longitude, latitude and range, matching the map screen's
	 * extras and the JSON keys. An empty slot 0 means no address, which refresh shows as the
	 * toggle being off.
	 */
	private String[] sendRedAddressInfo = new String[] { "", "", "", "" };

	/**
	 * Set by any change made on this screen; back() checks it together with the time fragment's
	 * own flag to decide whether to prompt.
	 */
	private boolean isHasEdit = false;

	private TextView tv_wifi_name = null;
	private TextView tv_book_name = null;
	private TextView tv_address_info = null;
	private LinearLayout ll_address_container = null;
	private LinearLayout ll_no_book_data = null;
	private RelativeLayout rl_main_container = null;
	private ToggleButton tb_address_is_set = null;
	private LinearLayout ll_is_manager_container = null;
	private FrameLayout fl_not_manager_container = null;

	/**
	 * Book id sent with both the load and the save request; it stays empty if no eligible book is
	 * found.
	 */
	private String mCurrentSelectBookId = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_work_attend_setting);
		((TextView) this.findViewById(R.id.nav_txt_title)).setText("考勤设置");
		TextView leftBtn = ((TextView) this.findViewById(R.id.nav_img_back));
		leftBtn.setOnClickListener(this);
		TextView rightBtn = ((TextView) this.findViewById(R.id.nav_img_finish));
		rightBtn.setText("完成");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		this.ll_no_book_data = (LinearLayout) findViewById(R.id.ll_no_book_data);
		this.rl_main_container = (RelativeLayout) findViewById(R.id.rl_main_container);
		LinearLayout ll_book_name_container = (LinearLayout) findViewById(R.id.ll_book_name_container);
		ll_book_name_container.setOnClickListener(this);
		this.tv_book_name = (TextView) findViewById(R.id.tv_book_name);
		LinearLayout ll_wifi_settting = (LinearLayout) findViewById(R.id.ll_wifi_settting);
		ll_wifi_settting.setOnClickListener(this);
		this.tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		this.tb_address_is_set = (ToggleButton) findViewById(R.id.tb_address_is_set);
		tb_address_is_set.setOnCheckedChangeListener(this);
		this.tv_address_info = (TextView) findViewById(R.id.tv_address_info);
		this.ll_address_container = (LinearLayout) findViewById(R.id.ll_address_container);
		this.ll_address_container.setOnClickListener(this);
		this.mNotManagerFragment = new WorkAttendSettingNotManagerFragment();
		this.mTimeSettingFragment = new TimeSettingFragment();
		// The overlay view hands its touches to the time fragment's listener, which is read here
		// before the fragment is attached.
		View view_meng_touch = findViewById(R.id.view_meng_touch);
		view_meng_touch.setOnTouchListener(mTimeSettingFragment.mMengTouchListener);
		this.fl_not_manager_container = (FrameLayout) findViewById(R.id.fl_not_manager_container);
		this.ll_is_manager_container = (LinearLayout) findViewById(R.id.ll_is_manager_container);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fl_time_setting_container, this.mTimeSettingFragment);
		ft.commit();

		ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fl_not_manager_container, this.mNotManagerFragment);
		ft.commit();

		// Passing this activity as the listener routes the dialog's yes and no buttons to onClick.
		this.mHasEditDialog = new TextButtonDialog(this, R.style.progress_dialog, this);
	}

	@Override
	protected void initData() {
		Preferences pre = new Preferences(this);
		// A non-system book stored in preferences is used directly, without scanning the database.
		if (!pre.getBookIsSystem()) {
			this.mCurrentSelectBookId = pre.getBookId();
			this.tv_book_name.setText(pre.getBookName());
			// The modify flag is compared case-insensitively with "True"; any other value, such as
			// "false", selects the read-only view.
			switchIsOrNotManagerView(pre.getIsmodify().equalsIgnoreCase("True"));
			runLoadThread(999, null);
		}
		else {
			// Otherwise the books are read and filtered on a worker thread, and the views are
			// updated afterwards through mHandler.
			new Thread() {
				public void run() {
					List<Book> tempGroups = BookManager.getInstance(WorkAttendSettingActivity.this).getAllBook();
					// Iterating backwards lets remove(i) drop books that are still capturing,
					// failed or system-created without skipping the next entry.
					for (int i = tempGroups.size() - 1; i >= 0; i--) {
						Book group = tempGroups.get(i);
						if (group.getMessageTipStatus().equals(Book.BOOK_STATE_CAPTURE_PROGRESSING)
								|| group.getMessageTipStatus().equals(Book.BOOK_STATE_CAPTURE_FAILED) || group.isSystemCreate()) {
							tempGroups.remove(i);
						}
					}
					String title = "";
					boolean isModify = false;
					// With no eligible book, the id stays empty and the title stays blank; load
					// 999 still runs, and its book count decides whether the empty-state view
					// appears.
					if (tempGroups.size() > 0) {
						mCurrentSelectBookId = tempGroups.get(0).getId();
						title = tempGroups.get(0).getName();
						isModify = tempGroups.get(0).getIsModify().equalsIgnoreCase("True");
					}
					final String tempTitle = title;
					final boolean tempIsModify = isModify;
					mHandler.post(new Runnable() {
						public void run() {
							tv_book_name.setText(tempTitle);
							switchIsOrNotManagerView(tempIsModify);
							runLoadThread(999, null);
						}
					});
				}
			}.start();
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		// load the attendance config of the selected book
		case 999: {
			// When there are no books, the result is marked unsuccessful with data Boolean false;
			// refresh reads that as the signal to show the empty-state view.
			int bookCount = BookManager.getInstance(this).getBookCount(true);
			if (bookCount > 0) {
				msg = WorkAttendManager.contact_check_get_config(new Preferences(this).getToken(), this.mCurrentSelectBookId);
				if (msg.isSuccess()) {
					String jsonInfo = msg.getResult();
					// Returns an eight-slot array, or null when the server result is empty; in the
					// null case refresh leaves the screen unchanged.
					Object[] data = analyzeWorkAttendInfo(jsonInfo);
					msg.setData(data);
				}
			}
			else {
				msg.setSuccess(false);
				msg.setData(false);
			}
			break;
		}
		// save the attendance config of the selected book
		case Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO: {
			// An empty string comes back here if building the JSON throws.
			String jsonInfo = buildWorkAttendInfo();
			msg = WorkAttendManager.contact_check_save_config(new Preferences(this).getToken(), this.mCurrentSelectBookId, jsonInfo);
			break;
		}
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			// Ends only the loading animation, showing no message.
			this.mDialog.onlyEndLoadAnimation();
			if (msg.isSuccess() && msg.getData() != null) {
				Object[] data = (Object[]) msg.getData();
				this.mTimeSettingFragment.setWorkTimeList((List<String>) data[0]);
				this.mTimeSettingFragment.setRepeat((String) data[1]);
				this.mTimeSettingFragment.setOverTime((String) data[2]);
				try {
					if (this.bindWifis == null) {
						this.bindWifis = new ArrayList<String>();
					}
					else {
						this.bindWifis.clear();
					}
					// Slot 3 holds the raw "wifiname" text, which is parsed here. For example, a
					// two-name array adds two entries and the label reads 已设置.
					JSONArray array = new JSONArray((String) data[3]);
					for (int i = 0; i < array.length(); i++) {
						this.bindWifis.add(array.getString(i));
					}
					if (this.bindWifis.size() > 0) {
						tv_wifi_name.setText("已设置");
					}
					else {
						tv_wifi_name.setText("");
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// Null slots become empty strings, so the equals check below and the map screen's
				// extras never get null.
				this.sendRedAddressInfo[0] = data[4] == null ? "" : (String) data[4];
				this.sendRedAddressInfo[1] = data[5] == null ? "" : (String) data[5];
				this.sendRedAddressInfo[2] = data[6] == null ? "" : (String) data[6];
				this.sendRedAddressInfo[3] = data[7] == null ? "" : (String) data[7];
				this.tv_address_info.setText(this.sendRedAddressInfo[0]);
				// setChecked fires onCheckedChanged whenever the state changes, and that sets
				// isHasEdit. Saving and restoring the flag keeps a load from counting as a user
				// edit.
				boolean hadEdit = this.isHasEdit;
				if (this.sendRedAddressInfo[0].equals("")) {
					tb_address_is_set.setChecked(false);
				}
				else {
					tb_address_is_set.setChecked(true);
				}
				this.isHasEdit = hadEdit;

				this.mTimeSettingFragment.updateView();

				// The read-only fragment gets the same values, so it is ready if the view switches
				// to non-manager.
				this.mNotManagerFragment.setWorkTimeList((List<String>) data[0]);
				this.mNotManagerFragment.setRepeatInfo((String) data[1]);
				this.mNotManagerFragment.setOverTime((String) data[2]);
				this.mNotManagerFragment.setWifiInfo(bindWifis);
				this.mNotManagerFragment.setAddressInfo(this.sendRedAddressInfo);

				this.mNotManagerFragment.updateView();

				this.ll_no_book_data.setVisibility(View.GONE);
				this.rl_main_container.setVisibility(View.VISIBLE);
			}
			else {
				// Only a failure carrying Boolean data, meaning there are no books, switches to
				// the empty state; other failures leave the current layout as it is.
				if (!msg.isSuccess()) {
					if (msg.getData() != null && msg.getData() instanceof Boolean) {
						this.ll_no_book_data.setVisibility(View.VISIBLE);
						this.rl_main_container.setVisibility(View.GONE);
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO:
			// The save result message is shown either way; the screen closes only on success, so a
			// failed save keeps the user's edits.
			this.mDialog.endLoad(msg.getMsg(), null);
			if (msg != null && msg.isSuccess()) {
				this.finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			this.mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO, null);
			break;
		case R.id.ll_book_name_container:
			// The chosen book comes back in onActivityResult under request code 0.
			intent = new Intent(this, SelectBookActivity.class);
			intent.putExtra("selected_book_id", this.mCurrentSelectBookId);
			intent.putExtra("title_name", "考勤设置");
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_wifi_settting:
			intent = new Intent(this, WifiChooseActivity.class);
			// The same code goes both as an extra and as the request code, so the reply lands in
			// the Wi-Fi case below.
			intent.putExtra("request_code", Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING);
			if (this.bindWifis != null) {
				intent.putStringArrayListExtra("initial_address", this.bindWifis);
			}
			startActivityForResult(intent, Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING);
			break;
		case R.id.ll_address_container:
			intent = new Intent(this, MapAddressSettingActivity.class);
			// Code 2011 is passed the same way, and its reply carries the four-slot address array.
			intent.putExtra("request_code", 2011);
			intent.putExtra("address_title", "打卡地点");
			if (this.sendRedAddressInfo != null) {
				intent.putExtra("initial_address", this.sendRedAddressInfo[0]);
				intent.putExtra("initial_longtiude", this.sendRedAddressInfo[1]);
				intent.putExtra("initial_latiude", this.sendRedAddressInfo[2]);
				intent.putExtra("initial_range", this.sendRedAddressInfo[3]);
			}
			startActivityForResult(intent, 2011);
			break;
		// The user chose not to save, so the screen closes and the edits are discarded.
		case R.id.btn_confirm_cancel:
			this.mHasEditDialog.dismiss();
			this.finish();
			break;
		// The screen is not closed here; refresh finishes it after a successful save.
		case R.id.btn_confirm_ok:
			this.mHasEditDialog.dismiss();
			this.mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO, null);
			break;
		}
	}

	@Override
	public void back() {
		// Read-only and empty-state screens have nothing to save, so they close without asking.
		if (fl_not_manager_container.getVisibility() == View.VISIBLE || this.ll_no_book_data.getVisibility() == View.VISIBLE) {
			super.back();
		}
		else {
			// The prompt appears only if the time fragment or this activity recorded an edit.
			if (!mTimeSettingFragment.isHasEditOperator() && !this.isHasEdit) {
				super.back();
			}
			else {
				this.mHasEditDialog.setDialogContent("是否保存");
				this.mHasEditDialog.show();
				this.mHasEditDialog.setButtonText("否", "是");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				Book book = (Book) data.getSerializableExtra("intent_bundle_key_select_group");
				if (book != null) {
					// Switching books reloads everything, so edits made to the previous book are
					// dropped and no longer count as unsaved.
					this.isHasEdit = false;
					this.mCurrentSelectBookId = book.getId();
					this.tv_book_name.setText(book.getName());
					switchIsOrNotManagerView(book.getIsModify().equalsIgnoreCase("True"));
					runLoadThread(999, null);
				}
				break;
			// results of the time setting fragment's pickers
			case Constants.REQUEST_CODE_PLAY_CARD_TIME_ADD:
			case Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY:
			case Constants.REQUEST_CODE_WORK_OVER_TIME_SETTING:
			case Constants.REQUEST_CODE_REPEAT_DAY_SETTING:
				this.isHasEdit = true;
				// The time fragment handles the returned data itself; the activity only records
				// that an edit happened.
				this.mTimeSettingFragment.onActivityResult(requestCode, data);
				break;
			case 2011:
				if (data != null) {
					this.isHasEdit = true;
					// The whole address array is replaced by the map screen's result, not merged
					// slot by slot.
					this.sendRedAddressInfo = data.getStringArrayExtra("set_detail_address");
					if (this.sendRedAddressInfo != null) {
						this.tv_address_info.setText(this.sendRedAddressInfo[0]);
					}
				}
				break;
			case Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING:
				this.isHasEdit = true;
				this.bindWifis = data.getStringArrayListExtra("set_detail_address");
				// A missing list becomes an empty one, so buildWorkAttendInfo can loop over it and
				// the label is cleared.
				if (this.bindWifis == null) {
					this.bindWifis = new ArrayList<String>();
				}
				if (this.bindWifis.size() > 0) {
					tv_wifi_name.setText("已设置");
				}
				else {
					tv_wifi_name.setText("");
				}
				break;
			}
		}
	}

	/**
	 * Uses the same keys that analyzeWorkAttendInfo reads, so a saved config can be loaded back in
	 * the same layout.
	 */
	private String buildWorkAttendInfo() {
		String result = "";
		try {
			JSONObject rootObj = new JSONObject();
			JSONArray timeArray = new JSONArray();
			List<String> workTimeList = mTimeSettingFragment.getWorkTimeList();
			if (workTimeList != null) {
				for (String time : workTimeList) {
					timeArray.put(time);
				}
			}
			rootObj.put("checktime", timeArray);
			rootObj.put("workingday", this.mTimeSettingFragment.getRepeatDay());
			rootObj.put("overtime", this.mTimeSettingFragment.getOverTime());
			JSONArray wifiArray = new JSONArray();
			for (String str : bindWifis) {
				wifiArray.put(str);
			}
			rootObj.put("wifiname", wifiArray);
			// With the toggle off, the address slots themselves are cleared, so the server gets
			// empty values and a later edit starts blank.
			if (!tb_address_is_set.isChecked()) {
				this.sendRedAddressInfo[0] = "";
				this.sendRedAddressInfo[1] = "";
				this.sendRedAddressInfo[2] = "";
				this.sendRedAddressInfo[3] = "";
			}
			rootObj.put("companyaddr", this.sendRedAddressInfo[0]);
			rootObj.put("longitude", this.sendRedAddressInfo[1]);
			rootObj.put("latitude", this.sendRedAddressInfo[2]);
			rootObj.put("companyrange", this.sendRedAddressInfo[3]);
			result = rootObj.toString();
		}
		catch (Exception e) {
		}
		return result;
	}

	/**
	 * Static parser that returns null for empty input and otherwise the slot order refresh
	 * expects: times list, repeat days, overtime, Wi-Fi JSON text, address, longitude, latitude,
	 * range.
	 */
	public static Object[] analyzeWorkAttendInfo(String jsonInfo) {
		Object[] data = null;
		if (!StringUtil.isStringEmpty(jsonInfo)) {
			try {
				data = new Object[8];
				JSONObject rootObj = new JSONObject(jsonInfo);
				// If "checktime" is an empty string, slot 0 stays null; an empty array still gives
				// an empty list.
				if (!StringUtil.isStringEmpty(rootObj.getString("checktime"))) {
					JSONArray timeArray = rootObj.getJSONArray("checktime");
					List<String> workTimeList = new ArrayList<String>();
					for (int i = 0; i < timeArray.length(); i++) {
						workTimeList.add(timeArray.getString(i));
					}
					data[0] = workTimeList;
				}
				data[1] = rootObj.getString("workingday");
				data[2] = rootObj.getString("overtime");
				// The Wi-Fi value is kept as text here; refresh parses it into a list.
				data[3] = rootObj.getString("wifiname");
				data[4] = rootObj.getString("companyaddr");
				data[5] = rootObj.getString("longitude");
				data[6] = rootObj.getString("latitude");
				data[7] = rootObj.getString("companyrange");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_address_is_set:
			// Any toggle counts as an edit; refresh restores the flag when it sets the toggle
			// itself.
			this.isHasEdit = true;
			// Turning the toggle off only hides the address, and sendRedAddressInfo keeps its
			// values until a save clears them. Turning it back on shows the stored text again.
			if (!isChecked) {
				this.tv_address_info.setText("");
			}
			else {
				this.tv_address_info.setText(this.sendRedAddressInfo[0]);
			}
			ll_address_container.setVisibility((isChecked ? View.VISIBLE : View.GONE));
			break;
		}
	}

	/**
	 * Managers get the editable layout and the finish button; other users get the read-only
	 * fragment.
	 */
	private void switchIsOrNotManagerView(boolean isManager) {
		TextView rightBtn = ((TextView) this.findViewById(R.id.nav_img_finish));
		if (isManager) {
			this.ll_is_manager_container.setVisibility(View.VISIBLE);
			this.fl_not_manager_container.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
		}
		else {
			this.ll_is_manager_container.setVisibility(View.GONE);
			this.fl_not_manager_container.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the button's space, so the title bar layout stays
			// the same.
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

}
