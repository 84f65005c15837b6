/*
 * Shows one contact passed in as the serializable extra "item", with actions to call its mobile or
 * desk number, send a text, open a chat or open the edit screen. init sets the layout, reads the
 * extra, wires the buttons in setUpViews and then fills the text fields in query. The edit button
 * is hidden when the isModify preference is "false", and the chat button is hidden when the item's
 * id is "0".
 */
package com.talrivex.dongben.activity.set.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.Im.impl.ChatActivity;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;

public class ContactsDetailActivity extends ActivityImpl{
	private ImageView image_back;
	private ImageView image_edit;
	private TextView textname;
	private TextView textposition;
	private TextView textphone;
	private TextView texttel;
	private TextView textgroupname;
	private ImageView imagetel;
	private ImageView imagephone;
	private ImageView imagesendmsg;
	private ImageView image_im;
	private Bundle data;
	private Item item;
	private RelativeLayout layout;
	private EmpManager manager;
	@Override
	public void init() {
		overridePendingTransition(R.anim.translate_to_left,R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_contacts_detail);
		manager=EmpManager.getInstance(this);
		data=getIntent().getExtras();
		// Reads the extra without a null check, so this screen expects to be started with an
		// "item" extra.
		item=(Item)data.getSerializable("item");
		setUpViews();
		query();
	}

	public void setUpViews() {
		imagetel = (ImageView) findViewById(R.id.detailivtel);
		imagephone = (ImageView) findViewById(R.id.detailivphone);
		imagesendmsg = (ImageView) findViewById(R.id.detailivsendmessage);
		image_edit = (ImageView) findViewById(R.id.detailedbianji);
		// The preference is compared with the literal string "false", so any other value keeps the
		// edit button visible.
		if (new Preferences(this).getIsModify().equals("false")) {
			image_edit.setVisibility(View.GONE);
		}
		image_back = (ImageView) findViewById(R.id.detailedreturn);
		image_im = (ImageView) findViewById(R.id.detailivim);
		if (item.getId().equals("0")) {
			image_im.setVisibility(View.GONE);
		}
		textname = (TextView) findViewById(R.id.detailtvname);
		textposition = (TextView) findViewById(R.id.detailtvposition);
		texttel = (TextView) findViewById(R.id.detailtvtel);
		textgroupname=(TextView) findViewById(R.id.detailgrouptextname);
		textphone = (TextView) findViewById(R.id.detailtvphone);
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
			}
		});
		
		// Passes the same item to the edit screen and closes this one, so going back from the edit
		// screen skips this detail view.
		image_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactsDetailActivity.this, EditContactActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("item",item);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});
		
		imagephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tries a direct call first. If that throws SecurityException, for example without
				// call permission, it opens the dialer with the same "tel:" URI instead.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+textphone.getText()));
				try {
					startActivity(intent);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
				}
			}
		});
		
		imagetel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+texttel.getText()));
				try {
					startActivity(intent);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
				}
				
			}
		});
		
		imagesendmsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a text message to the mobile number shown, with an empty body.
				Uri smsToUri = Uri.parse("smsto:" + textphone.getText());
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
				overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
		});
		
		image_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the chat screen only when a network connection is present; otherwise it
				// shows a toast and stays here.
				if (!ConnectionUtil.isConnection(ContactsDetailActivity.this)) {
					Toast.makeText(ContactsDetailActivity.this, "没有网络,请尝试网络连接", Toast.LENGTH_SHORT).show();
				}
				else {
					Intent intent=new Intent();
					intent.setClass(ContactsDetailActivity.this,ChatActivity.class);
					Bundle b=new Bundle();
					b.putSerializable("item",item);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}

	public void query() {

		textname.setText(item.getName());
		// The literal string "null" is treated like a missing value and shown as empty text.
		textposition.setText((item.getPost()!=null&&!item.getPost().equals("null"))?item.getPost():"");
		textphone.setText(item.getPhone());
		texttel.setText((item.getTel()!=null)&&!item.getTel().equals("null")?item.getTel():"");
		textgroupname.setText(item.getDepartment());
	  TextView view= (TextView) findViewById(R.id.detailgroup);

      // The desk-phone row and the view with id phview are hidden when the number is null, empty
      // or the string "null"; otherwise phview is shown.
      if (item.getTel() == null||"".equals(item.getTel())||item.getTel().equals("null")) {

		  layout = (RelativeLayout) findViewById(R.id.detailrelative3);
		   layout.setVisibility(View.GONE);
		  findViewById(R.id.phview).setVisibility(View.GONE);
	  }
	  else {
		  findViewById(R.id.phview).setVisibility(View.VISIBLE);
		
	}
	}
    /**
     * Closes without calling the superclass method so that the slide-right animation is set right
     * after finish.
     */
    @Override
    public void onBackPressed() {
	 ContactsDetailActivity.this.finish();
	overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
}

}
