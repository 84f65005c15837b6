/*
 * Shows a list of help questions and answers. The list comes from HelpManager's stored table when
 * that table holds rows; otherwise it is fetched from the server on a background thread. The fetch
 * parses the JSON reply into question/answer maps and saves each map through HelpManager. It then
 * posts a message to updatehandle, which runs on the main thread and either rebinds the list or
 * shows a failure toast. The screen also has a call button and back navigation, both with slide
 * animations.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.HelpAdapter;
import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.manager.HelpManager;
import com.talrivex.dongben.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助列表页面
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	ImageView img_back;
	LinearLayout call;
	/**
	 * Rows for HelpAdapter, each map holding a "question" key (number, a space, then the question
	 * text) and an "answer" key; getData replaces the whole list from its worker thread.
	 */
	List<HashMap<String, Object>> listData;
	HelpAdapter adapter;
	TextView txt_help;
	HelpManager help_manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.translate_to_left,
				R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_help);
		help_manager = HelpManager.getInstance(HelpActivity.this);
		// A stored table with rows is used directly, so the server is only asked when that table
		// is empty.
		if (help_manager.getHelpTable().size() != 0
				&& help_manager.getHelpTable() != null) {
			listData = help_manager.getHelpTable();
		} else {
			getData();
		}
		call = (LinearLayout) this.findViewById(R.id.help_call);
		call.setOnClickListener(this);
		img_back = (ImageView) this.findViewById(R.id.imghelp_back);
		img_back.setOnClickListener(this);
		// When getData was chosen, this runs before the worker thread finishes, so updatehandle
		// binds the list again once the reply is parsed.
		addAdapter(listData);
	}

	ListView listview;

	/**
	 * Builds a new HelpAdapter over the given list on every call instead of updating an existing
	 * one, which lets it serve both onCreate and the post-fetch rebind.
	 */
	public void addAdapter(List<HashMap<String, Object>> l) {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new HelpAdapter(this, l);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The field is assigned a new empty list before parsing starts, so each fetch
				// rebuilds the rows from scratch.
				listData = new ArrayList<HashMap<String, Object>>();
				String URLpath = Constant.URL + "getHelpList";
				String result = HttpUtils.httpRequest(URLpath);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("success").equals("True")) {
						JSONArray jsarray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsarray.length(); i++) {
							JSONObject jo = jsarray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("question", jo.getString("number") + " "
									+ jo.getString("question"));
							map.put("answer", jo.getString("answer"));
							listData.add(map);
							// Each parsed row is also saved, which is what lets a later onCreate
							// skip the request.
							help_manager.saveHelpContent(map);
						}
						Message msg = new Message();
						// 1 rebuilds the list; 2 reports a load failure.
						msg.arg1 = 1;
						updatehandle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message errMsg = new Message();
					errMsg.arg1 = 2;
					updatehandle.sendMessage(errMsg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imghelp_back:
			this.finish();
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
			break;
		case R.id.help_call:
			// ACTION_CALL places the call directly but needs the call permission; if that is
			// refused, the SecurityException path opens ACTION_DIAL with the same number, which
			// only fills in the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:12345678901"));
			try {
				startActivity(intent);
			} catch (SecurityException e) {
				startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views, which the
	 * worker thread must not do.
	 */
	Handler updatehandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				addAdapter(listData);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(HelpActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-right exit as the back image in onClick.
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);
	}
}
