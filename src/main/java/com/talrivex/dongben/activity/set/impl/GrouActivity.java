/*
 * Lists the current company's contact groups in an expandable list and adds new groups. Every
 * onResume reloads the groups from the local DepManager store and fills each one with members from
 * EmpManager. It then builds a fresh adapter and, when started with the "first" extra, opens the
 * add dialog once. The add dialog, reached from the add image or from getData, rejects an empty or
 * locally duplicated name. It then calls AddMemGroupsByToken on a worker thread and saves the
 * returned group locally. Finally it posts to myhandle, which appends the group to the list or
 * shows the server's message.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MainActivity;
import com.talrivex.dongben.adapter.GroupExpandableListAdapter;
import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils;
import com.talrivex.dongben.util.JsonEdit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//联系人组
public class GrouActivity extends Activity implements OnClickListener{

	ImageView img_add, img_back;   //添加，返回
	EditText edit_name;
	String token;
	public static int status = -1;
	private List<Group> groupList = new ArrayList<Group>(); //组
	private List<Item> itemList,data = new ArrayList<Item>();
	public ExpandableListView list_view; //联系人组列表ExpandableListView
	 GroupExpandableListAdapter adapter; //适配器
	private EmpManager empManager;   //联系人管理类
	JsonEdit json;
	private DepManager depManager;   //联系人组管理类
	private String companyId;   //公司id
	Network net = new Network();  //网络请求
	AlertDialog dialog;
	String groupname;  //组名
	/**
	 * Read from the "first" extra in onCreate and cleared by onResume after the first getData, so
	 * the dialog does not reopen on later resumes.
	 */
	public boolean click = false;  //标记
	boolean isContinue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无头
		overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_exgroup);
		companyId = new Preferences(this).getCompanyId(); //公司id
		
		click = getIntent().getBooleanExtra("first", false); //为true时进入后弹出添加组对话框
	
	}
 /**
  * 初始数据 
  */
	private void initData() {
		// For each stored group, loads the members whose department column equals the group's name
		// within the same company. The rebuilt list replaces groupList entirely.
		List<Group> groups = depManager.getGrouDep(new Preferences(this).getCompanyId()); //获取联系人组
		for(int i=0;i<groups.size();i++){
			Group group = groups.get(i);
			String departmentName = group.getName();    //小组名称
			 List<Item> items = empManager.getEmpByColumn("department", new String[]{ departmentName ,new Preferences(this).getCompanyId()});
			group.setItemList(items);       //数据
		}
		groupList = groups;    //值传值
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		token = new Preferences(this).getToken(); //取token
		// The managers must be assigned before initData, which uses both; that is why the token
		// and manager setup comes first here.
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		isContinue=true;
		initData();          //初始数据。
		init();
		// Runs after init, so the adapter exists before a group can be added from this dialog.
		if(click){
			getData();
			click = false;
		}
	}
	

    //初始化  
	private void init() {
		//无修改权限时隐藏添加按钮
		img_add =(ImageView) findViewById(R.id.managementaddgroup);
		// Only the exact string "false" hides the add image. INVISIBLE keeps the space it takes in
		// the layout.
		if(new Preferences(this).getIsModify().equals("false")){
			img_add.setVisibility(View.INVISIBLE);
		}
		img_back = (ImageView) findViewById(R.id.managementback);
		list_view = (ExpandableListView) findViewById(R.id.elvContact);
		// A new adapter is built on each resume because initData replaced groupList and the old
		// adapter still holds the previous list. The first group is expanded only when at least
		// one exists.
		adapter = new GroupExpandableListAdapter(this, groupList);
		list_view.setAdapter(adapter);
		if(0!=groupList.size()){
			list_view.expandGroup(0);
		}
		img_add.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}
	
	//对URL参数进行编码
	private static String encodeParam(String value) {
		// Encodes the group name as UTF-8 for the query string, so "A B" becomes "A+B". If the
		// charset is unsupported, the raw value is returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.managementback:   //返回
			Intent intent =new Intent();
			intent.setClass(GrouActivity.this, MainActivity.class);
		finish();
		overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			break;
		case R.id.managementaddgroup:  //添加
			
			Builder bl =new AlertDialog.Builder(GrouActivity.this);
			View view =getLayoutInflater().inflate(R.layout.adapter_group_dialog, null);
			bl.setView(view);
			dialog = bl.show();
			edit_name = (EditText)view.findViewById(R.id.dialogedittext);
			Button btn_ok =(Button) view.findViewById(R.id.dialogok);
			Button btn_no =(Button) view.findViewById(R.id.dialognot);
			btn_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The dialog is dismissed before validation, so after an empty or duplicate
					// name the user must open it again.
					dialog.dismiss();
					
					if(edit_name.getText().toString().trim().equals("")){
						Toast.makeText(GrouActivity.this, "组名不能为空！", Toast.LENGTH_SHORT).show();
					}else if(( depManager.getGrou(edit_name.getText().toString().trim(),companyId)).size()!=0){
						Toast.makeText(GrouActivity.this, "组名不能重复！", Toast.LENGTH_SHORT).show();
					}else{
					//添加组
					new Thread(new Runnable() {
							@Override
							public void run() {
								groupname = edit_name.getText().toString().trim();
						    	// Only the name is URL-encoded; the token and company id are
						    	// inserted as they are.
						    	String URLpath = Constant.URL + "AddMemGroupsByToken?token=" + token + "&groupid="+new Preferences(GrouActivity.this).getCompanyId()+"&name="+encodeParam(groupname);
						    	String result = HttpUtils.httpRequest(URLpath);
						    	System.out.println("result="+result);
						    	try {
									Group group  = new Group();
									JSONObject json = new JSONObject(result);
									String isSuccess = json.getString("success");
								    Message message  =new Message();  //handler消息标记
									// The success flag is compared case-sensitively against
									// "True". On a JSONException a failure message is sent, as
									// the dialog is already closed.
									if(isSuccess.equals("True")){
										// The server's result.memgroupid becomes the group id. The
										// group is saved locally with no members and order "0"
										// before the message is sent, so the next initData finds
										// it.
										String groupId = json.getJSONObject("result").getString("memgroupid"); //组id
										group.setId(groupId);  //设置id
										group.setName(groupname); //设置组名
										group.setItemList(new ArrayList<Item>()); //新组还没有成员
										group.setOrderNum("0"); //排序
										group.setCompanyId(new Preferences(GrouActivity.this).getCompanyId()); //公司id
										depManager.saveDep(group); //组保存
										 message.what = 1;
										 message.obj=group;
									}else{
										message.what = 2;
										message.obj = json.getString("msg");
									}
									// what 1 carries the new Group and what 2 carries the server's
									// msg text. Both are handled on the UI thread by myhandle.
									myhandle.sendMessage(message);
						    	} catch (JSONException e) {
									e.printStackTrace();
									// A bad or unparsable response still reaches the user as a
									// toast through case 2.
									myhandle.obtainMessage(2, "添加组失败！").sendToTarget();
								}
					    	
							}
						}).start();
					}
				}
			});
			btn_no.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						dialog.dismiss();
				}
			});
		break;
	}

}
	/**
	 * handler
	 */
	Handler myhandle=new Handler(){
		// Runs on the main thread, because the Handler is created during field initialisation.
		// Case 1 appends the group, and expanding group 0 is safe because the list now has at
		// least one entry. It then hands the list back to the adapter and refreshes it. Case 2
		// toasts the string in msg.obj.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
			    Group group = (Group) msg.obj;
				groupList.add(group);  //是添加组
				list_view.expandGroup(0);
				adapter.setGroupList(groupList);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				String result = (String) msg.obj;
				Toast.makeText(GrouActivity.this, result, 1000).show();
				break;
			default:
				break;
			}
			
		};
	};
	
	
	/**
	 * Opens the same add dialog as the add image and runs the same request and message flow. The
	 * one difference is that it takes the company id from the companyId field read in onCreate,
	 * rather than reading Preferences again.
	 */
	public void getData(){
		
		Builder bl =new AlertDialog.Builder(GrouActivity.this);
		View view =getLayoutInflater().inflate(R.layout.adapter_group_dialog, null);
		bl.setView(view);
		dialog = bl.show();
		edit_name = (EditText)view.findViewById(R.id.dialogedittext);
		Button btn_ok =(Button) view.findViewById(R.id.dialogok);
		Button btn_no =(Button) view.findViewById(R.id.dialognot);
		btn_ok.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(edit_name.getText().toString().trim().equals("")){
					Toast.makeText(GrouActivity.this, "组名不能为空！", Toast.LENGTH_SHORT).show();
				}else if(( depManager.getGrou(edit_name.getText().toString().trim(),companyId)).size()!=0){
					Toast.makeText(GrouActivity.this, "组名不能重复！", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(new Runnable() {
							@Override
							public void run() {
								groupname = edit_name.getText().toString().trim();
						    	String URLpath = Constant.URL + "AddMemGroupsByToken?token=" + token + "&groupid="+new Preferences(GrouActivity.this).getCompanyId()+"&name="+encodeParam(groupname);
						    	String result = HttpUtils.httpRequest(URLpath);
						    	System.out.println("result="+result);
						    	try {
									Group group  = new Group();
									JSONObject json = new JSONObject(result);
									String isSuccess = json.getString("success");
								    Message message  =new Message();
									if(isSuccess.equals("True")){
										String groupId = json.getJSONObject("result").getString("memgroupid");
										group.setId(groupId);
										group.setName(groupname);
										group.setItemList(new ArrayList<Item>());
										group.setOrderNum("0");
										group.setCompanyId(companyId);
										depManager.saveDep(group);
										 message.what = 1;
										 message.obj=group;
									}else{
										message.what = 2;
										message.obj = json.getString("msg");
									}
									myhandle.sendMessage(message);
						    	} catch (JSONException e) {
									e.printStackTrace();
									myhandle.obtainMessage(2, "添加组失败！").sendToTarget();
								}
					    	
							}
						}).start();
					}
				}
		});
		btn_no.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View arg0) {
					dialog.dismiss();
			}
		});
	}

	
	public void onBackPressed(){
		// The superclass call finishes the activity, and the slide-right animation is set after
		// it.
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}
}
