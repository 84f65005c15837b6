/*
 * Shows the user's app modules as a list in work and system sections and lets the user switch work
 * modules on or off. The list comes from a JSON array kept in Preferences: loadData parses it
 * under message 999, getAppList turns each known entry into a News row, and refresh copies the
 * rows into mList, which the adapter draws. Tapping a work row runs message 1000, which asks the
 * server to flip that module and then updates the row, the stored array and other screens through
 * a broadcast. refresh expects the Msg that loadData returns for the same message id.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.AppCenterListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用中心
 */
public class AppCenterActivity extends BaseActivity implements OnClickListener,OnItemClickListener {

	private ListView lv_app_info = null;
	
	/**
	 * The adapter's backing list, so every change must be followed by notifyDataSetChanged; its
	 * positions are the ListView positions used in onItemClick.
	 */
	private List<News>mList=new ArrayList<News>();
	private AppCenterListAdapter mAdapter=null;
	
	/**
	 * Stored in a row's NewsContent to mark a section header instead of an app; such rows carry
	 * only a title.
	 */
	public static final String ITEM_TYPE_GROUP_TITLE = "group_title";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_app_center);
		
		TextView tv = (TextView) this.findViewById(R.id.nav_txt_title);
		tv.setText("应用中心");
		
		TextView leftBtn = (TextView) this.findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		
		TextView rightBtn = (TextView) this.findViewById(R.id.nav_img_finish);
		rightBtn.setVisibility(View.INVISIBLE);
		
		lv_app_info=(ListView)this.findViewById(R.id.lv_app_info);
		lv_app_info.setOnItemClickListener(this);
	
	}

	@Override
	protected void initData() {
		mAdapter=new AppCenterListAdapter(this, mList);
		lv_app_info.setAdapter(mAdapter);
	
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		Preferences pre=new Preferences(this);
		switch (messageId) {
		case 999:
			List<News>list=new ArrayList<News>();
			// A parse failure is only printed, so the result is still a success with an empty list
			// and refresh shows no rows.
			try{
				String strInfo=pre.getAppSortInfo();
				if(!TextUtils.isEmpty(strInfo)){
					JSONArray array=new JSONArray(strInfo);
					list.addAll(getAppList(array));
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			msg=new Msg();
			msg.setSuccess(true);
			msg.setData(list);
			
			break;
		case 1000:
			if(params!=null){
				News item=(News)params;
				// The requested state is the opposite of the row's current one: an open module is
				// sent false, a closed one true.
				boolean modify=false;
				if(item.isSelect()){
					modify=false;
				}
				else{
					modify=true;
				}
				msg = UserManager.set_user_module_open_state(pre.getToken(),
						item.getNewsAuthor(), modify);
				// The row changes only after the server accepts, so a failed call leaves both the
				// row and the stored array as they were.
				if(msg.isSuccess()){
					item.setSelect(modify);
					try{
						String strInfo=pre.getAppSortInfo();
						if(!TextUtils.isEmpty(strInfo)){
							JSONArray array=new JSONArray(strInfo);
	
							// 切换过的应用移到列表末尾
							JSONArray newArray=new JSONArray();
							JSONObject removeObj=null;
							// Rebuilds the array with the toggled entry moved to the end, e.g.
							// stored [mall, notice, order] with notice toggled becomes [mall,
							// order, notice]; isOpen is written as the string "true" or "false",
							// which getAppList reads back case-insensitively.
							for(int i=0;i<array.length();i++){
								JSONObject obj=array.getJSONObject(i);
								String code=obj.getString("code");
								if(code.equals(item.getNewsAuthor())){
									obj.put("isOpen", String.valueOf(modify));
									removeObj=obj;

								}
								else{
									newArray.put(obj);
								}								
							}
							if(removeObj!=null){
								newArray.put(removeObj);
							}
							pre.setAppSortInfo(newArray.toString());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// Tells other screens that a module's open state changed.
					Intent intent = new Intent(
							"intent_filter_string_after_switch_on_app");
					sendBroadcast(intent);
				}
			}
			break;
		default:
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg)params;
		
		switch (messageId) {
		case 999:
			if(msg.isSuccess()){
				if(msg.getData()!=null){
					mList.clear();
					// Replaces the list instead of appending, so repeated loads do not duplicate
					// rows.
					mList.addAll((List<News>)msg.getData());
				}
				
				mAdapter.notifyDataSetChanged();
			}

			break;
		case 1000:
			mDialog.endLoad(msg.getMsg(), null);
			if(msg.isSuccess()){
			
				// The toggled row is the same News object held in mList, already changed in
				// loadData, so a redraw shows its new state.
				mAdapter.notifyDataSetChanged();
				
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.tv_connect_wifi:
			// Opens the system Wi-Fi settings screen.
			Intent intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
        	startActivity( intent );
			break;
			
		default:

			break;
		}
	}

	/**
	 * Each entry needs code, name, isOpen and type keys; getString throws on a missing one, and
	 * since the result is filled only after the loop, one bad entry leaves the whole result empty.
	 * Entries with codes not matched below are skipped.
	 */
	private List<News> getAppList(JSONArray array){
		List<News> list = new ArrayList<News>();
		if(array!=null){
			try{
				List<News>listSystem=new ArrayList<News>();
				List<News>listWork=new ArrayList<News>();
				
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					String code=obj.getString("code");
					String name=obj.getString("name");
					boolean isOpen=obj.getString("isOpen").equalsIgnoreCase("True");
					String type=obj.getString("type");
					News news=null;
					// Each known code gets a row whose NewsAuthor keeps the code, later sent to
					// the server, and whose CommodityId holds the icon drawable.
					if(code.equals("mall")){
						news=new News();
						news.setNewsAuthor("mall");
						news.setCommodityId(R.drawable.skin_iv_db_mall_white);
					}
					else if(code.equals("remind")){
						news=new News();
						news.setNewsAuthor("remind");
						news.setCommodityId(R.drawable.skin_iv_tixing_white);
						
					}
					else if(code.equals("notice")){
						news=new News();
						news.setNewsAuthor("notice");
						news.setCommodityId(R.drawable.skin_iv_message_white);
						
					}
					else if(code.equals("workstation")){
						news=new News();
						news.setNewsAuthor("workstation");
						news.setCommodityId(R.drawable.skin_iv_yuewei_white);
						
					}
					else if(code.equals("vcard")){
						news=new News();
						news.setNewsAuthor("vcard");
						news.setCommodityId(R.drawable.skin_iv_card_folder_white);
						
					}
					else if(code.equals("fund")){
						news=new News();
						news.setNewsAuthor("fund");
						news.setCommodityId(R.drawable.skin_iv_gongjijin_white);
						
					}
					else if(code.equals("wages")){
						news=new News();
						news.setNewsAuthor("wages");
						news.setCommodityId(R.drawable.skin_iv_gongzitiao_white);
						
					}
					else if(code.equals("article")){
						news=new News();
						news.setNewsAuthor("article");
						news.setCommodityId(R.drawable.skin_iv_chuangkeshuo_white);
						
					}
					else if(code.equals("business_show")){
						news=new News();
						news.setNewsAuthor("business_show");
						news.setCommodityId(R.drawable.skin_iv_qiyexiu_white);
						
					}
					else if(code.equals("customer")){
						news=new News();
						news.setNewsAuthor("customer");
						news.setCommodityId(R.drawable.skin_iv_kehu_white);
						
					}
					else if(code.equals("order")){
						news=new News();
						news.setNewsAuthor("order");
						news.setCommodityId(R.drawable.skin_iv_dingdan_white);
						
					}
					else if(code.equals("casme")){
						news=new News();
						news.setNewsAuthor("casme");
						news.setCommodityId(R.drawable.skin_iv_shangpiao_white);
						
					}

					if(news!=null){
						// Type "1" is a system module; any other type goes to the work section.
						// NewsDate keeps the type so onItemClick can tell them apart.
						if(type.equals("1")){
							news.setNewsTitle(name);
							news.setSelect(isOpen);
							news.setNewsDate(type);

							listSystem.add(news);
						}
						else{
							news.setNewsTitle(name);
							news.setSelect(isOpen);
							news.setNewsDate(type);

							listWork.add(news);
						}

					}
				
				}
				
				// Work comes before system, and a header is added only for a non-empty group; e.g.
				// entries mall (type "2") and notice (type "1") give [header 工作, mall, header 系统,
				// notice].
				if(listWork.size()>0){
					News news=new News();
					news.setNewsContent(ITEM_TYPE_GROUP_TITLE);
					news.setNewsTitle("工作");
					list.add(news);
					list.addAll(listWork);
				}
				if(listSystem.size()>0){
					News news=new News();
					news.setNewsContent(ITEM_TYPE_GROUP_TITLE);
					news.setNewsTitle("系统");
					list.add(news);
					list.addAll(listSystem);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		News item=mList.get(position);
		// Header rows do nothing; this check comes first because headers never get a NewsDate.
		if((!TextUtils.isEmpty(item.getNewsContent())&&item.getNewsContent().equals(ITEM_TYPE_GROUP_TITLE))){
			
		}
		else{
			// System rows cannot be switched; only work rows start the server call, whose loading
			// dialog is closed in refresh.
			if(item.getNewsDate().equals("1")){
				
			}
			else{
				mDialog.startLoad();
				runLoadThread(1000, item);
			}
		}
		
	}
}
