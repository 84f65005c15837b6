/*
 * Fragment screen where the user picks which Wi-Fi networks count for attendance, keeping the
 * chosen SSIDs in bindWifiName. A caller may hand in earlier bound names through setBindWifis
 * before the view is built; initView then lists them in the last-bound section. Switching the
 * toggle on enables Wi-Fi and reads scan results, then merges them with the bound names. The
 * merged list is sorted by a pinyin-or-SSID key and drawn as a bound list and an unbound list. The
 * bind and unbind clicks flip which rows are visible and edit bindWifiName, while the broadcast
 * receiver rebuilds both lists on each network change while the toggle is on.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置考勤wifi选择界面
 */
public class WifiChooseFragment extends BaseFram implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = "WifiChooseFragment";
	@ViewInject(R.id.tb_choose_wifi)
	private ToggleButton tb_choose_wifi;
	@ViewInject(R.id.tv_choose_wifi)
	private TextView tv_choose_wifi;
	@ViewInject(R.id.ll_wifi_open)
	private LinearLayout ll_wifi_open;
	@ViewInject(R.id.ll_current_connection_wifi)
	private LinearLayout ll_current_connection_wifi;
	@ViewInject(R.id.ll_last_bind_wifi)
	private LinearLayout ll_last_bind_wifi;
	@ViewInject(R.id.ll_bind_wifi)
	private LinearLayout ll_bind_wifi;
	@ViewInject(R.id.ll_wifi_list)
	private LinearLayout ll_wifi_list;//wifi 列表
	@ViewInject(R.id.tv_bind_wifi_name)
	private TextView tv_bind_wifi_name;
	@ViewInject(R.id.btn_unbind_current_wifi)
	private TextView btn_unbind_current_wifi;
	@ViewInject(R.id.view_line1)
	private View view_line1;

	private WifiManager wifiManager;

	/**
	 * Latest scan results from WifiManager; stays null until the toggle is first switched on.
	 */
	private List<ScanResult> list;

	private WifiIntentReceiver receiver;//网络状态广播接收者
	private IntentFilter wifiIntentFilter;//网络状态过滤器

	/**
	 * Maps a sort key to an SSID: the pinyin for names containing Chinese characters, otherwise
	 * the SSID itself. Two networks that give the same key collapse into one entry.
	 */
	private HashMap<String, String> total; 
	/**
	 * SSID to a two-element list: index 0 is the row in the bound list, index 1 its divider. The
	 * click handlers rely on that order.
	 */
	private HashMap<String, List<View>> bindList; 
	/**
	 * Same layout as bindList, but for rows in the unbound list.
	 */
	private HashMap<String, List<View>> unbindList; 
	/**
	 * Only the first switch of the toggle to on enables Wi-Fi and builds the lists; later switches
	 * only show the existing views again.
	 */
	private boolean first = true;//第一次进来标志

	/**
	 * The list of bound SSIDs that every bind and unbind click edits.
	 */
	private ArrayList<String> bindWifiName;//绑定成功wifi 名
	/**
	 * Set to true by any bind or unbind click and never reset here, so it reports whether anything
	 * changed since the fragment was created.
	 */
	private boolean isHasEdit = false;//是否有编辑操作

	/**
	 * Returns the same list object the clicks modify, so the caller sees edits made after this
	 * call.
	 */
	public ArrayList<String> getBindWifis() {
		return bindWifiName;
	}

	/**
	 * Must be called before initView to have the earlier bindings shown. Otherwise initView
	 * replaces a null list with an empty one.
	 */
	public void setBindWifis(ArrayList<String> allBindWifis) {
		this.bindWifiName = allBindWifis;
	}


	/**
	 * Injects the annotated views, wires the toggle and unbind button, registers the receiver and
	 * creates fresh maps. When bound names were supplied, it also draws them into the last-bound
	 * section.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wifi_choose, container, false);
		ViewUtils.inject(this, view);
		wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
		tb_choose_wifi.setOnCheckedChangeListener(this);

		btn_unbind_current_wifi.setOnClickListener(this);

		// Listens for Wi-Fi on/off, signal strength, Wi-Fi connect/disconnect and general
		// connectivity changes. Only the connect/disconnect action triggers a rebuild in the
		// receiver.
		wifiIntentFilter=new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关状态
		wifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);//信号强度变化	
		wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接及断开切换
		wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);      		// 网络连接变化广播
		// If the view is rebuilt, the old receiver is dropped before a new one is registered.
		// Exceptions are ignored because unregistering a receiver that is not registered throws.
		if(receiver != null){
			try{
				getActivity().unregisterReceiver(receiver);
			}catch (Exception e){
			}
		}
		receiver=new WifiIntentReceiver();
		getActivity().registerReceiver(receiver, wifiIntentFilter);

		total = new HashMap<String, String>();
		bindList = new HashMap<String, List<View>>();
		unbindList = new HashMap<String, List<View>>();

		if(bindWifiName == null){
			bindWifiName = new ArrayList<String>();
		}else{
			// A local map that shadows the field, so the list built here holds only the bound
			// names and no scan results.
			HashMap<String, String> total = new HashMap<String, String>();
			ArrayList<WifiResult> sortWifis = mergeSortWifis(total);
			setConnWifiInfo();
			// flag false sends the rows to ll_last_bind_wifi, and their unbind clicks do not touch
			// unbindList, which is still empty at this point.
			showbindWifiList(sortWifis , false);
		}
		return view;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Wrapped in try because unchecking the toggle may already have unregistered the receiver, and
	 * a second unregister throws IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {
		try{
			getActivity().unregisterReceiver(receiver);  
		}catch (Exception e){
		}
		super.onDestroy();
	}

	/**
	 * Checked shows the list and registers the receiver again; exceptions there are swallowed.
	 * Unchecked hides the list, the header and the current-connection divider, and stops
	 * listening.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			try{
				getActivity().registerReceiver(receiver, wifiIntentFilter);
			}catch (Exception e){
			}
			ll_wifi_list.setVisibility(View.VISIBLE);
			tv_choose_wifi.setVisibility(View.VISIBLE);
			if(first){
				first = false;
				// The last-bound section is hidden for good once the live lists take over.
				ll_last_bind_wifi.setVisibility(View.GONE);
				openWifi();
				initDataForWifiList();
			}
		}else{
			ll_wifi_list.setVisibility(View.GONE);
			tv_choose_wifi.setVisibility(View.GONE);
			view_line1.setVisibility(View.GONE);
			try{
				getActivity().unregisterReceiver(receiver);  
			}catch (Exception e){
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Unbinds the network the phone is connected to, which is shown only in the
		// current-connection block, never as a row in the bound list.
		switch (v.getId()){
		case R.id.btn_unbind_current_wifi:{
			isHasEdit = true;
			view_line1.setVisibility(View.GONE);
			ll_current_connection_wifi.setVisibility(View.GONE);
			// The break right after remove stops the loop before the iterator moves on past the
			// changed list.
			for (String str : bindWifiName) {
				if(str.equals(ConnectionUtil.getWifiName(getActivity())))
				{
					bindWifiName.remove(str);
					break;
				}
			}
			// Looks the row up by the displayed name. If that SSID was never in the merged scan
			// data there is no row to show again, hence the null check.
			List<View> list = unbindList.get(tv_bind_wifi_name.getText().toString().trim());
			if(list != null){
				list.get(0).setVisibility(View.VISIBLE);
				list.get(1).setVisibility(View.VISIBLE);
			}
		}break;
		}
	}

	/**
	 * 打开wifi
	 */
	private void openWifi() {
		// 如果Wifi已经打开
		if (wifiManager.isWifiEnabled()) {
			// Nothing to do if Wi-Fi is already on; otherwise it is switched on, which may not
			// finish before the scan results are read.
			return;
		}
		// 设置Wifi为可用状态
		wifiManager.setWifiEnabled(true);
	}
	/**
	 * 设置当前连接wifi信息
	 */
	private void setConnWifiInfo(){
		// 通过WifiManager获得的ConnectionInfo来获得当前的连接信息
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// The block is shown only when the system reports a real SSID and that network's name is
		// among the bound ones.
		if (!connectionInfo.getSSID().equals("<unknown ssid>") &&bindWifiName!= null && bindWifiName.size()>0 & bindWifiName.contains(ConnectionUtil.getWifiName((getActivity())))){
			tv_bind_wifi_name.setText(ConnectionUtil.getWifiName((getActivity())));
			ll_current_connection_wifi.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
		}else{
			ll_current_connection_wifi.setVisibility(View.GONE);
			view_line1.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the current-connection block first, then builds the lists from the newest scan. A
	 * null scan result shows a "Wi-Fi is not open" toast and builds nothing.
	 */
	private void initDataForWifiList(){
		// 显示wifi列表
		setConnWifiInfo();
		list = wifiManager.getScanResults();
		if(list == null){
			Toast.makeText(getActivity(), "wifi未打开！", Toast.LENGTH_LONG).show();
		}else{
			mergeData();
		}
	}
	/**
	 * Adds every scanned SSID to the total field, which is never cleared. So after a rebuild,
	 * names from earlier scans stay listed next to the new ones.
	 */
	private void mergeData(){
		for (ScanResult item : list) {

			// Matches any character in the common CJK range; one such character is enough to use
			// the pinyin key.
			Pattern p = Pattern.compile("[\u4E00-\u9FA5]"); 
			Matcher m = p.matcher(item.SSID);
			if(m.find()){
				// Takes the first element of the array returned by getPinYinAndFirstSpell as the
				// sort key.
				String pingYin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(item.SSID)[0];
				total.put(pingYin, item.SSID);
			}else{
				total.put(item.SSID, item.SSID);
			}
		}

		ArrayList<WifiResult> sortWifis = mergeSortWifis(total);

		// The bound list is drawn before the unbound list, so bindList already holds rows when the
		// bind handlers run.
		showbindWifiList(sortWifis , true);
		showunbindWifiList(sortWifis);
	}

	/**
	 * 对wifi名进行拼音排序
	 */
	private ArrayList<WifiResult> mergeSortWifis(HashMap<String, String> total) {
		// Adds the bound names to the given map, using the same key rule as mergeData, and returns
		// its entries sorted by key. A null map gives null.
		if(total ==  null ){
			Log.i(TAG, "传入的参数为空");
			return null;
		}
		// Bound networks that are out of range still get an entry this way, so they can be shown
		// and unbound.
		if(bindWifiName != null && bindWifiName.size() > 0){
			for (String item : bindWifiName) {

				Pattern p = Pattern.compile("[\u4E00-\u9FA5]"); 
				Matcher m = p.matcher(item);
				if(m.find()){
					String pingYin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(item)[0];
					total.put(pingYin, item);
				}else{
					total.put(item, item);
				}
			}
		}

		// Each entry becomes a WifiResult, with the key as tag and the SSID as content.
		ArrayList<WifiResult> sortWifis = new ArrayList<WifiResult>();
		Set<Map.Entry<String, String>> entrySet = total.entrySet();
		for (Map.Entry<String, String> item : entrySet) {
			WifiResult wr = new WifiResult();
			wr.setTag(item.getKey());
			wr.setContent(item.getValue());
			sortWifis.add(wr);
		}

		// Sorts by tag with String.compareTo, which is case-sensitive. For example, "Zeta" sorts
		// before "alpha" because 'Z' (90) is less than 'a' (97).
		Collections.sort(sortWifis);

		return sortWifis;

	}

	/**
	 * 显示未绑定wifi列表
	 */
	private void showunbindWifiList(ArrayList<WifiResult> sortWifis) {
		// Builds one row per non-blank SSID: a 35dp spacer, the name and a bind button, followed
		// by a 0.5dp divider. Rows for names already bound start hidden.
		for (WifiResult item : sortWifis) {
			if("".equals(item.getContent().trim())){
				continue;
			}
			LinearLayout ll = new LinearLayout(getActivity());
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 50));
			ll.setLayoutParams(ll_params);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(0, DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 5));

			TextView tv_name = new TextView(getActivity());
			LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tv_name.setLayoutParams(tv_params);
			tv_name.setEllipsize(TextUtils.TruncateAt.END);
			tv_name.setLines(1);
			tv_name.setText(item.getContent());
			tv_name.setTextSize(DensityUtil.px2sp(getActivity()
					, getActivity().getResources().getDimension(R.dimen.font_size_sp_16)));

			TextView button = new TextView(getActivity());
			LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 52), DensityUtil.dip2px(getActivity(), 33));
			button.setLayoutParams(btn_params);
			button.setTextColor(getActivity().getResources().getColor(R.color.white));
			button.setText("绑定");
			button.setTextSize(14f);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(R.drawable.img_wifi_bind);
			// Hides this unbound row and records the SSID as bound, then shows it in the matching
			// place.
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					isHasEdit = true;
					List<View> listUnbind = unbindList.get(v.getTag().toString());
					listUnbind.get(0).setVisibility(View.GONE);
					listUnbind.get(1).setVisibility(View.GONE);

					//绑定wifi 名添加
					bindWifiName.add(v.getTag().toString());

					// The connected SSID goes to the current-connection block because
					// showbindWifiList skipped it, so bindList has no entry for it.
					if(v.getTag().toString().equals(ConnectionUtil.getWifiName(getActivity())))
					{
						tv_bind_wifi_name.setText(ConnectionUtil.getWifiName(getActivity()));
						ll_current_connection_wifi.setVisibility(View.VISIBLE);
						view_line1.setVisibility(View.VISIBLE);
					}else{
						//对已绑定列表 显示
						List<View> list = bindList.get(v.getTag().toString());
						list.get(0).setVisibility(View.VISIBLE);
						list.get(1).setVisibility(View.VISIBLE);
					}

				}
			});
			// The SSID on the button tag is the key both click handlers use to find rows in the
			// two maps.
			button.setTag(item.getContent());

			//左边添加空view
			View viewMaginLeft = new View(getActivity());
			LinearLayout.LayoutParams paramsMaginLeft = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 35), LinearLayout.LayoutParams.WRAP_CONTENT);
			viewMaginLeft.setLayoutParams(paramsMaginLeft);

			ll.addView(viewMaginLeft);
			ll.addView(tv_name);
			ll.addView(button);

			View view = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 0.5f));
			view.setLayoutParams(params);
			view.setBackgroundColor(getActivity().getResources().getColor(R.color.line_weak_gray));
			
			// The row keeps a reference to its divider.
			ll.setTag(view);

			if(bindWifiName != null && bindWifiName.size() > 0 && bindWifiName.contains(item.getContent())){
				ll.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}

			// Index 0 is the row and index 1 the divider, matching what the click handlers read.
			ArrayList<View> views = new ArrayList<View>();
			views.add(ll);
			views.add(view);

			unbindList.put(item.getContent(), views);

			ll_wifi_list.addView(ll);
			ll_wifi_list.addView(view);
		}
	}

	/**
	 * 显示已绑定wifi列表
	 */
	private void showbindWifiList(ArrayList<WifiResult> sortWifis ,final boolean flag) {
		// Draws a row with an unbind button for every merged name, but shows only the bound ones.
		// Blank names and the currently connected SSID are skipped.
		if(sortWifis ==  null ){
			Log.i(TAG, "传入的参数为空");
		}else{

			for (WifiResult item : sortWifis) {
				if("".equals(item.getContent().trim())){
					continue;

				}
				// The connected network is handled only by the current-connection block, so it
				// gets no row here.
				if(item.getContent().equals(ConnectionUtil.getWifiName((getActivity())))){
					continue;
				}

				LinearLayout ll = new LinearLayout(getActivity());
				LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 50));
				ll.setLayoutParams(ll_params);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setPadding(0, DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 5));

				TextView tv_name = new TextView(getActivity());
				LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				tv_name.setLayoutParams(tv_params);
				tv_name.setEllipsize(TextUtils.TruncateAt.END);
				tv_name.setLines(1);
				tv_name.setText(item.getContent());
				tv_name.setTextSize(DensityUtil.px2sp(getActivity()
						, getActivity().getResources().getDimension(R.dimen.font_size_sp_16)));

				TextView button = new TextView(getActivity());
				LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 52), DensityUtil.dip2px(getActivity(), 33));
				button.setLayoutParams(btn_params);
				button.setTextColor(getActivity().getResources().getColor(R.color.white));
				button.setText("解绑");
				button.setTextSize(14f);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundResource(R.drawable.img_wifi_unbind);
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						isHasEdit = true;
						List<View> listBind = bindList.get(v.getTag().toString());
						listBind.get(0).setVisibility(View.GONE);
						listBind.get(1).setVisibility(View.GONE);

						bindWifiName.remove(v.getTag().toString());

						// Only the live list has matching unbound rows; the last-bound section
						// (flag false) just hides its own row.
						if(flag){
							List<View> list = unbindList.get(v.getTag().toString());
							list.get(0).setVisibility(View.VISIBLE);
							list.get(1).setVisibility(View.VISIBLE);
						}
					}
				});
				button.setTag(item.getContent());

				//左边添加空view
				View viewMaginLeft = new View(getActivity());
				LinearLayout.LayoutParams paramsMaginLeft = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 35), LinearLayout.LayoutParams.WRAP_CONTENT);
				viewMaginLeft.setLayoutParams(paramsMaginLeft);

				ll.addView(viewMaginLeft);
				ll.addView(tv_name);
				ll.addView(button);

				View view = new View(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 0.5f));
				view.setLayoutParams(params);
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.line_weak_gray));

				ll.setTag(view);

				// A row is visible only if its name is bound; when nothing is bound, every row
				// starts hidden.
				if(bindWifiName != null && bindWifiName.size() > 0){
					if(!bindWifiName.contains(item.getContent())){
						ll.setVisibility(View.GONE);
						view.setVisibility(View.GONE);
					}
				}else{
					ll.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}

				ArrayList<View> views = new ArrayList<View>();
				views.add(ll);
				views.add(view);

				bindList.put(item.getContent(), views);

				// Here the divider is added before the row, so it sits above each bound row,
				// whereas in the unbound list it sits below.
				if(flag){
					ll_bind_wifi.addView(view);
					ll_bind_wifi.addView(ll);
				}else{
					ll_last_bind_wifi.addView(view);
					ll_last_bind_wifi.addView(ll);
				}



			}
		}
	}

	/**
	 * Pairs a sort key (tag) with the SSID to show (content). The ordering is by tag only.
	 */
	class WifiResult implements Comparable<Object>{

		private String tag;
		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		private String content;

		@Override
		public int compareTo(Object obj) {
			// Casting means comparing with anything but a WifiResult throws ClassCastException.
			WifiResult result = (WifiResult)obj;
			      return tag.compareTo(result.getTag());
		}
	}

	/**
	 * 用广播来监听wifi的状态，开启、关闭、连接，断开
	 *
	 */
	public class WifiIntentReceiver extends BroadcastReceiver {

		/**
		 * Only the connect/disconnect action changes the screen. The other branches just print the
		 * state to standard output.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//网络状态改变
			if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){//信号强度变化

			}else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){//wifi连接及断开切换
				System.out.println("网络状态改变");
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				
				// Both live lists are cleared and rebuilt while the toggle is on, but
				// ll_last_bind_wifi is left as it is. Entries in bindList and unbindList are
				// overwritten by SSID key.
				if(tb_choose_wifi.isChecked()){
					ll_bind_wifi.removeAllViews();
					ll_wifi_list.removeAllViews();
					
					initDataForWifiList();
					System.out.println("获取数据");
				}
				
				// The extra is read without a null check, so the state is taken as present for
				// this action.
				if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){  
					System.out.println("wifi网络连接断开");  

				}else if(info.getState().equals(NetworkInfo.State.CONNECTED)){  
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
					//获取当前wifi名称  
					System.out.println("当前连接wifi名称："  + wifiInfo.getSSID());  
				}  
			}else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){//wifi开关状态
				//wifi的打开与关闭，与wifi热点无关
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				// The default of WIFI_STATE_DISABLED means a missing extra is reported as Wi-Fi
				// off.
				if(wifistate == WifiManager.WIFI_STATE_DISABLED){  
					System.out.println("系统关闭wifi");  
				}else if(wifistate == WifiManager.WIFI_STATE_ENABLED){  
					System.out.println("系统开启wifi");  
				}  
			}
		}
	}

	/**
	 * Lets the caller decide whether the bound list needs saving.
	 */
	public boolean isHasEditOperator() {
		return isHasEdit;
	}
}
