/*
 * Lets the user pick one of their starred name cards in a Gallery, enter a recipient phone number,
 * and send the card, which ends in an SMS composer holding a text summary and the card's link.
 * Cards come either from the launching intent or, when it carries none, from the local store
 * through background load id 1000. The number can be typed or filled in by a contact broadcast
 * handled by IBroadCastReceiver. Sending asks the server for the card link, opens the SMS composer
 * from loadData, and on success refresh broadcasts a card-list refresh and closes the screen.
 */
package com.talrivex.dongben.activity.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SendCardOfSelectPeople extends BaseActivity implements
		View.OnClickListener {

	private Gallery mGallery = null; // 画廊
	private EditText mEditText = null; // 文本输入框
	private ImageView mImageView = null; // 通讯录
	private Button mButton = null; // 发送名片
	/**
	 * Cards shown in the gallery; replaced as a whole by initData on the extras path or by refresh
	 * for load id 1000.
	 */
	List<NameCardInfo.CardNameInfoBean> list = new ArrayList<NameCardInfo.CardNameInfoBean>();

	/**
	 * Registered in initView and unregistered in onDestroy, so it listens for as long as the
	 * activity lives.
	 */
	private IBroadCastReceiver receiver = null;
	// 当前选中的收件人
	private Member mMember = null;
	// 当前选中的要发送的名片
	private NameCardInfo.CardNameInfoBean mCurrentCardNameInfoBean = null;
	DisplayMetrics dm = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_speed_send_card_of_to_which);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 将通讯录接收器注册
		this.receiver = new IBroadCastReceiver();
		// The contact screen opened from onClick reports its pick on this action.
		IntentFilter filter = new IntentFilter(
				"intent_bundle_key_import_contact");

		registerReceiver(receiver, filter);
		mGallery = (Gallery) findViewById(R.id.gallery);
		mEditText = (EditText) findViewById(R.id.send_card_et_member);
		mImageView = (ImageView) findViewById(R.id.send_card_select_people);
		mButton = (Button) findViewById(R.id.send_card_btn_send);

		// 设置标题
		TextView tvLeftTextView = (TextView) findViewById(R.id.nav_img_back);
		tvLeftTextView.setOnClickListener(this);

		TextView tveRightTextView1 = (TextView) findViewById(R.id.nav_txt_title);
		tveRightTextView1.setText("选择星标名片");

		mImageView.setOnClickListener(this);
		mButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			// is_has_extras_data picks the source: true reads card_list from the extras, false
			// shows the loading dialog and loads starred cards in the background.
			boolean isHasData = bundle.getBoolean(
					"is_has_extras_data",
					false);
			if (isHasData) {
				// 有数据,则显示数据
				list = (ArrayList<NameCardInfo.CardNameInfoBean>) bundle
						.getSerializable("card_list");
				
				// A missing card_list leaves the gallery without an adapter, so no card gets
				// selected and pressing send does nothing.
				if (list != null) {
					ImageShowAdapter adapter = new ImageShowAdapter(this, list);
					mGallery.setAdapter(adapter);
					mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Changing the card clears the picked contact, but the number
									// already in the edit text stays, because sending reads the
									// edit text and not mMember.
									mMember = null;
									NameCardInfo.CardNameInfoBean nameInfoBean = (NameCardInfo.CardNameInfoBean) adapter
											.getItem(position);
									mCurrentCardNameInfoBean = nameInfoBean;
								}
								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				}

			} else {
				// 没有数据
				mDialog.startLoad();
				runLoadThread(1000, null);
			}
		}
	}

	// 返回键
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.nav_img_back:
			back();
			break;
		case R.id.send_card_select_people: // 选择联系人
			// Opens the contact picker; its choice comes back through the broadcast receiver, not
			// through an activity result.
			Intent intent = new Intent(this, CardImportContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.send_card_btn_send: // 发送按钮
			// An empty number shows a toast; a number with no selected card does nothing.
			if (StringUtil.isStringEmpty(mEditText.getText().toString())) {
				Toast.makeText(this, "接收人不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (mCurrentCardNameInfoBean != null) {
					String cardIdString = mCurrentCardNameInfoBean.id;
					String receierName = mEditText.getText().toString();
					// Fixed order: loadData reads index 0 as the card id, 1 as the recipient and 2
					// as the card used for the SMS text.
					Object[] objects = { cardIdString, receierName, mCurrentCardNameInfoBean };
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_SEND_CARD,
							objects);
				}
			}
			break;
		}
	}

	@Override
	protected Object loadData(int subThreadId, Object object) {
		Msg msg = new Msg();
		switch (subThreadId) {
		case 1000:// 获取用户的星标名片列表
			// Starred cards come from the local database manager and are converted to the bean
			// type the adapter shows; items that convert to null are dropped and a null list
			// yields an empty one, so refresh always gets a list for this id.
			List<NameCard.NameCardItem> itemList = NameCardManager.getInstance(
					this).getStarNameCard();
			List<NameCardInfo.CardNameInfoBean> cardList = new ArrayList<NameCardInfo.CardNameInfoBean>();

			if (itemList == null) {
				msg.setData(cardList);
				break;
			}
			for (NameCard.NameCardItem item : itemList) {
				NameCardInfo.CardNameInfoBean cardInfo = NameCardConvert
						.convertItemToCardInfo(item);
				if (cardInfo != null) {
					cardList.add(cardInfo);
				}
			}
			msg.setData(cardList);
			break;
		case Constants.MESSAGE_ID_SEND_CARD:// 发送名片到好友
			Object[] objects = (Object[]) object;
			String cardIdString = (String) objects[0];
			String receiverNameString = (String) objects[1];
			// Sending goes through the server-side manager of the same name, with the stored
			// token; its data is read as the card link string.
			msg = com.talrivex.dongben.component.manager.NameCardManager.sendCard(
					new Preferences(this).getToken(), cardIdString,
					receiverNameString);
			// The SMS composer opens only after the server returns the card URL. It uses the card
			// that was selected when send was pressed.
			if (msg.isSuccess()) {
				String cardUrl = (String) msg.getData();
				// 获取成功,则发送给该号码
				sendCardSMS(receiverNameString, cardUrl,
						(NameCardInfo.CardNameInfoBean) objects[2]);
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int subThreadId, Object object) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		Msg msg = (Msg) object;
		switch (subThreadId) {
		case 1000:// 获取用户的星标名片
			// A missing list returns early here, so whatever adapter the gallery already had stays
			// in place.
			if (msg == null || msg.getData() == null) {
				return;
			}
			this.list = (List<NameCardInfo.CardNameInfoBean>) msg.getData();
			if (list != null) {
				ImageShowAdapter adapter = new ImageShowAdapter(this, list);
				mGallery.setAdapter(adapter);
				// Same selection handling as the extras path in initData.
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								mMember = null;
								NameCardInfo.CardNameInfoBean nameInfoBean = (NameCardInfo.CardNameInfoBean) adapter
										.getItem(position);
								mCurrentCardNameInfoBean = nameInfoBean;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
			break;
		case Constants.MESSAGE_ID_SEND_CARD:// 发送电子名片
			// The server message is shown whether or not the send worked; only success broadcasts
			// the refresh and finishes, after the SMS composer was already opened in loadData.
			Toast.makeText(SendCardOfSelectPeople.this, msg.getMsg(),
					Toast.LENGTH_SHORT).show();
			if (msg.isSuccess()) {
				// 通知名片列表刷新
				Intent intent = new Intent(
						"intent_filter_string_after_send_card");
				sendBroadcast(intent);
				// 成功，则关闭该界面
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	// 广播接收
	class IBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取action
			if (intent.getAction().equals(
					"intent_bundle_key_import_contact")) {
				Bundle bundle = intent.getExtras();
				mMember = (Member) bundle
						.getSerializable("member");
				if (mMember != null) {
					if (mMember.getPhone() != null) {
						mEditText.setText(mMember.getPhone());
					}
				}
			}
		}
	}

	/**
	 * 通过短信发送
	 * 
	 * @param phoneNumber
	 *            -->电话号码
	 * @param cardUrl
	 *            -->电子名片地址
	 * @param beanItem
	 */
	private void sendCardSMS(final String phoneNumber, final String cardUrl, NameCardInfo.CardNameInfoBean beanItem) {
		// Builds one line per non-empty field from the first entry of each list, then the link;
		// e.g. name [A], mobile [123] and link U give A, 手机：123, then 点 U 查看电子名片, one per line.
		// Title and company lines are skipped when their lists are null or empty, and the link
		// line when the URL is null or empty.
		final StringBuilder builder = new StringBuilder();
		
		if (beanItem.name != null && beanItem.name.size() > 0) {// 人名
			builder.append(beanItem.name.get(0));
			builder.append("\n");
		}
		if (beanItem.mobile != null && beanItem.mobile.size() > 0) {// 电话
			builder.append("手机：" + beanItem.mobile.get(0));
			builder.append("\n");
		}
		if (beanItem.title != null && beanItem.title.size() > 0) {// 职位
			builder.append("职位：" + beanItem.title.get(0));
			builder.append("\n");
		}
		if (beanItem.comp != null && beanItem.comp.size() > 0) {// 公司
			builder.append("公司：" + beanItem.comp.get(0));
			builder.append("\n");
		}
		if (cardUrl != null && !cardUrl.equals("")) {
			builder.append("点 ");
			builder.append(cardUrl);
			builder.append(" 查看电子名片");
		}

		// Called from loadData, so the composer is started through runOnUiThread; the smsto: URI
		// carries the number and sms_body carries the built text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri smsToUri_tel = Uri.parse("smsto:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri_tel);
				intent.putExtra("sms_body", builder.toString());
				startActivity(intent);
			}
		});
	}

	class Holder {
		@ViewInject(R.id.card_people_name)
		private TextView mPeopleName;
		@ViewInject(R.id.card_phone)
		private TextView mPhone;
		@ViewInject(R.id.card_people_position)
		private TextView mPeoplePosition;
		@ViewInject(R.id.card_commpaney)
		private TextView mCompName;
		@ViewInject(R.id.card_web)
		private MTextView mWeb;
		@ViewInject(R.id.card_address)
		private MTextView mAddress;
		@ViewInject(R.id.card_email)
		private MTextView mEmail;
		@ViewInject(R.id.create_card_relayout)
		private RelativeLayout mImgLayout;

	}

	public class ImageShowAdapter extends BaseAdapter {

		private Context mContext;
		private List<NameCardInfo.CardNameInfoBean> mList;
		private BitmapUtils bitmapUtils = null;

		public ImageShowAdapter(Context c, List<NameCardInfo.CardNameInfoBean> list ) { 
			mContext = c;
			mList = list;
			bitmapUtils = new BitmapUtils(c);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			NameCardInfo.CardNameInfoBean bean = mList.get(position); // 第几个位置

			// A row is inflated and its holder bound only when no recycled view is given; recycled
			// rows reuse the holder from the tag, so the gray text color set here carries over.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
				ViewUtils.inject(holder,convertView);
				holder.mEmail.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
				holder.mWeb.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
				holder.mAddress.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Every field is set on each call, visibility included, so a recycled row never keeps
			// text or hidden state from the card it showed before.
			bitmapUtils.display(holder.mImgLayout, bean.templateImgurl);// 显示背景图
			setImageText(bean.name, holder.mPeopleName, "");
			setImageText(bean.comp, holder.mCompName, "");
			setImageText(bean.title, holder.mPeoplePosition, "");
			setImageText(bean.addr, holder.mAddress, "地址："); // 地址
			setImageText(bean.web, holder.mWeb, "网址："); // 网址
			setImageText(bean.email, holder.mEmail, "邮箱："); // 邮箱
			setImageText(bean.mobile, holder.mPhone, "电话："); // 手机
			return convertView;
		}

		/**
		 * 设置显示文字
		 * 
		 * @param list
		 * @param view
		 * @param tag
		 */
		private void setImageText(List<String> list, TextView view, String tag) {
			// A view is hidden when its list is null or empty or its first entry is null or empty;
			// otherwise it shows tag plus the first entry and is made visible again. MTextView
			// takes the text as a SpannableString through setMText, plain TextViews through
			// setText; e.g. addr [X] with tag 地址： shows 地址：X.
			if (list == null || list.size() <= 0) {
				view.setVisibility(View.GONE);
				return;
			}
			// 设置内容
			String comp = list.get(0);
			if (comp == null || comp.equals("")) {
				view.setVisibility(View.GONE);
			} else {
				if (view instanceof MTextView) {
					SpannableString ss = new SpannableString(tag + comp);
					((MTextView) view).setMText(ss);
				} else {
					view.setText(tag + comp);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}
}
