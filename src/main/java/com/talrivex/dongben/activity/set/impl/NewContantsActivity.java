/*
 * Collects a new contact's details, validates them and submits them to the server under the group
 * passed in the launching intent. A tap on the confirm view shows a progress dialog and starts a
 * worker thread. That thread checks the input, calls Network.SaveShareMember with the JSON-encoded
 * NewConModle and the stored token, and on success also saves a matching Item through EmpManager.
 * The thread reports back only through handler with a what code. handleMessage then closes the
 * dialog, shows a toast and, for server results, closes the page.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NewConModle;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.CustomProgressDialog;
import com.talrivex.dongben.util.JSonDemo;
import com.talrivex.dongben.util.PinyinUtils;
import com.talrivex.dongben.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建联系人页面
 */
public class NewContantsActivity extends Activity {
	/**
	 * 姓名、手机、电话号码、职位、备注、分组
	 */
	EditText etname, etphone, ettel, etposition, etremark;
	TextView tv_group;
	/**
	 * 返回按钮
	 */
	ImageView back;
	/**
	 * 确定按钮
	 */
	TextView ok;
	/**
	 * Both are read from the intent extras in onCreate. The id is sent to the server, and the name
	 * is shown on screen and stored as the local item's department.
	 */
	private String groupid;
	private String groupname;
	CustomProgressDialog proDialog;
	private EmpManager empManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.translate_to_left,R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_newcontact);
		groupid = getIntent().getStringExtra("groupid");
		groupname = getIntent().getStringExtra("groupname");

		empManager = new EmpManager(this);
		init();
	}

	public void init() {
		etname = (EditText) findViewById(R.id.newcontactetname);
		etphone = (EditText) findViewById(R.id.newcontactetphone);
		ettel = (EditText) findViewById(R.id.newcontactettel);
		etposition = (EditText) findViewById(R.id.newcontactposition);
		back = (ImageView) findViewById(R.id.newcontactreturn);
		ok = (TextView) findViewById(R.id.newcontactok);
		tv_group = (TextView) findViewById(R.id.newcontacttextfenzu);
		tv_group.setText(groupname);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is created on each tap and kept in proDialog, which every handler
				// case cancels.
				proDialog = new CustomProgressDialog(NewContantsActivity.this,
						R.style.progress_dialog);
				if (proDialog != null)
					proDialog.show();
				new Thread() {
					public void run() {
						// 相关操作，并且在操作完成时让加载框消失，最后把结果发给UIhandler跟新UI
						if (etname.getText().toString().trim().equals("")
								|| etphone.getText().toString().trim().equals("")) {
							// Codes sent to handler: 2 means an empty name or phone, 3 means
							// ValidateUtil.isMobileNO rejected the phone, 1 means server success
							// and 0 means server failure. For 1 and 0, the server message is in
							// obj.
							handler.sendEmptyMessage(2);
						} else {
							if (!ValidateUtil.isMobileNO(etphone.getText().toString().trim())) {
								handler.sendEmptyMessage(3);
							} else {

							// conModle is a single field reused across taps. Each submission
							// overwrites its name, phone, position, tel and group id before
							// encoding.
							conModle.setName(etname.getText().toString()
									.trim());
							conModle.setPhone(etphone.getText().toString()
									.trim());
							conModle.setPosition(etposition.getText()
									.toString().trim());
							conModle.setTel(ettel.getText().toString().trim());
							conModle.setGroupId(groupid);
							JSonDemo json = new JSonDemo();
							System.out
									.println(">>" + conModle.getName());
							Map<String, String> map = new HashMap<String, String>();
							map.put("json", json.json(conModle));
							map.put("token",
									new Preferences(NewContantsActivity.this).getToken());
							Msg msg = Network.SaveShareMember(map);
							Message mag = new Message();
							if (msg.getSuccess()) {
								// The local copy mirrors the submitted fields. It also adds the
								// company, an orders value of "1", the group name as department,
								// and the pinyin and first-letter abbreviation of the name that
								// the contact search matches on.
								Item item = new Item();
								item.setName(etname.getText().toString().trim());
								item.setPhone(etphone.getText().toString().trim());
								item.setPost(etposition.getText().toString().trim());
								item.setTel(ettel.getText().toString().trim());
								item.setCompany(new Preferences(NewContantsActivity.this).getCompanyId());
								item.setOrders("1");
								item.setDepartment(groupname);
								item.setPinyin(PinyinUtils.getPingYin(etname.getText().toString().trim()));
								item.setAbbr(PinyinUtils.getFirstSpell(etname.getText().toString().trim()));
								empManager.saveEmp(item);
								
								mag.obj = msg.getMsg();
								mag.what = 1;
								handler.sendMessage(mag);
							} else {
								mag.obj = msg.getMsg();
								mag.what = 0;
								handler.sendMessage(mag);
							}
							}
						}
					}
				}.start();
			}
		});

	}

	/**
	 * Handler:跟新UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built during activity construction with no looper argument, so this
			// runs on the main thread. Both server outcomes finish the page, while validation
			// failures leave it open for correction.
			switch (msg.what) {
			case 0:// 接口报错
				proDialog.cancel();
				String text = (String) msg.obj;
				Toast.makeText(NewContantsActivity.this, text, Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
				break;
			case 1:// 新建成功
				proDialog.cancel();
				Toast.makeText(NewContantsActivity.this, "新建联系人成功",
						Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
				break;
			case 2:
				proDialog.cancel();
				Toast.makeText(NewContantsActivity.this, "姓名或手机不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				proDialog.cancel();
				Toast.makeText(NewContantsActivity.this, "手机格式不正确，请检查！",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				proDialog.cancel();
				Toast.makeText(NewContantsActivity.this, "此人已被添加！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	NewConModle conModle = new NewConModle();
	Network net = new Network();

    @Override
    public void onBackPressed() {
        // Plays the slide-right transition after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
    }
}
