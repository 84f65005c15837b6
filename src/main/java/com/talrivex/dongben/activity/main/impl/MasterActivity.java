/*
 * Main tab screen. It hosts ContactsList, MainActivity and NoticeActivity as tabs 0 to 2, and a
 * RadioGroup switches between them. onCreate starts MainService, registers receivers for "new.msg"
 * and "new.group", and decides from a stored date whether to run an update check. The receivers
 * swap the tab icons to a marked version to flag unread items. The group receiver also saves the
 * notice, marks the group's company state "true" and re-broadcasts. onResume and the notice tab
 * read and reset that state.
 */
package com.talrivex.dongben.activity.main.impl;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.Im.impl.ContactsList;
import com.talrivex.dongben.activity.notice.impl.NoticeActivity;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.entity.Company;
import com.talrivex.dongben.manager.CompanyManager;
import com.talrivex.dongben.manager.NoticeManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.service.impl.MainService;
import com.talrivex.dongben.upgrade.CheckUpdateAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class MasterActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent iBoutique;
	private Intent iTaste;
	private Intent iLOHAS;
	private CompanyManager companyManager;
    private ImNewMsgReceiver imReceiver;//消息广播接收者
    /** 未读消息LOGO图片 */
	private Drawable drawableTop;
    /** 公告图标，普通与有新公告 */
	private Drawable drawablegroup,drawablenewgroup;
	/** 正常 */
	private Drawable drawablenomal;
	public RadioButton Imradio;
	private RadioButton btn_groumsg;
	private GroupReceiver groupReceiver;
	/** 消息管理器 */
	private NoticeManager noticemanager;

	private String companyId;
	public static  int newtotal;
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Each time the screen is shown, it clears all notifications and resets the stored
		// new-message count.
		NotificationManager nm= (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);	
		nm.cancelAll();
		new Preferences(this).setNewMsgNum(0);
		setState();
	}
	/**
	 * Runs CheckUpdateAsyncTask with the argument 10.
	 */
	private void checkUpdate() {
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(
				MasterActivity.this, null);
		checkAsyncTask.execute(10);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_master);
		companyManager = CompanyManager.getInstance(this);
		companyId = new Preferences(this).getCompanyId();
        noticemanager = NoticeManager.getInstance(this);
        mainTab= (RadioGroup)findViewById(R.id.mainTab);
        mainTab.setOnCheckedChangeListener(this);
        Imradio = (RadioButton)findViewById(R.id.rdoBoutique);
        btn_groumsg = (RadioButton)findViewById(R.id.rdoLOHAS);
        imReceiver =new ImNewMsgReceiver();
        IntentFilter filter = new IntentFilter();
	    filter.addAction("new.msg");
		// Both receivers registered here are unregistered in onDestroy, so each registration needs
		// a matching unregister.
		registerReceiver(imReceiver, filter);
	    groupReceiver =new GroupReceiver();
        IntentFilter filter1 = new IntentFilter();
	    filter1.addAction("new.group");
		registerReceiver(groupReceiver, filter1);
		drawablegroup = getResources().getDrawable(R.drawable.img_notice);
		drawablenewgroup = getResources().getDrawable(R.drawable.img_notice_point);
		drawablenomal = getResources().getDrawable(R.drawable.img_chat);
		drawableTop = getResources().getDrawable(R.drawable.img_chat_point);
		Intent in=new Intent(MasterActivity.this,MainService.class);
		startService(in);//开启服务
		// Today's yyyy-MM-dd is compared with the date string read through getEmail. An empty
		// value, a different year or a different month triggers the check. Within the same month,
		// the check runs once the day is at least 3 later: stored day 10 with today 13 checks, but
		// today 12 does not. The stored string must split into three parts with a numeric third
		// part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String ltime=sdf.format(date);
		String time=new Preferences(this).getEmail();
		if(!time.equals("")){
			String now=ltime;
			String[] arrStrings=time.split("-");
			String[] arr=now.split("-");
			if(arrStrings[0].equals(arr[0])){
				if(arrStrings[1].equals(arr[1])){
					if(!arrStrings[2].equals(arr[2])){
						int m=Integer.valueOf(arrStrings[2]);
						int n=Integer.valueOf(arr[2]);
						if(m+3<=n){
							checkUpdate();
						}
					}
				}else{
					checkUpdate();
				}
			}else{
				checkUpdate();
			}
		}else{
			checkUpdate();
		}
        mainTab= (RadioGroup)findViewById(R.id.mainTab);
        tabhost = this.getTabHost();
        iBoutique =new Intent(this,ContactsList.class);     
        tabhost.addTab(tabhost.newTabSpec("iBoutique")
				.setIndicator(getResources().getString(R.string.mainBoutique), null)
				.setContent(iBoutique));
        iTaste= new Intent(this,MainActivity.class);        
        tabhost.addTab(tabhost.newTabSpec("iTaste")
				.setIndicator(getResources().getString(R.string.mainTaste), null)
				.setContent(iTaste));
        iLOHAS= new Intent(this,NoticeActivity.class);
        tabhost.addTab(tabhost.newTabSpec("iLOHAS")
				.setIndicator(getResources().getString(R.string.mainLOHAS), null)
				.setContent(iLOHAS));
        // The app opens on tab 1, MainActivity. The tab indices match the radio ids in
        // onCheckedChanged.
        tabhost.setCurrentTab(1);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {   	
    	// A back key press moves the whole task to the background instead of closing the tabs; the
    	// event is still passed to super.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    	
    	moveTaskToBack(true);
    	} 
    	return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onDestroy() {
    	// Stops the service and removes both receivers before super.onDestroy runs.
    	Intent in=new Intent(MasterActivity.this,MainService.class);
    	stopService(in);//结束服务;  	
    	unregisterReceiver(imReceiver);//注销广播接收者
    	unregisterReceiver(groupReceiver);
        super.onDestroy();
    }
    /** 
     * RadioGroup状态触发器
     */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdoBoutique:		
			// Opening the chat tab replaces the unread icon with the plain one.
			Imradio.setCompoundDrawablesWithIntrinsicBounds(null,drawablenomal, null, null);		
			tabhost.setCurrentTab(0);
			break;
		case R.id.rdoTaste:			
			tabhost.setCurrentTab(1);
			break;
		case R.id.rdoLOHAS:
			btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablegroup, null, null);
			// Opening the notice tab clears the marker icon and sets the current company's state
			// to "false", so setState will not mark it again.
			companyManager.updateState("false",new Preferences(this).getCompanyId());
			tabhost.setCurrentTab(2);
			break;
		}
	}
	
	/**
	 * A state of "true" for the current company marks the notice icon, unless the notice tab is
	 * already selected. An empty result leaves the icon unchanged.
	 */
	private void setState(){
		List<Company> list=companyManager.selcetState(new Preferences(this).getCompanyId());
		if(list.size()>0){
			if(list.get(0).getIsState().equals("true")){
				if(btn_groumsg.isChecked()){
					btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablegroup, null, null);
				}else{		
					btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablenewgroup, null, null);
				}
			}else{
				btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablegroup, null, null);
			}
		}
	}
	/**
	 * 广播接收者,用来接收通知消息后刷新UI
	 *
	 */
    public  class ImNewMsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent receivedIntent) {		
			// A new message marks the chat icon only when the chat tab is not the one selected.
			if(receivedIntent.getAction().equals("new.msg")){		
				if(Imradio.isChecked()){
					Imradio.setCompoundDrawablesWithIntrinsicBounds(null,drawablenomal, null, null);
				}else{		
					Imradio.setCompoundDrawablesWithIntrinsicBounds(null,drawableTop, null, null);
				}				
			}
		}  	
    }
    public  class GroupReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent receivedIntent) {		
			if(receivedIntent.getAction().equals("new.group")){
				// The notice arrives as a serializable extra named "chat_group"; a null value is
				// ignored.
				Chat chat=(Chat)receivedIntent.getExtras().getSerializable("chat_group");
				if(chat !=null){
					// After saving, it broadcasts "new.group.notice" with the group id, sets that
					// group's state to "true", then broadcasts "new.group.main".
					noticemanager.savenotice(chat);
					Intent intents=new Intent();
					intents.setAction("new.group.notice");
					intents.putExtra("chat_group_id", chat.getGroupId());
					sendBroadcast(intents);
					companyManager.updateState("true",chat.getGroupId());
					Intent intentsend=new Intent();
					intentsend.setAction("new.group.main");
					sendBroadcast(intentsend);
					// The notice icon is marked only for the current company's group while another
					// tab is selected; notices for any other group leave the icon plain.
					if(chat.getGroupId().equals(new Preferences(MasterActivity.this).getCompanyId())){
						if(btn_groumsg.isChecked()){
							btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablegroup, null, null);
						}else{		
							btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablenewgroup, null, null);
						}
					}else{
						btn_groumsg.setCompoundDrawablesWithIntrinsicBounds(null,drawablegroup, null, null);
					}				
				}	
			}
		}  	
    }
}
