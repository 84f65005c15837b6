/*
 * Lets the user pick phone and SIM contacts and upload them as members of the group whose id and
 * name arrive as the extras "groupid" and "groupname". onCreate fills parallel name, number and
 * index lists from the SIM card (when one is present) and from the phone's contacts. It then
 * builds an adapter that reads those lists straight from the activity. Taps and the select-all
 * button keep the checked-state map, the running count checkNum and the pending list grouplist in
 * step. The confirm button copies grouplist and sends each entry on a worker thread, which reports
 * back through a Handler on the main thread.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NewConModle;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.JSonDemo;
import com.talrivex.dongben.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddUsersActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	AlertDialog dialog;
	Context mContext = null;
	String groupid;
	String groupname;
	String reResult;
	TextView txt_title;
	TextView txt_choose;
	MyListAdapter myAdapter;
	EditText ed_search;
	String token;
	List<String> list;
	ListView mListView;
	Button btn_all;
	Button btn_sure;
	Intent intent;
	private ImageView image_clear;
	int checkitem;
	/**
	 * Holds one record for each checked contact, in the order they were checked; the confirm
	 * button uploads a copy of this list.
	 */
	ArrayList<NewConModle> grouplist = new ArrayList<NewConModle>();
	Network net = new Network();
	/**
	 * Index i in mContactsName, mContactsName2 and mContactsNumber refers to the same contact.
	 * mContactsName2 keeps the full name list so that clearing the search can restore it.
	 * mContactsIndex holds each shown row's index in the full lists, which keys the checked states.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsName2 = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ArrayList<String> mContactsNumber2 = new ArrayList<String>();
	private ArrayList<Integer> mContactsIndex2 = new ArrayList<Integer>();
	/**
	 * Starts as the same list object as mContactsIndex2, so indexes appended to mContactsIndex2
	 * while loading also appear here until a search replaces this reference.
	 */
	private ArrayList<Integer> mContactsIndex = mContactsIndex2;
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();
	private ArrayList<Integer> mContactsId = new ArrayList<Integer>();


	/**
	 * Column order here fixes the positions used by the PHONES_*_INDEX constants below, so both
	 * must change together.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	// 联系人的ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	/**
	 * Number of checked contacts; compared with the number of shown rows to choose the select-all
	 * label and to decide whether select-all checks or clears.
	 */
	private int checkNum;
	private DepManager depManager;
	private EmpManager empManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.translate_to_left,
				R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_group_adduser);
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		mContext = AddUsersActivity.this;
		// Reads the extras before inint, because inint puts groupname into the title.
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		groupname = intent.getStringExtra("groupname");
		inint();
		token = new Preferences(this).getToken();
		// The SIM is queried only when a card is present. Phone contacts are always appended after
		// it, so SIM entries take the lowest indexes.
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		if (simState != TelephonyManager.SIM_STATE_ABSENT) {
			getSIMContacts();
		}
		getPhoneContacts();
		// The adapter must be built after both loads, because its constructor creates one
		// unchecked entry per loaded name.
		myAdapter = new MyListAdapter(AddUsersActivity.this);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getSIMContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// Each row that has a number adds to all five lists at once. The full index it records is
		// the current size of mContactsIndex2, so indexes run 0, 1, 2, ... across SIM and phone
		// entries alike.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Spaces are removed before the empty check, so a number made only of spaces is
				// skipped.
				phoneNumber = phoneNumber.replace(" ", "").trim();
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX).trim();
				// A leading "+" drops the first three characters, for example "+861234" becomes
				// "1234". The index list is not touched by this.
				if (phoneNumber.substring(0, 1).equals("+")) {
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				}
				mContactsName.add(contactName);
				mContactsName2.add(contactName);
				mContactsNumber.add(phoneNumber);
				mContactsNumber2.add(phoneNumber);
				mContactsIndex2.add(mContactsIndex2.size());
			}

			phoneCursor.close();
		} else {
			Toast.makeText(this, "sim卡的联系人为" + mContactsName,
					Toast.LENGTH_SHORT).show();

		}
	}

	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				phoneNumber = phoneNumber.replace(" ", "").trim();
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX).trim();

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					// A photo id above zero means the contact has a photo, which is read through
					// the contact's URI. Otherwise the launcher icon is decoded in its place.
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					contactPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}

				if (phoneNumber.substring(0, 1).equals("+")) {
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				}

				// Only phone contacts add an id here, so positions in mContactsId do not line up
				// with the other lists once SIM entries are present.
				mContactsId.add(contactid.intValue());
				mContactsName.add(contactName);
				mContactsName2.add(contactName);
				mContactsNumber.add(phoneNumber);
				mContactsNumber2.add(phoneNumber);
				// Uses the same full-index scheme as the SIM loop, continuing from where the SIM
				// entries stopped.
				mContactsIndex2.add(mContactsIndex2.size());
			}

			phoneCursor.close();
		}
	}

	private void inint() {
		list = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.addcontactslistview);
		img_back = (ImageView) findViewById(R.id.select_back);
		txt_title = (TextView) findViewById(R.id.addcontacttitle);
		txt_title.setText("向'" + groupname + "'添加联系人");
		image_clear = (ImageView) findViewById(R.id.group_add_image_clear);
		image_clear.setOnClickListener(this);
		ed_search = (EditText) findViewById(R.id.addcontactsedit);
		btn_all = (Button) findViewById(R.id.addcontactbtall);
		btn_sure = (Button) findViewById(R.id.addcontactbtok);
		btn_all.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		img_back.setOnClickListener(this);
		// The watcher may fire only after onCreate has created myAdapter, since both branches call
		// into it.
		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// 当删除到搜索框没有字符时，隐藏清除按钮并恢复完整列表
				if (TextUtils.isEmpty(s.toString().trim())) {
					image_clear.setVisibility(View.GONE);
					// Restores the number and index references to the full lists, and
					// updateListView swaps the shown names back to the full name list, so all
					// three lists line up again.
					mContactsNumber = mContactsNumber2;
					mContactsIndex = mContactsIndex2;
					myAdapter.updateListView(mContactsName2);
				} else {
					filterContacts(s.toString().trim());
					image_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Matches against the rows shown at the moment, not the full lists, and copies each match's
	 * number and full index with it. A stored full index survives any number of narrowing steps,
	 * so checked states stay tied to the right contact.
	 */
	private void filterContacts(String filterStr) {
		ArrayList<String> filterItems = new ArrayList<String>();
		ArrayList<String> filterNumbers = new ArrayList<String>();
		ArrayList<Integer> filterIndexes = new ArrayList<Integer>();

		for (int i = 0; i < mContactsName.size(); i++) {
			if (StringUtil.isStrInString(mContactsName.get(i), filterStr)) {
				filterItems.add(mContactsName.get(i));
				filterNumbers.add(mContactsNumber.get(i));
				filterIndexes.add(mContactsIndex.get(i));
			}
		}

		// The number and index references must be replaced together with the names passed to
		// updateListView; getView reads all three by the same position.
		mContactsNumber = filterNumbers;
		mContactsIndex = filterIndexes;
		myAdapter.updateListView(filterItems);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the viewHolder set in getView, so every row view passed in here carries one.
		MyListAdapter.viewHolder holder = (MyListAdapter.viewHolder) view.getTag();
		// 改变CheckBox的状态
		holder.check_box.toggle();
		// 将CheckBox的选中状况记录下来
		myAdapter.getIsSelected().put(mContactsIndex.get(position), holder.check_box.isChecked());
		
		// Builds a new record from the shown row's name and number at this position.
		NewConModle user = new NewConModle();
		user.setName(mContactsName.get(position));
		user.setPhone(mContactsNumber.get(position));
		user.setGroupId(groupid);
		user.setEmail("");
		user.setPosition("");
		user.setTel("");
		System.out.println("选中的item是" + user.getName());
		if (holder.check_box.isChecked()) {

			// Checking adds the record, raises checkNum and switches the button to "cancel all"
			// once the count equals the number of shown rows.
			grouplist.add(user);
			System.out.println("grouplist的大小是" + grouplist.size());
			checkNum++;
			// Example: with 3 rows shown and 2 already checked, checking a third gives checkNum 3,
			// which equals the size, so the label becomes "取消全部".
			if(checkNum == mContactsName.size()){
				btn_all.setText("取消全部 ");
			}else if(checkNum<mContactsName.size()){
				btn_all.setText("选择全部 ");
			}
		} else if (!holder.check_box.isChecked()) {
			// The record is a new object, so the one added on checking is found by name and phone.
			for (int i = 0; i < grouplist.size(); i++) {
				if (grouplist.get(i).getName().equals(user.getName())
						&& grouplist.get(i).getPhone().equals(user.getPhone())) {
					grouplist.remove(i);
					break;
				}
			}
			// Unchecking lowers the count after removing the first record that has the same name
			// and phone.
			checkNum--;
			if(checkNum == mContactsName.size()){
				btn_all.setText("取消全部 ");
			}else if(checkNum<mContactsName.size()){
				btn_all.setText("选择全部 ");
			}
		}
		// The confirm label always shows the current count, for example "确定(2)".
		btn_sure.setText("确定(" + checkNum + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_back:
			onBackPressed();
			break;
		case R.id.group_add_image_clear:
			ed_search.setText("");
			break;
		case R.id.addcontactbtall:
			System.out.println("grouplist的大小是>>" + grouplist.size());
			// Fewer checked than shown means select every shown row. The count and grouplist are
			// rebuilt from zero, so rows checked earlier are not counted twice.
			if (checkNum < mContactsName.size()) {
				checkNum = 0;
				grouplist.clear();
				for (int i = 0; i < mContactsName.size(); i++) {
					NewConModle user = new NewConModle();
					user.setName(mContactsName.get(i));
					user.setPhone(mContactsNumber.get(i));
					
					user.setEmail("");
					user.setTel("");
					user.setRemarks("");
					user.setGroupId(groupid);
					grouplist.add(user);
					
					// Marks each row by its full index, so rows shown under a search are marked at
					// their place in the full list.
					myAdapter.getIsSelected().put(mContactsIndex.get(i), true);
					checkNum++;
				}
				// Redraws the rows so the checkboxes read the new states from isSelected.
				myAdapter.notifyDataSetChanged();
				btn_all.setText("取消全部");

			} else if (checkNum == mContactsName.size()) {
				// When every shown row is checked, this branch empties grouplist, sets each shown
				// row's state to false and leaves checkNum at 0.
				grouplist.removeAll(grouplist);
				System.out.println("grouplist==" + grouplist.size());
				for (int i = 0; i < mContactsName.size(); i++) {
					myAdapter.getIsSelected().put(mContactsIndex.get(i), false);
					checkNum--;
				}
				checkNum = 0;
				grouplist.clear();
				myAdapter.notifyDataSetChanged();
				btn_all.setText("选择全部");
			}
			btn_sure.setText("确定(" + checkNum + ")");
			break;
		case R.id.addcontactbtok:
			// With nothing checked only a toast is shown and no thread starts.
			if (checkNum == 0) {
				Toast.makeText(this, "请选择要操作的联系人", Toast.LENGTH_SHORT).show();
			} else {
				// Disables the button so a second tap cannot start another upload for the same
				// selection.
				btn_sure.setEnabled(false);
				// The worker reads this copy, so later changes to grouplist on the main thread
				// cannot alter the list while it is being sent.
				final ArrayList<NewConModle> uploads = new ArrayList<NewConModle>(grouplist);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends one request per selected contact. Its data is the record
						// serialized by JSonDemo, together with the saved token.
						for (int i = 0; i < uploads.size(); i++) {
							JSonDemo json = new JSonDemo();
							Map<String, String> map = new HashMap<String, String>();
							map.put("json", json.json(uploads.get(i)));
							map.put("token",
									new Preferences(AddUsersActivity.this).getToken());
							Msg msg = Network.SaveShareMember(map);
							try {
								Message mag = new Message();
								// On success the contact is also stored locally as an Item whose
								// department name is looked up from the record's group id.
								if (msg.getSuccess()) {
									Item item = new Item();
									NewConModle modle = uploads.get(i);
									item.setName(modle.getName());
									item.setPhone(modle.getPhone());
									item.setEmail(modle.getEmail());
									item.setPost(modle.getPosition());
									item.setTel(modle.getTel());
									item.setCompany(new Preferences(AddUsersActivity.this)
											.getCompanyId());
									// The group id comes from the record, which is set from the
									// "groupid" extra, both on a tap and on select-all.
									String gid = modle.getGroupId();
									String departmentName = depManager.findNameById(gid);
									item.setDepartment(departmentName);
									item.setOrders("1");
									item.setCompany(new Preferences(AddUsersActivity.this)
											.getCompanyId());
									empManager.saveEmp(item);
									mag.obj = msg.getMsg();
									mag.what = 0;
									handler.sendMessage(mag);
								} else {
									mag.obj = msg.getMsg();
									mag.what = 1;
									handler.sendMessage(mag);
								}
							} catch (Exception e) {
								// An exception while handling one reply posts a failure message,
								// and the loop goes on with the next contact.
								e.printStackTrace();
								Message err = new Message();
								err.obj = "添加失败";
								err.what = 1;
								handler.sendMessage(err);
							}
						}
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and can touch views and finish the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 carries the server's success text and what 1 carries the failure text. Each
			// case shows its text and finishes the activity with the slide-right animation.
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				Toast.makeText(AddUsersActivity.this, result, 1000).show();
				AddUsersActivity.this.finish();
				AddUsersActivity.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;

			case 1:
				Toast.makeText(AddUsersActivity.this, (String) msg.obj, 1000)
						.show();
				AddUsersActivity.this.finish();
				AddUsersActivity.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			case 2:
				Toast.makeText(AddUsersActivity.this, "此人已经被添加过！", 1000)
						.show();
				AddUsersActivity.this.finish();
				AddUsersActivity.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			}

		}
	};
	private ImageView img_back;

	/**
	 * Reads the outer activity's lists directly. isSelected maps a contact's index in the full
	 * lists to its checked state.
	 */
	class MyListAdapter extends BaseAdapter {
		HashMap<Integer, Boolean> isSelected;

		/**
		 * Points the activity's mContext field at the given context, which getView then uses to
		 * inflate rows.
		 */
		public MyListAdapter(Context context) {
			mContext = context;
			isSelected = new HashMap<Integer, Boolean>();
			// 初始化数据
			initDate();
		}

		/**
		 * Replaces the activity's name list that getCount and getView read. Callers must set
		 * mContactsNumber and mContactsIndex to the matching lists first.
		 */
		public void updateListView(ArrayList<String> groupnamelist) {
			mContactsName = groupnamelist;
			notifyDataSetChanged();
		}

		// 初始化isSelected的数据
		private void initDate() {
			// Keys are 0 to size minus 1. At construction time no search has run, so these equal
			// the full indexes that the rest of the code uses as keys.
			for (int i = 0; i < mContactsName.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			return mContactsName.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Returns the position itself rather than a contact; the item id is the position as well.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			// Inflates a row and its holder only when no view can be reused, then keeps the holder
			// as the view's tag so onItemClick can reach the checkbox.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_group_item, null);
				holder.check_box = (CheckBox) convertView
						.findViewById(R.id.ischecked);
				holder.title = (TextView) convertView
						.findViewById(R.id.color_title);
				holder.text = (TextView) convertView
						.findViewById(R.id.color_text);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Name, number and full index are all read at the same position, which is why the
			// three lists must always be swapped together.
			holder.title.setText(mContactsName.get(position));
			holder.text.setText(mContactsNumber.get(position));
			// The row's full-list index must have an entry in isSelected, because a missing one unboxes null.
			holder.check_box.setChecked(getIsSelected().get(mContactsIndex.get(position)));
			return convertView;
		}

		class viewHolder {
			ImageView iamge = null;
			TextView title = null;
			TextView text = null;
			CheckBox check_box = null;
		}
	}

	/**
	 * Adds the slide-right exit animation after the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);
	}
}
