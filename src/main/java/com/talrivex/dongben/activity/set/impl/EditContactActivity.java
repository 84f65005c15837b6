/*
 * Lets the user edit one contact, passed in as a serialized "item" extra, and sends the change to
 * the server. onCreate loads the company's departments and resolves the contact's current group
 * id. init then fills the fields and wires a department picker dialog, a back button and a save
 * button. Saving validates and calls the server on a worker thread, which reports back through the
 * handler by message code, so toasts and finishing happen on the main thread. Contacts in the
 * "管理员" department use group id "0" and have the department row hidden.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.EditDialogAdapter;
import com.talrivex.dongben.adapter.EditDialogAdapter.MyHolder;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NewConModle;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.CustomProgressDialog;
import com.talrivex.dongben.util.JsonEdit;
import com.talrivex.dongben.util.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditContactActivity extends Activity {

	EditText etname,etphone,ettel,etposition;
	TextView text_fenzu,tv_groupname,tv_ok;
	ImageView iv_back;
	RelativeLayout relative_fenzu;

	View view_fenzu;

	Network net = new Network();
	NewConModle newconModle = new NewConModle();
	private Bundle data;
	CustomProgressDialog prodialog;
	EditDialogAdapter diaadpter;
	Button bt_ok,bt_not;
	/**
	 * Departments of the current company, filled in onCreate. They are the choices shown in the
	 * picker dialog, and the dialog's row positions index into this list.
	 */
	List<Group> list = new ArrayList<Group>();
	/**
	 * Target group id sent as updatemgid. It starts as the contact's current group and changes
	 * only when the picker's OK button confirms a checked row.
	 */
	String groupId;
	String groupname;
	/**
	 * Id of the last checked row in the open picker dialog; it is copied into groupId only on OK.
	 */
	String pickedGroupId;
	private String CompanyId;
	private Item item;
	private DepManager depManager;
		/**
		 * Runs on the main thread and cancels the progress dialog shown by save. Code 1 is a
		 * successful update and closes the screen, 2 and 3 are local validation failures, and 4
		 * shows the server's message from msg.obj.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					prodialog.cancel();
					Toast.makeText(EditContactActivity.this, "修改联系人成功", 1000)
							.show();
					EditContactActivity.this.finish();
					overridePendingTransition(R.anim.translate_to_right,
							R.anim.translate_to_right_hide);
					break;
				case 2:
					prodialog.cancel();
					Toast.makeText(EditContactActivity.this, "姓名或手机不能为空",
							1000).show();
					break;
				case 3:
					prodialog.cancel();
					Toast.makeText(EditContactActivity.this, "请输入正确的手机号！",
							1000).show();
					break;
				case 4:
					prodialog.cancel();
					String result = (String) msg.obj;
					Toast.makeText(EditContactActivity.this, result, 1000)
							.show();
					break;
				}
			}
		};
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_editcontacts);
		data = getIntent().getExtras();
		// getExtras is used directly, so whoever starts this screen must supply an "item" extra.
		item = (Item) data.getSerializable("item");
		depManager = DepManager.getInstance(EditContactActivity.this);
		CompanyId=new Preferences(this).getCompanyId();
		list=depManager.getAllDep(CompanyId);
		if(item.getDepartment().equals("管理员")){
			groupId="0";
		}else{
			// At least one department with the contact's department name must exist in this
			// company, because the first match's id is used.
			groupId = depManager.getGrou(item.getDepartment(),CompanyId).get(0).getId();
		}
		init();
		// This must run after init, which looks up these views. For the "管理员" department, the
		// picker row and its label are hidden, so groupId stays "0".
		if(item.getDepartment().equals("管理员")){
			text_fenzu.setVisibility(View.INVISIBLE);
			relative_fenzu.setVisibility(View.GONE);
			view_fenzu.setVisibility(View.GONE);
		}else{
			text_fenzu.setVisibility(View.VISIBLE);
			relative_fenzu.setVisibility(View.VISIBLE);
			view_fenzu.setVisibility(View.VISIBLE);
		}
		
	}

	public void init() {
		etname = (EditText)findViewById(R.id.editcontactname);
		etphone = (EditText)findViewById(R.id.editcontactetphone);
		ettel = (EditText)findViewById(R.id.editcontactettel);
		etposition = (EditText)findViewById(R.id.editcontactetwork);
		text_fenzu = (TextView)findViewById(R.id.activity_edit_text_fenzu);
		view_fenzu = findViewById(R.id.activity_edit_view3);
		relative_fenzu = (RelativeLayout)findViewById(R.id.relativefenzu);
		tv_groupname = (TextView) findViewById(R.id.editcontacttextfenzu);
		tv_ok = (TextView) findViewById(R.id.editcontactok);
		iv_back=(ImageView)findViewById(R.id.editcontactreturn);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditContactActivity.this.finish();
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				
			}
		});
		etname.setText(item.getName());
		etphone.setText(item.getPhone());
		ettel.setText(item.getTel());
		etposition.setText(item.getPost());
		tv_groupname.setText(item.getDepartment());
		
		//*******************点击部门区域
		tv_groupname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Cleared on each opening, so pressing OK without checking a row keeps the
					// previous groupId.
					groupname = null;
					final android.app.AlertDialog.Builder builder = new Builder(
							EditContactActivity.this);
					final View view = getLayoutInflater().inflate(
							R.layout.dialog_editdialog, null);
			
					builder.setView(view);
					final AlertDialog al = builder.show();
					ListView listView = (ListView) view
							.findViewById(R.id.editdialoglistview);
					diaadpter = new EditDialogAdapter(list,
							EditContactActivity.this);
					listView.setAdapter(diaadpter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// The row's tag holds its holder. Toggling the checkbox and recording
							// the position and state in the adapter's shared selection map and
							// currentid lets the adapter redraw which row is marked.
							MyHolder holder = (MyHolder) arg1.getTag();
							holder.cb.toggle();
							EditDialogAdapter.getIsSelected().put(arg2,
									holder.cb.isChecked());
							diaadpter.currentid = arg2;
							diaadpter.notifyDataSetChanged();
							// Only a check updates the pending choice. Unchecking a row leaves
							// groupname as it was, so OK still applies the last checked row.
							if (holder.cb.isChecked()) {
								groupname = list.get(arg2)
										.getName();
								pickedGroupId = list.get(arg2)
										.getId();
							}
						}
					});
					bt_ok = (Button) view.findViewById(R.id.editdialogok);
					bt_not = (Button) view.findViewById(R.id.editdialognot);
					bt_ok.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							if (groupname != null) {
								tv_groupname.setText(groupname);
								groupId = pickedGroupId;
							}
							al.dismiss();
						}
					});
					bt_not.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							al.dismiss();
						}
					});
					
			}
		});
		
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prodialog = new CustomProgressDialog(
						EditContactActivity.this, R.style.progress_dialog);
				prodialog.show();
				// Validation and the network call run off the main thread. Every outcome leaves
				// through a handler message, which also cancels the progress dialog shown above.
				new Thread() {
					public void run() {
						// Name and phone are required after trimming; for example, a phone of only
						// spaces counts as empty and yields message 2.
						if ("".equals(etname.getText().toString().trim())
								|| "".equals(etphone.getText().toString().trim())) {
							handler.sendEmptyMessage(2);
							return;
						}
						if (!ValidateUtil.isMobileNO(etphone.getText()
										.toString().trim())) {
							handler.sendEmptyMessage(3);
							return;
						} else {
							newconModle.setId(item.getId());
							newconModle.setName(etname.getText().toString()
									.trim());
							newconModle.setPhone(etphone.getText().toString()
									.trim());
							newconModle.setPosition(etposition.getText()
									.toString().trim());
							newconModle.setTel(ettel.getText().toString()
									.trim());
							// memgroupid carries the contact's original group, looked up by name
							// or "0" for "管理员". updatemgid carries the possibly changed groupId,
							// so the server receives both the old and the new group.
							String gid;
							if(item.getDepartment().equals("管理员")){
								gid="0";
							}else{
								gid=depManager.findIdByName(item.getDepartment());
							}
							newconModle.setMemgroupid(gid);
							newconModle.setUpdatemgid(groupId);
							newconModle.setCompanyId(CompanyId);
							JsonEdit json = new JsonEdit();
							Map<String, String> map = new HashMap<String, String>();
							// The whole contact is serialized to JSON under "json" and sent
							// together with the stored token.
							map.put("json",
									json.json(newconModle));
							map.put("token", new Preferences(EditContactActivity.this).getToken());
							Msg returnStr;
							returnStr = net.updateMemberByToken(map);
							System.out.println("edit>>result:" + returnStr);
							Message msg=new Message();
							// Success closes the screen through code 1; a failure passes the
							// server's message to code 4, which shows it as a toast.
							if(returnStr.getSuccess()){
								msg.obj=returnStr.getMsg();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								msg.obj=returnStr.getMsg();
								msg.what=4;
								handler.sendMessage(msg);
							}
						}
					}
				}.start();
			}
		});
	}
	/**
	 * Plays the slide-right exit so it mirrors the slide-left entrance from onCreate.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}

}
