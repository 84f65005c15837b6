/*
 * Shows one phone book's details and lets the user clear its notices, file a complaint, change its
 * manager, edit it, or dissolve or leave it. initView binds the views, builds four confirmation
 * dialogs and registers a receiver. initData then starts background task 1001, and refresh uses
 * its result (the book plus its manager's name) to fill the screen and set currentBook. Every
 * action that needs the book reads currentBook, so those clicks are ignored until task 1001 has
 * finished. The clear and dissolve/leave confirmations run further background tasks through
 * loadData and finish in refresh, where success broadcasts an intent so other screens can update.
 */
package com.talrivex.dongben.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.ContactBookListActivity;
import com.talrivex.dongben.activity.contact.CreateEditBookActivity;
import com.talrivex.dongben.activity.contact.contactmanage.ChangeManagerActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.Utils;

import java.util.List;

public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ImageView btnPhoneBookLogo = null;
	private TextView tvBookName = null;
	private TextView tvBookManagerName = null;
	private TextView tvBookCreateTime = null;
	private TextView tvBookCreateLocation = null;
	private ToggleButton tbIsNotic = null;
	private RelativeLayout rlClearMessage = null;
	private RelativeLayout rlChangeManager = null;
	private RelativeLayout rlTousuBook = null;
	private Button btnDeleteBook;

	/**
	 * Set only in refresh for task 1001 and null until then; if the lookup yields no book, the
	 * screen closes instead.
	 */
	private Book currentBook = null;
	private ImageLoader bookLogo = null;
	/**
	 * Confirmation dialog for dissolving or leaving the book. Its buttons are routed to this
	 * activity's onClick, and its text is chosen in refresh according to whether the user may
	 * modify the book.
	 */
	private TextButtonDialog tbDialog = null;
	private TextButtonDialog tbClearMessageDialog = null;
	private TextButtonDialog tbNoticDialog = null;
	private TextButtonDialog tbDeleteTipDialog = null;
	private Preferences pre = null;

	/**
	 * Confirm starts the background task that clears notices; cancel only closes the dialog.
	 */
	private View.OnClickListener clearMessageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				tbClearMessageDialog.dismiss();
				break;
			case R.id.btn_confirm_ok:
				tbClearMessageDialog.dismiss();
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_CLEAN_NOTIC_MESSAGE, null);
				break;
			}
		}
	};

	/**
	 * The single-button dialogs only need to close when OK is pressed.
	 */
	private View.OnClickListener noticMessageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_ok:
				tbNoticDialog.dismiss();
				break;
			}
		}
	};

	private View.OnClickListener deleteTipsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_ok:
				tbDeleteTipDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Reloads the book whenever the manager, the membership or the book info is changed elsewhere,
	 * including the member broadcast sent after a new head image is uploaded. initData also resets
	 * the toggle to checked before it reruns task 1001.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_update_manager".equals(intent
						.getAction()) || "intent_filter_string_manage_contact".equals(intent
						.getAction()) || "intent_filter_string_edit_book".equals(intent
						.getAction())) {
					initData();
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_book_detail);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		btnPhoneBookLogo = (ImageView) findViewById(R.id.iv_phone_book_logo);
		tvBookName = (TextView) findViewById(R.id.tv_book_name);
		tvBookManagerName = (TextView) findViewById(R.id.tv_book_manager_name);
		tvBookCreateTime = (TextView) findViewById(R.id.tv_book_create_time);
		tvBookCreateLocation = (TextView) findViewById(R.id.tv_book_location);
		tbIsNotic = (ToggleButton) findViewById(R.id.tb_is_notic);
		rlClearMessage = (RelativeLayout) findViewById(R.id.rl_clear_message);
		rlTousuBook = (RelativeLayout) findViewById(R.id.rl_tousu_book);
		rlChangeManager = (RelativeLayout) findViewById(R.id.rl_change_manager);
		btnDeleteBook = (Button) findViewById(R.id.btn_delete_book);
		btnPhoneBookLogo.setOnClickListener(this);
		tbIsNotic.setOnCheckedChangeListener(this);
		rlClearMessage.setOnClickListener(this);
		rlTousuBook.setOnClickListener(this);
		btnDeleteBook.setOnClickListener(this);
		tbDialog = new TextButtonDialog(this, R.style.progress_dialog, this);
		tbClearMessageDialog = new TextButtonDialog(this, R.style.progress_dialog, clearMessageListener);
		tbClearMessageDialog.setDialogContent("确定清空消息记录");
		
		tbNoticDialog = new TextButtonDialog(this, R.style.progress_dialog, noticMessageListener);
		tbNoticDialog.setDialogContent("当前电话本是成员间不可见，该功能不能使用");
		tbNoticDialog.isSingleButton(true);
		
		tbDeleteTipDialog = new TextButtonDialog(this, R.style.progress_dialog, deleteTipsListener);
		tbDeleteTipDialog.setDialogContent("默认电话本不能删除");
		tbDeleteTipDialog.isSingleButton(true);

		// The receiver is registered here once and unregistered in onDestroy, so the pair spans
		// the activity's whole life.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("intent_filter_string_update_manager");
		mFilter.addAction("intent_filter_string_manage_contact");
		mFilter.addAction("intent_filter_string_edit_book");
		registerReceiver(receiver, mFilter);
	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("电话本详情");
		navFinish.setOnClickListener(this);
		pre = new Preferences(this);
		bookLogo = new ImageLoader(this);
		bookLogo.setRoundImgUseful(false);
		// 默认设置为已打开
		tbIsNotic.setChecked(true);
		// Task 1001 reads the book id from the launching intent, then looks up the book and its
		// manager on a background thread.
		runLoadThread(1001, null);
	}

	@Override
	protected Object loadData(int id, Object params) {
		Object data = null;
		Msg msg = new Msg();
		switch (id) {
		case 1001:
			Intent intentData = getIntent();
			// Without an intent the lookup runs with an empty id; refresh then closes the screen
			// if no book comes back.
			String bookId = "";
			if (intentData != null)
				bookId = intentData
						.getStringExtra("intent_bundle_key_book_detail_info");
			Book book = BookManager
					.getInstance(BookDetailActivity.this)
					.getBookById(bookId);
			Member manager = MemberManager.getInstance(BookDetailActivity.this).getManagerInfo(bookId);
			// Slot 0 carries the Book, which may be null, and slot 1 the manager's display name.
			// The name falls back to "未命名" when there is no manager or the name is empty, and
			// refresh unpacks the array in the same order.
			Object[] obj = new Object[2];
			if (manager != null) {
				obj[1] = StringUtil.isStringEmpty(manager.getName()) ? "未命名"
						: manager.getName();
			} else {
				obj[1] = "未命名";
			}
			obj[0] = book;
			msg.setData(obj);
			msg.setSuccess(true);
			msg.setResult("加载成功");
			data = msg;
			break;
		case Constants.MESSAGE_ID_CLEAN_NOTIC_MESSAGE:
			try {
				NoticeDbManager noticeDbManager = NoticeDbManager.getInstance(this);
				Preferences preferences = new Preferences(this);
				// The notices removed are those of the book id saved in preferences, which is read
				// here rather than taken from currentBook.
				String currentBookId = preferences.getBookId();
				noticeDbManager.cleanNoticeByBookId(currentBookId);
				
				msg = new Msg();
				msg.setSuccess(true);
			} catch (Exception e) {
				msg = new Msg();
				msg.setSuccess(false);
			}
			data = msg;
			break;
		// Users who may modify the book (isModify "True", in any case) dissolve it on the server.
		// Others leave it, using the relation id of the first local member row that matches their
		// login phone.
		case Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK:
			if (currentBook.getIsModify().equalsIgnoreCase("True"))
				msg = BookInfoManager.deleteBook(pre.getToken(),currentBook.getId(), currentBook.getId());
			else {
				List<Member> dataList = MemberManager.getInstance(BookDetailActivity.this).getMemberInfo(pre.getLoginPhone(), currentBook.getId());
				if(dataList != null && dataList.size() > 0)
					msg = BookInfoManager.logoutBook(pre.getToken(),currentBook.getId(),dataList.get(0).getRelationId(),pre.getXGToken());
			}
			// Only after the server call succeeds are the book, its groups and its members removed
			// locally and the saved current-book preferences blanked, so a failed call leaves
			// local data in place.
			if (msg.isSuccess()) {
				BookManager.getInstance(BookDetailActivity.this).delBook(currentBook.getId());
				GroupManager.getInstance(BookDetailActivity.this).delGroupInBook(currentBook.getId(), false);
				MemberManager.getInstance(BookDetailActivity.this).delMemberByCompany(currentBook.getId(), false);
				pre.setBookId("");
				pre.setBookName("");
				pre.setBookState("");
				pre.setIsmodify("");
				pre.setBookImageUrl("");
			}
			data = msg;
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int id, Object params) {
		Msg msg = (Msg) params;
		Intent intent = null;
		switch (id) {
		case 1001:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), false);
			}
			String managerName = "未命名";
			Object[] obj = (Object[]) msg.getData();
			// If the array is missing or has the wrong length, currentBook keeps its previous
			// value, which on first load is null and so closes the screen.
			if (obj != null && obj.length == 2) {
				currentBook = (Book) obj[0];
				managerName = (String) obj[1];
				if (currentBook != null)
					currentBook.setLordName(managerName);
			}
			if (currentBook == null) {
				back();
				break;
			} else {
				String bookImg = currentBook.getImgUrl();
				String bookName = currentBook.getName();
				String bookCreateTime = Utils.formatDateToChinese(currentBook
						.getCreateTime());
				String bookCreateLocation;
				if (StringUtil.isStringEmpty(currentBook.getCreatLocation()))
					bookCreateLocation = "未知";
				else
					bookCreateLocation = currentBook.getCreatLocation();
				bookLogo.DisplayImage(bookImg, btnPhoneBookLogo,
						R.drawable.img_phonebook_pic);
				tvBookName.setText(bookName);
				tvBookManagerName.setText("管理员:" + managerName);
				tvBookCreateTime.setText("创建时间:" + bookCreateTime);
				tvBookCreateLocation.setText("地点:" + bookCreateLocation);
				// Managers see the edit link and the change-manager row, and the confirm dialog
				// asks to dissolve the book. Other members see the leave wording and no
				// change-manager row, and that row never gets a click listener for them.
				if (currentBook.getIsModify().equalsIgnoreCase("True")) {
					navFinish.setText("编辑");
					rlChangeManager.setVisibility(RelativeLayout.VISIBLE);
					rlChangeManager.setOnClickListener(this);
					btnDeleteBook.setText("解散电话本");
					tbDialog.setDialogContent("解散此电话本");
				} else{
					navFinish.setText("");
					rlChangeManager.setVisibility(RelativeLayout.INVISIBLE);
					btnDeleteBook.setText("退出电话本");
					tbDialog.setDialogContent("退出并删除此电话本");
				}
			}
			break;
		case Constants.MESSAGE_ID_CLEAN_NOTIC_MESSAGE:
			if (msg.isSuccess()) {
				Intent i = new Intent("intent_filter_string_after_clear_notice_message");
				sendBroadcast(i);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.endLoad("清空成功", msg.isSuccess());
				}
			}else{
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.endLoad("清空失败", msg.isSuccess());
				}
			}
			break;
		case Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK:
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			if (msg.isSuccess()) {
				Preferences pre = new Preferences(BookDetailActivity.this);
				String loginPhone = pre.getLoginPhone();
				// Keeps the saved card index pointing at the same book after one is removed. For
				// example, index 3 with a removed book of order 1 becomes 2. Index 1 with a
				// removed order 0 drops to 0 and is raised back to 1, while index 0 is stored
				// unchanged.
				int orderNum =  pre.getCardIndexInBookList(loginPhone);
				if(orderNum != 0){
					if(currentBook !=null && currentBook.getOrderNum() < orderNum){
						orderNum--;
					}
					if(orderNum <= 0) orderNum = 1;
				}
				pre.setCardIndexInBookList(orderNum,loginPhone);
				// Other screens hear of the removal, then the book list opens and this screen
				// closes.
				sendBroadcast(new Intent("intent_filter_string_delete_or_exit_book"));
				intent = new Intent(this, ContactBookListActivity.class);
				startActivity(intent);
				back();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// rl_change_manager is absent from this list because its listener is attached only after
		// currentBook has been set.
		if (currentBook == null && (v.getId() == R.id.iv_phone_book_logo
				|| v.getId() == R.id.rl_clear_message || v.getId() == R.id.rl_tousu_book
				|| v.getId() == R.id.btn_delete_book))
			return;
		switch (v.getId()) {
		// currentBook stays null until task 1001 has finished; the check above skips these branches until then.
		case R.id.iv_phone_book_logo:
			intent = new Intent(this, ShowBigImageActivity.class);
			intent.putExtra("img_url", currentBook.getImgUrl());
			intent.putExtra("default_res_id", R.drawable.img_phonebook_pic);
			startActivity(intent);
			break;
		case R.id.rl_clear_message:
			// Notice clearing, complaints and manager changes all require isState "True".
			// Otherwise the single-button notice explains that members cannot see each other in
			// this book.
			if(!currentBook.getIsState().equalsIgnoreCase("True"))
				tbNoticDialog.show();
			else
				tbClearMessageDialog.show();
			break;
		case R.id.rl_tousu_book:
			if(!currentBook.getIsState().equalsIgnoreCase("True"))
				tbNoticDialog.show();
			else{
				intent = new Intent(this, TousuBookActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_change_manager:
			if(!currentBook.getIsState().equalsIgnoreCase("True"))
				tbNoticDialog.show();
			else{
				intent = new Intent(this, ChangeManagerActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_delete_book:
			// A manageable book that the system created only shows the tip that it cannot be
			// deleted; every other book asks for confirmation first.
			if (currentBook.getIsModify().equalsIgnoreCase("True") && currentBook.isSystemCreate()) {
				tbDeleteTipDialog.show();
				tbDeleteTipDialog.setSingleButtonText("知道了");
			} else
				tbDialog.show();
			break;
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			intent = new Intent(this, CreateEditBookActivity.class);
			intent.putExtra("intent_bundle_key_create_edit_phone_book_title", false);
			intent.putExtra("intent_bundle_key_edit_phone_book", currentBook);
			startActivity(intent);
			break;
		case R.id.btn_confirm_cancel:
			tbDialog.dismiss();
			break;
		// OK on the dissolve/leave dialog starts the background removal task, whose result is
		// handled in refresh.
		case R.id.btn_confirm_ok:
			tbDialog.dismiss();
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK, null);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}
}
