/*
 * Builds a picker dialog listing a contact's numbers, with mobile numbers first under one icon and
 * landline numbers after under another. A tap either places a call or opens an SMS composer for
 * that number, chosen by the mode given to the constructor. The constructor fills mDataList and
 * creates the adapter, and onCreate binds that adapter to the list, so the entries are fixed once
 * the dialog is built. getAddressOfPhone is a separate helper that sends an 11-character number
 * over HTTP, reads an XML reply and cuts a short location text out of it.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.CallDialogListAdapter;
import com.talrivex.dongben.adapter.CallDialogListAdapter.CallDialogEntity;
import com.talrivex.dongben.entity.NameCardInfo.CardNameInfoBean;
import com.talrivex.dongben.util.HttpUtils_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 一文多号 选择拨出电话号码的Dialog
 */
public class CallDialog extends Dialog {
	private Context context = null;

	private ListView listView = null;

	private CallDialogListAdapter mAdapter = null;
	/**
	 * Filled only in the constructor, with mobile entries before tel entries. With 2 mobiles and 1
	 * tel, positions 0 and 1 are mobiles and position 2 is the landline.
	 */
	private List<CallDialogEntity> mDataList = new ArrayList<CallDialogEntity>();

	// 0: 拨打电话, 1: 发送短信
	private int mStartMode = 0;

	/**
	 * 构造函数
	 * 
	 * @param context  Context
	 * @param theme 主題
	 * @param info CardNameInfoBean
	 * @param mode 启动模式
	 */
	public CallDialog(Context context, int theme, CardNameInfoBean info,int mode) {
		super(context, theme);
		this.context = context;
		mStartMode = mode;

		// A null info leaves the list empty. A non-null info has both its mobile and tel lists
		// read, so neither may be null.
		if (info != null) {
			if (info.mobile.size() >= 1) {
				for (String number : info.mobile) {
					CallDialogEntity item = new CallDialogEntity();
					item.drawableId = R.drawable.img_card_sub_mobile;
					item.phone = number;

					mDataList.add(item);
				}
			}

			if (info.tel.size() >= 1) {
				for (String tel : info.tel) {
					CallDialogEntity item = new CallDialogEntity();
					item.drawableId = R.drawable.img_card_sub_tel;
					item.phone = tel;

					mDataList.add(item);
				}
			}
		}

		mAdapter = new CallDialogListAdapter(context, mDataList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_call);
		listView = (ListView) findViewById(R.id.dialog_call_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CallDialogEntity item = mAdapter.getItem(position);
				// An entry with an empty number just closes the dialog and starts nothing.
				if (TextUtils.isEmpty(item.phone)) {
					dismiss();
				} else {
					// Any mode other than 0 or 1 starts nothing, but the dialog is still dismissed
					// below.
					if ( mStartMode == 0) {
						// ACTION_CALL dials at once. If it is refused with a SecurityException,
						// the same tel: URI goes to ACTION_DIAL, which only opens the dialer with
						// the number filled in.
						Intent intent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + item.phone));
						try {
							context.startActivity(intent);
						} catch (SecurityException e) {
							context.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
					} else if ( mStartMode == 1 ){
						// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the
						// number, with an empty sms_body extra.
						Uri smsToUri_tel = Uri.parse("smsto:" + item.phone);  
				        Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri_tel );
				        intent.putExtra( "sms_body", "" );	
				        context.startActivity( intent );   
					}
					dismiss();
				}
			}
		});
	}

	/**
	 * 获得号码的地址 http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/
	 * @param phone
	 * @return String 
	 */
	public String getAddressOfPhone(String phone) {

		// Only input of exactly 11 characters is looked up. Anything else returns "" without a
		// request.
		if (phone == null || phone.equals("") || phone.length() != 11)
			return "";

		String url = "http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/getMobileCodeInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileCode", phone);// 手机号码
		params.put("userID", "");// 用户 ID
		// The reply text is parsed as XML below; a null or blank reply gives "".
		String result = HttpUtils_2.connect(url, params);
		if (result == null || result.trim().length() == 0)
			return "";

		// 没有 string 标签时沿用原始返回内容
		String addresult = result;
		String tag = null;
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			parser.setInput(is, "UTF-8");
		} catch (XmlPullParserException | IOException e) {
			return "";
		}
		try {
			int eventType = parser.getEventType();
			// Tracks the name of the element the parser is in. Text inside any "string" element
			// replaces addresult, so the last such text wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					// Clearing the tag on each end tag keeps text after a closing tag from
					// counting as string content.
					tag = null;
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if ("string".equals(tag)) {
						addresult = text;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The text must contain the number and be longer than it, or the cut below would fail or
		// be meaningless.
		if (addresult == null || addresult.equals("") || !addresult.contains(phone) || addresult.length() <= phone.length()) 
			return "";
		
		// Drops the first phone.length()+1 characters, taken to be the number plus one separator.
		// For an 11-digit number, the first 12 characters go.
		String addstr = addresult.substring(phone.length()+ 1,addresult.length());
		if (addstr == null || addstr.equals(""))
			return "";

		// Splits on single spaces. With three or more pieces, the first two are joined with no
		// space, so "X Y Z" gives "XY". With fewer pieces, the whole remainder is returned.
		String[] str = addstr.split(" ");
		if (str == null || str.length < 3)
			return addstr;

		return str[0] + str[1];
		
	}
}
