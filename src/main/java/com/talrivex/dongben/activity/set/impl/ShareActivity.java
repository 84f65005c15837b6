/*
 * Asks for the user's display name for sharing, prefilled from Preferences, and then moves on to
 * ShareListActivity. On the next button, a non-empty name is saved locally and sent to the server
 * with the token on a background thread via Network.updateMemberByToken. The list page is started
 * at once, without waiting for that call.
 */
package com.talrivex.dongben.activity.set.impl;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.entity.NewConModle;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.JsonEdit;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends ActivityImpl implements View.OnClickListener {
	private ImageView turn;
	private EditText name;
	private Button btn;
	
	@Override
	public void init() {
		overridePendingTransition(R.anim.translate_to_left,R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_managername);
		name = (EditText) findViewById(R.id.managenameetname);
		btn = (Button) findViewById(R.id.managernamebtnext);
		btn.setOnClickListener(this);
		turn = (ImageView) findViewById(R.id.managenamereturn);
		turn.setOnClickListener(this);
		// The field is prefilled only when a non-empty name was stored earlier.
		String shareName = new Preferences(ShareActivity.this).getShareName();
		if (shareName != null && !"".equals(shareName)) {
			name.setText(shareName);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.managenamereturn:
			finish();
			overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
			break;
		case R.id.managernamebtnext:
			// Only an empty string is rejected. A name made of spaces passes, since no trim is
			// applied.
			if (name.getText().toString()==null||"".equals(name.getText().toString())) {
				Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
			}else {
				new Preferences(ShareActivity.this).setShareName(name.getText().toString());
				// The network result is not read, so the next screen opens whether or not the
				// update succeeded. The local preference is already written before the thread
				// starts.
				new Thread() {
					public void run() {
						NewConModle newconModle = new NewConModle();
						newconModle.setName(name.getText().toString());
						JsonEdit json = new JsonEdit();
						Network net = new Network();
						Map<String, String> map = new HashMap<String, String>();
						map.put("json", json.json(newconModle));
						map.put("token", new Preferences(ShareActivity.this).getToken());
						net.updateMemberByToken(map);
					}
				}.start();
				Intent intent = new Intent(ShareActivity.this, ShareListActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
    }
}
