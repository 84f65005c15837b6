package com.talrivex.dongben.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.cardcoupon.ReceiveCardCouponListActivity;
import com.talrivex.dongben.activity.gongjijin.GongJiJinActivity;
import com.talrivex.dongben.activity.gongjijin.ProvidentFundUtil;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.mall.MallActivity;
import com.talrivex.dongben.activity.more.AppCenterActivity;
import com.talrivex.dongben.activity.more.ChuangKeShuoListActivity;
import com.talrivex.dongben.activity.more.FunctionIntroductionActivity;
import com.talrivex.dongben.activity.msg.MessageActivity;
import com.talrivex.dongben.activity.remind.RemindActivity;
import com.talrivex.dongben.activity.scan.NameCardDetailActivity;
import com.talrivex.dongben.activity.scan.NameCardWelcomeActivity;
import com.talrivex.dongben.activity.wages.WagesActivity;
import com.talrivex.dongben.activity.yuewei.YueWeiListActivity;
import com.talrivex.dongben.adapter.FragmentMoreGridViewAdapter;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPager;
import com.talrivex.dongben.component.GridView.DragGridView;
import com.talrivex.dongben.component.GridView.DragGridViewForScrollView;
import com.talrivex.dongben.component.manager.CardCouponInfoManager;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.db.manager.RemindDbManager;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.LocationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面(应用页签)
 */
public class MoreFragment extends BaseFram implements View.OnClickListener, AutoNewsViewPager.OnPagerItemClickListener, DragGridView.IDragGridViewListener {
	// 应用类型
	/**消息*/
	public static final String ITEM_TYPE_MESSAGE = "notice";
	/**同提醒*/
	public static final String ITEM_TYPE_REMIND = "remind";
	/********************************************/
	/**名片夹*/
	public static final String ITEM_TYPE_NAMECARD = "vcard";
	/**乐橙商城*/
	public static final String ITEM_TYPE_MALL = "mall";
	/**创科说*/
	public static final String ITEM_TYPE_CHUANGKESHUO = "article";
	/**悦为*/
	public static final String ITEM_TYPE_YUEWEI = "workstation";
	/********************************************/
	/**公积金*/
	public static final String ITEM_TYPE_GONGJIJIN = "fund";
	/**工资条*/
	public static final String ITEM_TYPE_WAGES = "wages";
	/********************************************/
	/**添加*/
	public static final String ITEM_TYPE_ADD = "add";
	/**企业秀*/
	public static final String ITEM_TYPE_QIYEXIU = "business_show";
	/**客户*/
	public static final String ITEM_TYPE_CUSTOMER = "customer";
	/**订单*/
	public static final String ITEM_TYPE_ORDER = "order";
	/**商票融资*/
	public static final String ITEM_TYPE_CASME = "casme";
	// 展示卡券的View
	private View v_line_red = null;
	// 图标抖动的效果
	private Animation shakeAnimLeft = null;
	private Animation shakeAnimRight = null;
	// 卡券集合
	public static List<CardCouponInfo> cardCouponList = null;
	// 是否正在动画中
	private boolean isAnimating = false;
	// 当前循环抖动的次数
	private int mCurAnimCount = 0;
	// 程序切换的集合
	private DragGridViewForScrollView mGridView = null;
	// Adapter（其中的list和mList为同一个List）
	private FragmentMoreGridViewAdapter mAdapter;
	// 获取本地数据类
	private Preferences pre = null;
	// 程序集合
	private List<News> mList = new ArrayList<News>();
	// 顶部广告视图
	private AutoNewsViewPager anvp_ad_view = null;
	// 广播接收器(主要用于有新消息提示显示)
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_receive_notice".equals(intent.getAction())) {
					// 将未读消息数量展示在界面上
					setUnReadMsgState();
				} else if ("intent_filter_string_read_notification"
						.equals(intent.getAction())) {
					// 将未读消息数量展示在界面上
					setUnReadMsgState();
				} else if ("intent_filter_string_receive_remind".equals(intent.getAction())
						|| "intent_filter_string_read_remind_notification".equals(intent.getAction())) {
					setUnReadRemindState();
				} else if ("intent_filter_string_after_refresh_in_message_list_activity"
						.equals(intent.getAction())) {// 消息列表刷新了,则改变download状态
					runLoadThread(1022, null);
				} else if ("intent_filter_string_after_refresh_in_remind_list_activity"
						.equals(intent.getAction())) {// 提醒列表刷新了,则改变download状态
					runLoadThread(Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK, null);
				} else if ("intent_filter_string_after_switch_on_app".equals(intent.getAction())) {// 切换回应用
					// 刷新应用页面数据
					runLoadThread(999, true);
				}

			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);

		// 设置顶部按钮
		((TextView) view.findViewById(R.id.nav_txt_title)).setText("应用");
		((TextView) view.findViewById(R.id.nav_img_back)).setVisibility(View.INVISIBLE);

		anvp_ad_view = (AutoNewsViewPager) view.findViewById(R.id.anvp_ad_view);
		anvp_ad_view.setPagerItemClickListener(this);
		anvp_ad_view.setTouchIntercept(true);
		// 查询程序列表
		mGridView = (DragGridViewForScrollView) view.findViewById(R.id.fragment_more_grid);
		// 设置拖动监听
		mGridView.setDragListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News info = mAdapter.getItem(position);
				Context context = getMyContext();
				if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_NAMECARD)) {// 名片夹(改为收藏名片)
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_HOME_PAGE_NAMECARD);

					//判断收藏名片列表是否有数据
					int count = NameCardManager.getInstance(context).getStarCardListCount();

					if (count > 0)
					{//收藏名片已经有数据，跳转到名片详情界面
						Intent intent = new Intent(context, NameCardDetailActivity.class);
						intent.putExtra("name_card_detail_startMode", 0);
						startActivity(intent);
					}
					else
					{//收藏名片无数据，跳转到第一次使用名片界面
						Intent intent = new Intent(context, NameCardWelcomeActivity.class);
						startActivity(intent);
					}

				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_MESSAGE)) {// 消息
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_HOME_PAGE_MESSAGE);
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("intent_bundle_key_start_mode", 0);
					startActivity(intent);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_MALL)) {// 乐橙商场
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_HOME_PAGE_MALL);
					Intent intentMall = new Intent(context, MallActivity.class);
					intentMall.putExtra("domainUrl", Constants.MALL_MAIN_PAGE_URL);
					Preferences pre = new Preferences(context);
					intentMall.putExtra("phone", pre.getLoginPhone());
					startActivity(intentMall);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_CHUANGKESHUO)) {// 创科说
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_HOME_PAGE_CHUANGKESHUO);
					Intent intentNews = new Intent(context, ChuangKeShuoListActivity.class);
					startActivity(intentNews);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_YUEWEI)) {// 悦为
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_HOME_PAGE_YUEWEI);
					Intent intent = new Intent(context, YueWeiListActivity.class);
					startActivity(intent);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_REMIND)) {// 提醒
					if (pre.getGuideRemindNewIconFlag() == false)
					{//第一次点击后，置应用“提醒”上面的“NEW”图标消失
						pre.setGuideRemindNewIconFlag(true);
						mAdapter.notifyDataSetChanged();
					}
					Intent intent = new Intent(context, RemindActivity.class);
					startActivity(intent);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_GONGJIJIN)) {// 公积金
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_WALLET_GONGJIJIN);
					Intent intent = new Intent(context, GongJiJinActivity.class);
					startActivity(intent);
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_WAGES)) {// 工资条
					if (Constants.isUseUmengFlag)
						MobclickAgent.onEvent(context, Constants.U_MENG_WALLET_WAGES);
					Intent intent = new Intent(context, WagesActivity.class);
					startActivity(intent);					
				} else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_ADD)) {// 添加
					Intent intent = new Intent(context, AppCenterActivity.class);
					startActivity(intent);
				}
				else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_CUSTOMER)) {// 客户CRM
					Intent intent = new Intent(context, FunctionIntroductionActivity.class);
					intent.putExtra("introduction_name", "customer");
					startActivity(intent);
				}
				else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_ORDER)) {// 订单
					Intent intent = new Intent(context, FunctionIntroductionActivity.class);
					intent.putExtra("introduction_name", "order");
					startActivity(intent);
				}
				else if (info.getNewsAuthor().equals(MoreFragment.ITEM_TYPE_CASME)) {// 商票融资
					Intent intent = new Intent(context, FunctionIntroductionActivity.class);
					intent.putExtra("introduction_name", "casme");
					startActivity(intent);
				}
			}
		});
		mGridView.setNumColumns(3);

		v_line_red = view.findViewById(R.id.v_line_red);
		v_line_red.setOnClickListener(this);
		shakeAnimLeft = AnimationUtils.loadAnimation(getMyContext(), R.anim.anim_shake_on_left);
		shakeAnimRight = AnimationUtils.loadAnimation(getMyContext(), R.anim.anim_shake_on_right);

		pre = new Preferences(getMyContext());

		return view;
	}

	@Override
	protected void initData() {
		mAdapter = new FragmentMoreGridViewAdapter(getMyContext(), mList);
		mGridView.setAdapter(mAdapter);
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// 接收到消息推送后，刷新未读数量
		intentFilter.addAction("intent_filter_string_receive_notice");
		// 读取推送后，刷新未读数量
		intentFilter.addAction("intent_filter_string_read_notification");
		// 刷新消息列表后，改变通知状态
		intentFilter.addAction("intent_filter_string_after_refresh_in_message_list_activity");
		// 接收到提醒推送后，刷新未读数量推送后，刷新消息页签下的小红点
		intentFilter.addAction("intent_filter_string_receive_remind");
		// 刷新提醒列表后，改变通知状态
		intentFilter.addAction("intent_filter_string_after_refresh_in_remind_list_activity");
		// 提醒点击未读按钮，刷新推送后，刷新消息页签下的小红点
		intentFilter.addAction("intent_filter_string_read_remind_notification");
		// 切换回应用
		intentFilter.addAction("intent_filter_string_after_switch_on_app");
		getActivity().registerReceiver(receiver, intentFilter);
		// 获取本地程序列表
		runLoadThread(999, false);
		// 查询公积金信息
		if (!TextUtils.isEmpty(pre.getGongjijinIdCard())) {
			runLoadThread(1001, null);
		}
		// 定位后查询未领取卡券列表
		new LocationUtil(getMyContext()) {
			@Override
			protected void doOperation(String province, String city, String district, double longitude, double latitude) {
				super.doOperation(province, city, district, longitude, latitude);
				runLoadThread(Constants.MESSAGE_ID_GET_COUPON_UNRECEIVE, new String[] { province, city, district, String.valueOf(longitude), String.valueOf(latitude) });
			}
		}.startLocation();
	}

	@Override
	protected Object loadData(int messageId, Object param) {
		Msg msg = new Msg();
		Context context = getMyContext();
		switch (messageId) {
		// 获取本地程序列表
		case 999:
			List<News> list = new ArrayList<News>();
			try {
				String strInfo = pre.getAppSortInfo();
				if (!TextUtils.isEmpty(strInfo)) {
					JSONArray array = new JSONArray(strInfo);
					list.addAll(getAppList(array));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 最后加进添加按钮
			News news = new News();
			news.setNewsAuthor(MoreFragment.ITEM_TYPE_ADD);
			news.setCommodityId(R.drawable.skin_iv_add_app_white);
			news.setNewsTitle("添加应用");
			list.add(news);
			msg = new Msg();
			msg.setSuccess(true);
			msg.setData(new Object[] { list, param });

			break;
		// 获取在线程程序列表
		case 1000:
			msg = UserManager.get_user_module_by_token(pre.getToken());
			// 处理程序列表
			List<News> listNet = new ArrayList<News>();
			try {
				if (msg.isSuccess() && msg.getData() != null) {
					JSONArray array = (JSONArray) msg.getData();
					// 存本地
					pre.setAppSortInfo(array.toString());
					listNet.addAll(getAppList(array));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 最后加进添加按钮
			News newsAdd = new News();
			newsAdd.setNewsAuthor(MoreFragment.ITEM_TYPE_ADD);
			newsAdd.setCommodityId(R.drawable.skin_iv_add_app_white);
			newsAdd.setNewsTitle("添加应用");
			listNet.add(newsAdd);
			msg.setData(listNet);
			break;
		case 1022:// 收到了新消息，列表需不需要更新
			try {
				NoticeManager.getNoticeHistoryList(context, pre.getToken(), "-1");
			} catch (Exception e) {
			}
			break;
		case Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK:
			try {
				long startTimeStamp = pre.getTimesPanOnRemind();
				RemindManager.getNoticeList(context, pre.getToken(), startTimeStamp + "");
			} catch (Exception e) {
			}
			break;
		// 获取公积金帐户数据
		case 1001:
			String gongjijinId = pre.getGongjijinIdCard();
			// 读本地
			UserAmountDbManager dbUAManager = UserAmountDbManager.getInstance(context);
			String[] accountInfo = dbUAManager.getGongjijinAccount(gongjijinId);
			if (accountInfo != null) {
				ProvidentFundUtil.getInstance().getSummaryData(mGongjijinAccountHandler, gongjijinId,
						accountInfo[0]);
			}
			break;
		// 保存排序
		case Constants.MESSAGE_ID_AFTER_DRAG_DROP:
			try {
				String strInfo = pre.getAppSortInfo();
				if (!TextUtils.isEmpty(strInfo)) {
					JSONArray array = new JSONArray(strInfo);
					List<JSONObject> listArray = new ArrayList<JSONObject>();
					for (int i = 0; i < array.length(); i++) {
						listArray.add(array.getJSONObject(i));
					}
					// 按界面上的顺序重新排列，未显示的排在最后
					JSONArray newArray = new JSONArray();
					for (News item : mList) {
						for (int i = 0; i < listArray.size(); i++) {
							JSONObject obj = listArray.get(i);
							String code = obj.getString("code");
							if (item.getNewsAuthor().equals(code)) {
								newArray.put(obj);
								listArray.remove(i);
								break;
							}
						}
					}
					for (int i = 0; i < listArray.size(); i++) {
						newArray.put(listArray.get(i));
					}
					JSONArray arrayNet = new JSONArray();
					for (int i = 0; i < newArray.length(); i++) {
						arrayNet.put(newArray.getJSONObject(i).getString("code"));
					}
					msg = UserManager.set_user_module_sort(pre.getToken(), arrayNet);
					if (msg.isSuccess()) {
						pre.setAppSortInfo(newArray.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1035:
			msg = UserManager.getMainADImages();
			break;

		case Constants.MESSAGE_ID_GET_COUPON_UNRECEIVE:// 查询未领取卡券列表
		{
			String[] requestPara  = (String[]) param;
			String areaInfo = requestPara[0]+","+requestPara[1];
			msg = CardCouponInfoManager.getCardCouponUnReceiveList(pre.getToken(), areaInfo,requestPara[3],requestPara[4]);
		}
			break;

		default:
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object param) {

		Msg msg = (Msg) param;
		Context context = getMyContext();
		switch (messageId) {
		case 1035:
			if (msg.isSuccess() && msg.getData() != null)//获取广告数据成功
			{
				List<News> adList = (List<News>) msg.getData();
				if(adList.size()>0) {
					anvp_ad_view.setVisibility(View.VISIBLE);
					anvp_ad_view.initPagerAdapter(adList, ImageView.ScaleType.CENTER_CROP);
					anvp_ad_view.startAutoRolling();
				}else {
					anvp_ad_view.setVisibility(View.GONE);
					anvp_ad_view.endAutoRolling();
				}
			}else {
				anvp_ad_view.setVisibility(View.GONE);
				anvp_ad_view.endAutoRolling();
			}
			break;
		// 获取本地程序列表
		case 999:
			Object[] data = (Object[]) msg.getData();
			if (msg.isSuccess()) {
				if (msg.getData() != null) {
					mList.clear();
					mList.addAll((List<News>) data[0]);
				}
				mAdapter.notifyDataSetChanged();
			}
			if (mList.size() > 0) {
				// 将最后一个程序设为不可移动
				List<Integer> posList = new ArrayList<Integer>();
				posList.add(mList.size() - 1);
				mGridView.setPositionListOfNotMove(posList);
			}
			// 是否只是切换APP查看本地数据，true是，false否
			boolean isOnlyReadLocalDb = (Boolean) data[1];
			if (!isOnlyReadLocalDb) {
				// 获取在线程程序列表
				runLoadThread(1000, null);
				// 获取消息
				runLoadThread(1022, null);
				// 获取顶部广告
				runLoadThread(1035, null);
				runLoadThread(Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK, null);
			}
			break;
		// 获取在线程程序列表
		case 1000:
			if (msg.isSuccess()) {
				if (msg.getData() != null) {// 能连上网
					mList.clear();
					mList.addAll((List<News>) msg.getData());
				}
				mAdapter.notifyDataSetChanged();
			}
			if (mList.size() > 0) {
				// 将最后一个程序设为不可移动
				List<Integer> posList = new ArrayList<Integer>();
				posList.add(mList.size() - 1);
				mGridView.setPositionListOfNotMove(posList);
			}
			break;
		case Constants.MESSAGE_ID_AFTER_DRAG_DROP:// 保存排序
			mDialog.onlyEndLoadAnimation();
			break;
		// 修改消息数显示
		case 1022:
			// 将未读消息数量展示在界面上
			Intent intent = new Intent("intent_filter_string_receive_notice");
			intent.putExtra("book_id", "0");
			context.sendBroadcast(intent);
			break;
		// 修改提醒数显示
		case Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK:
			// 将未读提醒数量展示在界面上
			Intent intentRemind = new Intent("intent_filter_string_receive_remind");
			intentRemind.putExtra("book_id", "0");
			context.sendBroadcast(intentRemind);
			break;
		case Constants.MESSAGE_ID_GET_COUPON_UNRECEIVE:// 查询未领取卡券列表
		{
			if (msg.isSuccess()) {
				if (msg.getData() != null) {
					cardCouponList = (List<CardCouponInfo>) msg.getData();
					if (cardCouponList != null && cardCouponList.size() > 0) {
						// 延时1.5s显示领取按钮
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showLineAnimation(v_line_red);
							}
						}, 1500);
					}
				}
			}
		}
			break;
		default:
			break;
		}
	}

	// 将后台返回的数据，重新组合加入添加应用按钮
	// 再分别处理自己的逻辑
	private List<News> getAppList(JSONArray array) {
		List<News> list = new ArrayList<News>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String code = obj.getString("code");
					String name = obj.getString("name");
					boolean isOpen = obj.getString("isOpen").equalsIgnoreCase("True");
					if (isOpen) {
						if (code.equals(MoreFragment.ITEM_TYPE_MALL)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_MALL);
							news.setCommodityId(R.drawable.skin_iv_db_mall_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_REMIND)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_REMIND);
							news.setCommodityId(R.drawable.skin_iv_tixing_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_MESSAGE)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_MESSAGE);
							news.setCommodityId(R.drawable.skin_iv_message_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_YUEWEI)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_YUEWEI);
							news.setCommodityId(R.drawable.skin_iv_yuewei_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_NAMECARD)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_NAMECARD);
							news.setCommodityId(R.drawable.skin_iv_card_folder_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_GONGJIJIN)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_GONGJIJIN);
							news.setCommodityId(R.drawable.skin_iv_gongjijin_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_WAGES)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_WAGES);
							news.setCommodityId(R.drawable.skin_iv_gongzitiao_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_CHUANGKESHUO)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_CHUANGKESHUO);
							news.setCommodityId(R.drawable.skin_iv_chuangkeshuo_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_QIYEXIU)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_QIYEXIU);
							news.setCommodityId(R.drawable.skin_iv_qiyexiu_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_CUSTOMER)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_CUSTOMER);
							news.setCommodityId(R.drawable.skin_iv_kehu_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_ORDER)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_ORDER);
							news.setCommodityId(R.drawable.skin_iv_dingdan_white);
							news.setNewsTitle(name);
							list.add(news);
						} else if (code.equals(MoreFragment.ITEM_TYPE_CASME)) {
							News news = new News();
							news.setNewsAuthor(MoreFragment.ITEM_TYPE_CASME);
							news.setCommodityId(R.drawable.skin_iv_shangpiao_white);
							news.setNewsTitle(name);
							list.add(news);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void endDrag() {
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_AFTER_DRAG_DROP, null);
	}

	@Override
	public void onDestroy() {
		if(cardCouponList!=null) {
			cardCouponList.clear();
			cardCouponList = null;
		}
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 描述：将未读消息数量展示在界面上
	 * */
	private void setUnReadMsgState() {
		try {
			new Thread() {
				@Override
				public void run() {
					Context context = getMyContext();
					int count = NoticeDbManager.getInstance(context).getUnreadCount();
					final boolean isShowMsg = count > 0;
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getNewsAuthor().equals(MoreFragment.ITEM_TYPE_MESSAGE)) {
							mList.get(i).setSelect(isShowMsg);
							mList.get(i).setNewsContent(String.valueOf(count));
							break;
						}
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();

		} catch (Exception e1) {
		}
	}

	/**
	 * 描述：将未读提醒数量展示在界面上
	 * */
	private void setUnReadRemindState() {
		Context context = getMyContext();
		int count = RemindDbManager.getInstance(context).getUnreadCount();
		final boolean isShowMsg = count > 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getNewsAuthor().equals(MoreFragment.ITEM_TYPE_REMIND)) {
				mList.get(i).setSelect(isShowMsg);
				mList.get(i).setNewsContent(String.valueOf(count));
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(int position, List<News> itemInfoList) {
		if (position >= 0 && position < itemInfoList.size()) {
			News info = itemInfoList.get(position);
			if (!TextUtils.isEmpty(info.getTargetURL())) {
				Intent intent = new Intent(getMyContext(), CommonWebActivity.class);
				intent.putExtra("intent_bundle_key_common_web_view_url", info.getTargetURL());
				intent.putExtra("intent_bundle_key_common_web_view_title", "");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_line_red:
			if (!isAnimating) {
				shakeAnimLeft.setFillAfter(false);
				shakeAnimLeft.setAnimationListener(null);
				shakeAnimLeft.cancel();
				shakeAnimRight.setFillAfter(false);
				shakeAnimRight.setAnimationListener(null);
				shakeAnimRight.cancel();
				v_line_red.clearAnimation();
				v_line_red.setVisibility(View.INVISIBLE);
				Intent intentReceiveCard = new Intent(getMyContext(), ReceiveCardCouponListActivity.class);
				startActivity(intentReceiveCard);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳动展现线动画
	 */
	private void showLineAnimation(final View v_line) {
		ObjectAnimator yBouncer = ObjectAnimator.ofFloat(v_line, "y",
				new float[] { v_line.getY() - v_line.getHeight(), 0 }).setDuration(1400);
		yBouncer.setInterpolator(new BounceInterpolator());
		yBouncer.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				v_line.setVisibility(View.VISIBLE);
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startShakeAnim(v_line);
					}
				}, 500);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		AnimatorSet bounceAnim = new AnimatorSet();
		bounceAnim.play(yBouncer);
		bounceAnim.start();
	}

	private void startShakeAnim(View v_line) {
		mCurAnimCount = 0;
		shakeAnimLeft.setAnimationListener(leftAnimListener);
		shakeAnimRight.setAnimationListener(rightAnimListener);
		shakeAnimLeft.reset();
		shakeAnimLeft.setFillAfter(true);
		v_line.startAnimation(shakeAnimLeft);
	}

	// 向左摇晃结束的监听
	private SimpleAnimationListener leftAnimListener = new SimpleAnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (v_line_red.getVisibility() != View.VISIBLE) {
				shakeAnimLeft.setFillAfter(false);
				return;
			}
			if (mCurAnimCount >= 4) {
				mCurAnimCount = 0;
				shakeAnimLeft.setFillAfter(false);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (shakeAnimRight != null) {
							v_line_red.startAnimation(shakeAnimRight);
						}
					}
				}, 2000);
			} else {
				mCurAnimCount++;
				shakeAnimLeft.setFillAfter(true);
				if (shakeAnimRight != null) {
					v_line_red.startAnimation(shakeAnimRight);
				}
			}
		}
	};

	// 向右摇晃结束的监听
	private SimpleAnimationListener rightAnimListener = new SimpleAnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (v_line_red.getVisibility() != View.VISIBLE) {
				shakeAnimRight.setFillAfter(false);
				return;
			}
			if (mCurAnimCount >= 4) {
				mCurAnimCount = 0;
				shakeAnimRight.setFillAfter(false);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (shakeAnimLeft != null) {
							v_line_red.startAnimation(shakeAnimLeft);
						}
					}
				}, 2000);
			} else {
				mCurAnimCount++;
				shakeAnimRight.setFillAfter(true);
				if (shakeAnimLeft != null) {
					v_line_red.startAnimation(shakeAnimLeft);
				}
			}
		}
	};

	// 公积金账户Handler
	private Handler mGongjijinAccountHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 1:
				final ProvidentFundUtil.ProvidentFund fund = (ProvidentFundUtil.ProvidentFund) message.obj;
				if (fund == null) {
					return true;
				}
				new Thread() {
					@Override
					public void run() {
						Context context = getMyContext();
						UserAmountDbManager dio = UserAmountDbManager.getInstance(context);
						dio.updateGongjijinAccount(fund.getName(),
								fund.getPayCompany(), fund.getAcountState(), fund.getBalance(),
								pre.getGongjijinIdCard());
						ProvidentFundUtil.getInstance().getListData(mGongjijinHandler);
					}
				}.start();
				break;
			default:
				break;
			}
			return true;
		}
	});

	// 查询公积金流水
	private Handler mGongjijinHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 1:
				final List<ProvidentFundUtil.FundRecord> fundRecords = (List<ProvidentFundUtil.FundRecord>) message.obj;
				if (fundRecords == null) {
					return false;
				}
				// 存数据库
				new Thread() {
					@Override
					public void run() {
						final Context context = getMyContext();
						final UserAmountDbManager dio = UserAmountDbManager.getInstance(context);
						final String idCard = pre.getGongjijinIdCard();
						// 写数据库
						SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {
							@Override
							public Object execSQL(SQLiteDatabase dataBase) {
								for (ProvidentFundUtil.FundRecord fundRecord : fundRecords) {
									final GongJiJinDetail item = new GongJiJinDetail();
									item.setGongJiJinDate(fundRecord.getPayForDate());
									item.setBalance(fundRecord.getBalance());
									item.setInMoney(fundRecord.getAddMoney());
									item.setOutMoney(fundRecord.getReduceMoney());
									item.setSendDate(fundRecord.getTradeDate());
									item.setType(fundRecord.getOperationType());
									boolean isExit = false;
									Cursor cursor = null;
									try {
										String sql = dio.getSqlForSelectGongjijin(item,
												idCard);
										cursor = dataBase.rawQuery(sql, null);
										if (cursor.moveToFirst()) {
											isExit = cursor.getInt(0) > 0;
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (cursor != null) {
											cursor.close();
										}
									}
									// 不存在则插入
									if (!isExit) {
										String sql2 = dio.getSqlForInsertGongjijin(item,
												idCard);
										dataBase.execSQL(sql2);
									}
								}
								return null;
							}
						};
						SqliteTools.getInstance(context).execTransaction(iTranscation);
					}
				}.start();
				break;
			default:
				break;
			}
			return true;
		}
	});
}
