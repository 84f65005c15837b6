/*
 * Offers two choices once shown: "exit" sends the exit broadcast action, and "logout" sends the
 * same broadcast and then signs the user out. Logout reads the stored tokens, starts a background
 * UserManager.logout call with them, clears the session fields in Preferences, and opens
 * LoginActivity. The Preferences instance is created in onCreate, so onClick relies on onCreate
 * having run, which it has once the buttons can be clicked.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.LoginActivity;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.preferences.Preferences;

public class LogoutDialog extends Dialog implements View.OnClickListener{
    private IconTextArrowLayout btnExit = null;
    private IconTextArrowLayout btnLogout = null;
    private Context context = null;
	private Preferences pre = null;
    
    public LogoutDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }
    
    protected void onCreate(android.os.Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_logout);
    	btnExit = (IconTextArrowLayout)findViewById(R.id.dialog_logout_exit);
    	btnLogout = (IconTextArrowLayout)findViewById(R.id.dialog_logout_logout);
    	btnExit.setContent(R.drawable.img_dialog_exit, "关闭动本", "关闭程序，保持登录状态", false);
    	btnLogout.setContent(R.drawable.img_dialog_logout, "退出动本", "注销或者切换手机号", false);
    	
    	btnExit.setOnClickListener(this);
    	btnLogout.setOnClickListener(this);
    	
    	pre = new Preferences(context);
    };
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		// Both branches send the same action string, so whatever receives it reacts to both in
    		// the same way; only the logout branch does more.
    		case R.id.dialog_logout_exit:
    			Intent intent = new Intent("intent_filter_string_exit_activity"); 
    	        context.sendBroadcast(intent);
    			break;
    		case R.id.dialog_logout_logout:
    			Intent intent1 = new Intent("intent_filter_string_exit_activity"); 
    	        context.sendBroadcast(intent1);
    			
    	        // The tokens are copied into finals before they are cleared below, so the
    	        // background thread still sends the old values.
    	        final String token = pre.getToken();
    	        final String xgToken = pre.getXGToken();
    	        // The network call runs off the UI thread and nothing waits for it; clearing and
    	        // navigation continue at once, whether or not the call succeeds.
    	        new Thread(){
    	        	public void run() {
    	        		UserManager.logout(token, xgToken);
    	        	}
    	        }.start();
    	        
    	        pre.setToken("");
    	        pre.setBookName("");
    	        pre.setBookState("");
    	        pre.setIsmodify("");
    	        
    	        pre.setBookImageUrl("");
    	        pre.setBookIsSystem(false);
    	        
    			// Login is started from the dialog's context, and this branch does not dismiss the
    			// dialog itself.
    			Intent intent2 = new Intent(context,LoginActivity.class);
    	        context.startActivity(intent2);
    			break;

    		default:
    			break;
    	}
    }
    
}
