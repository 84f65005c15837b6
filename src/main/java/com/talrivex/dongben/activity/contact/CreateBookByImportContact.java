/*
 * Loads the phone's contacts, lets the user tick some of them, and imports the ticked members into
 * a book. Loading and saving both start with runLoadThread. loadData builds a Msg for the
 * contact-read id or the import id, and refresh casts its params to Msg for those same ids: it
 * fills the sorted list for the first, and for the second it broadcasts and opens the main tab
 * screen when the import succeeds. Each tick reaches updateCheck, which adds the member to
 * mCheckedList and flies a dot toward the selected-count label, while the grid behind that label
 * is bound to the same list and reports removals through delete. Finish opens a two-choice dialog:
 * import with an empty group name, or type a name in an EditGroupDialog whose confirm and cancel
 * ids are handled in onClick.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DealImportAndAddContactTool;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.adapter.ImportContactsAdapter;
import com.talrivex.dongben.adapter.ImportDisplayCheckedAdapter;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.dialog.ListViewDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.fragment.CreateBookTypeFragment;
import com.talrivex.dongben.util.ComparatorItem;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.LocationUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <P>
 * 类描述：创建通信录，手机通讯录导入
 * </P>
 */
public class CreateBookByImportContact extends BaseActivity implements View.OnClickListener, ImportContactsAdapter.IImportContactsAdapter, TextWatcher, ImportDisplayCheckedAdapter.IImportDisplayCheckedAdapter {
    /**
     * Target book of the import. It comes from the intent extra or is a placeholder built in
     * initData, and its creation location is overwritten by each location fix.
     */
    private Book mImportBook = null;
    private TextView navFinish = null;
    private ListView mElvContact = null;
    private ImportContactsAdapter mAdapter = null;
    /**
     * Phone contacts sorted by ComparatorItem. getData replaces this with the same list object the
     * list adapter is built on, so updateCheck can use an adapter row position as an index here.
     */
    private List<Member> mContactList = new ArrayList<Member>();
    /**
     * Members the user ticked, in tick order, with no duplicates. The grid adapter is built on
     * this same list, and loadData rewrites each member's group name just before saving.
     */
    private List<Member> mCheckedList = new ArrayList<Member>();
    /**
     * Footer under the contact list showing the total, for example "120位联系人" when 120 contacts
     * were read. It is emptied when none were found.
     */
    private TextView mTvCountNum = null;
    // 加载旋转图
    private ImageView loading_img_view = null;
    private LinearLayout loading_container_view = null;

    private SortSideBar mSideBar = null;
    private LinearLayout ll_sort_sidr_bar = null;
    /**
     * Destination of the flying dot and the count that pulses after each change; clicking it
     * toggles gv_checked_list.
     */
    private TextView tv_checked_count = null;
    private GridView gv_checked_list = null;
    /**
     * Created on the first click of tv_checked_count and reused after that.
     */
    private ImportDisplayCheckedAdapter mDisplayCheckedAdapter = null;
    // 输入分组名称
    private EditGroupDialog addGroupDialog = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_book_by_import_contact);
        TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
        TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
        navLeft.setOnClickListener(this);
        navTitle.setText("手机通讯录导入联系人");

        navFinish  = (TextView) findViewById(R.id.nav_img_finish);

        mElvContact = (ListView) findViewById(R.id.lv_select_contact);

        tv_checked_count = (TextView) findViewById(R.id.tv_checked_count);
        gv_checked_list = (GridView) findViewById(R.id.gv_checked_list);
        tv_checked_count.setOnClickListener(this);

        ll_sort_sidr_bar = (LinearLayout) findViewById(R.id.ll_sort_sidr_bar);
        mSideBar = (SortSideBar) findViewById(R.id.sort_sidr_bar);
        TextView mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
        // getPositionForSection returns -1 for a letter with no contacts, and the list then stays
        // where it is. The header count is added because setSelection counts header rows as
        // positions.
        mSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getPositionForSection(s);
                if(position != -1) {
                    mElvContact.setSelection(mElvContact.getHeaderViewsCount() + position);
                }
            }
        });

        loading_container_view = (LinearLayout) findViewById(R.id.loading_container_view);
        loading_img_view = (ImageView) findViewById(R.id.loading_img_view);


        // Built in code and added as a list footer, so the count appears after the last contact
        // row.
        mTvCountNum = new TextView(this);
        mTvCountNum.setTextColor(Color.rgb(144, 144, 144));
        mTvCountNum.setTextSize(14);
        mTvCountNum.setGravity(Gravity.CENTER_HORIZONTAL);
        mTvCountNum.setBackgroundColor(Color.rgb(238, 238, 238));
        mTvCountNum.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 45));
        mElvContact.addFooterView(mTvCountNum);
    }

    @Override
    protected void initData() {
        // 通信录
        Intent intent = getIntent();
        if (intent != null) {
            mImportBook = (Book) intent.getSerializableExtra("intent_bundle_key_import_contact");
        }
        // Fallback book when no extra was passed: id "0" and an empty name. setNextBtnEnable
        // requires a non-empty name, so Finish stays disabled with this placeholder.
        if (mImportBook == null) {
            mImportBook = new Book();
            mImportBook.setId("0");
            mImportBook.setName("");
            mImportBook.setCreatLocation("");
            mImportBook.setLordName("未命名");
        }

        // Finish starts disabled and gray. Only setNextBtnEnable turns it on.
        navFinish.setText("完成");
        navFinish.setEnabled(false);
        navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
        navFinish.setOnClickListener(this);

        // 开启地址定位
        LocationUtil mLocationUtil = new LocationUtil(getApplicationContext()) {
            // Each fix is stored in the application-wide static fields and in mImportBook, so a
            // fix that arrives before saving is carried into the import.
            @Override
            protected void doOperation(double longitude, double latitude, String detailPoiAddr) {
                super.doOperation(longitude, latitude, detailPoiAddr);

                MainApplication.mLongitude = String.valueOf(longitude);
                MainApplication.mLatitude = String.valueOf(latitude);
                MainApplication.mLocAddress = detailPoiAddr;

                mImportBook.setCreatLocation(detailPoiAddr);
            }
        };
        mLocationUtil.startLocation();

        // 加载联系人
        loading_container_view.setVisibility(View.VISIBLE);
        // The spinner runs until refresh handles MESSAGE_ID_GET_LOCAL_CONTACT_INFO, which clears
        // it and hides its container.
        Animation progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animation);
        loading_img_view.startAnimation(progressAnimation);
        // This id needs no params; loadData reads and sorts the phone contacts for it.
        runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
    }

    /**
     * Builds the Msg for each message id. Contact loading always reports success with the sorted
     * list. The import id expects a String group name, and any other params leave the freshly
     * created Msg untouched.
     */
    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = new Msg();
        switch (messageId) {
            case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
                data.setSuccess(true);
                data.setData(getData());
                break;
            case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
                // An empty group name comes from the "导入默认分组" choice in showTypeDlg; a typed name
                // comes from the confirm button in onClick.
                if(params != null && params instanceof String) {
                    String groupName = (String) params;
                    // 修改分组名称
                    for (Member mem : mCheckedList) {
                        mem.setGroupName(groupName);
                    }
                    // The logo is taken from the static upload helper on CreateBookTypeFragment,
                    // and an empty string is passed when that helper is null.
                    String logoBase64 = CreateBookTypeFragment.mUploadUtilOnBookLogo == null ? "" : CreateBookTypeFragment.mUploadUtilOnBookLogo.getPhotoBase64();
                    // 执行保存
                    data = DealImportAndAddContactTool.excuteCreateBookByImport(this,  mImportBook, mCheckedList, true, logoBase64);
                }
                break;
        }
        return data;
    }

    @Override
    public void refresh(int messageId, Object params) {
        Msg msg = (Msg) params;
        switch (messageId) {
            // The spinner is stopped before the list is shown, whether or not any contacts were
            // found.
            case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
                loading_img_view.clearAnimation();
                loading_container_view.setVisibility(View.GONE);

                List<Member> data = (List<Member>) msg.getData();
                // With no contacts, the side bar becomes INVISIBLE, so its space is kept, while
                // the selected-count label becomes GONE.
                if (data.size() > 0) {
                    ll_sort_sidr_bar.setVisibility(View.VISIBLE);
                    mTvCountNum.setText(data.size() + "位联系人");
                    tv_checked_count.setVisibility(View.VISIBLE);
                } else {
                    ll_sort_sidr_bar.setVisibility(View.INVISIBLE);
                    mTvCountNum.setText("");
                    tv_checked_count.setVisibility(View.GONE);
                }
                // The adapter gets the same list object that getData stored in mContactList.
                mAdapter = new ImportContactsAdapter(this, data, this);
                mElvContact.setAdapter(mAdapter);
                break;
            case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
                // The loading dialog is closed with the message from the import result, whether it
                // succeeded or failed.
                mDialog.endLoad(msg.getMsg(), null);
                if(msg.isSuccess()) {
                    // 1. 刷新创建通信录列表
                    Intent intentBroad = new Intent("intent_filter_string_after_select_book");
                    sendBroadcast(intentBroad);

                    // a.销毁创建通信录
                    back();
                    // b.跳转至首页
                    Intent intentMain = new Intent(this, MainTabActivity.class);
                    // back() runs the override below, which only hides the checked grid when that
                    // grid is visible; the main tab screen is started either way.
                    startActivity(intentMain);
                }
                break;
        }
    }

    /**
     * 查询通讯录数据
     */
    private List<Member> getData() {
        // The field is replaced before sorting. Later positions in updateCheck refer to this
        // sorted order.
        mContactList = TelePhoneUtil.getPhoneContacts(this);
        // 根据a-z进行排序源数据
        ComparatorItem comparator = new ComparatorItem();
        Collections.sort(mContactList, comparator);
        return mContactList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.nav_img_finish:
                // Finish is normally enabled only when something is ticked, so this check still
                // guards a click that arrives after the list was emptied.
                boolean isEmpty = true;
                if(mCheckedList.size() > 0) {
                    isEmpty = false;
                }

                if(isEmpty) {
                    Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
                } else {
                    showTypeDlg();
                }
                break;
            case R.id.tv_checked_count:
                // The grid adapter is created once on mCheckedList. Later clicks only notify it,
                // because ticks and deletes change that same list in place.
                if(mDisplayCheckedAdapter == null) {
                    mDisplayCheckedAdapter = new ImportDisplayCheckedAdapter(this, mCheckedList, this);
                    gv_checked_list.setAdapter(mDisplayCheckedAdapter);
                } else {
                    mDisplayCheckedAdapter.notifyDataSetChanged();
                }
                // Clicking the label closes an open grid. It opens the grid only when at least one
                // member is ticked, so an empty grid is never shown.
                if(gv_checked_list.getVisibility() == View.VISIBLE) {
                    showOrHideDisplayGrid(false);
                } else {
                    if(mCheckedList.size() > 0) {
                        showOrHideDisplayGrid(true);
                    }
                }
                break;
            case R.id.btn_confirm_ok:
                hideKeyboard();
                // 输入分组名称
                String groupName = addGroupDialog.getGroupName();
                // With an empty name, a toast is shown and the group dialog stays open so the user
                // can type again.
                if(StringUtil.isStringEmpty(groupName)) {
                    Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if(addGroupDialog != null && addGroupDialog.isShowing()) {
                        addGroupDialog.dismiss();
                    }
                    // 导入到标准联系人列表
                    mDialog.startLoad();
                    // The typed name travels as params to loadData, which assigns it to every
                    // ticked member.
                    runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, groupName);
                }
                break;
            case R.id.btn_confirm_cancel:
                hideKeyboard();
                if(addGroupDialog != null && addGroupDialog.isShowing()) {
                    addGroupDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Visibility changes only in onAnimationEnd, so for the 500 ms of the animation, getVisibility
     * still reports the old state to onClick, delete and back.
     */
    private void showOrHideDisplayGrid(boolean isShow) {
        if(isShow) {
            // Both pivots are 1.0 of the view's own size, so the grid grows from, and shrinks
            // into, its bottom-right corner.
            ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            sa.setDuration(500);
            sa.setInterpolator(new AccelerateDecelerateInterpolator());
            sa.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    gv_checked_list.setVisibility(View.VISIBLE);
                }
            });
            gv_checked_list.startAnimation(sa);
        } else {
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            sa.setDuration(500);
            sa.setInterpolator(new AccelerateDecelerateInterpolator());
            sa.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    gv_checked_list.setVisibility(View.INVISIBLE);
                }
            });
            gv_checked_list.startAnimation(sa);
        }
    }

    /**
     * Called by the contact adapter when a row is tapped, with the tap position and the window
     * location the dot starts from. Nothing happens before the contacts have loaded.
     */
    @Override
    public void updateCheck(int position, int[] startLoc) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setItemCheck(position);
        mAdapter.notifyDataSetChanged();

        // mContactList is the adapter's own list, so the position maps straight to the member
        // whose check state setItemCheck just toggled.
        Member mem = mContactList.get(position);
        if(mem.isChecked()) {
            // indexOf stops a member from being added twice. An uncheck leaves mCheckedList
            // unchanged here.
            if(mCheckedList.indexOf(mem) == -1) {
                mCheckedList.add(mem);

                // 点动画
                executeDotAnim(startLoc, mCheckedList.size());
            }
        }
        setNextBtnEnable();
    }

    /**
     * Enables Finish only when something is ticked and the book has a non-empty name. For example,
     * two ticked members and the name "家人" give white text and an enabled button; an empty name
     * keeps it gray.
     */
    private void setNextBtnEnable() {
        boolean isHasCheck = false;

        if(mCheckedList.size() > 0) {
            isHasCheck = true;
        }

        if(isHasCheck && !mImportBook.getName().equals("")) {
            navFinish.setEnabled(true);
            navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
        } else {
            navFinish.setEnabled(false);
            navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 执行点动画
     */
    private void executeDotAnim(int[] start_location, final int size) {
        // Flies a 10 dp dot from the tapped row to tv_checked_count in two phases. The first is a
        // 200 ms hop up and to the right; the second is an 800 ms fall onto the label's right
        // edge. The label then shows the new count and pulses.
        final ImageView dotView = new ImageView(this);
        dotView.setBackgroundResource(R.drawable.img_improt_display_dot);

        // The dot is added to the window's decor view, so it can move across the whole screen,
        // above the list and the label.
        final ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        rootView.addView(dotView);

        addViewToAnimLayout(rootView, dotView, start_location);
        int[] end_location = new int[2];//动画结束位置
        // The end point is in window coordinates, the same space as start_location, so their
        // difference is the offset the dot must travel.
        tv_checked_count.getLocationInWindow(end_location);
        // 终点为目标控件右侧的垂直中部
        end_location[0] += tv_checked_count.getWidth();
        end_location[1] += tv_checked_count.getHeight() / 2;

        // The hop ends 30 dp to the right and 20 dp up from the start. X accelerates while Y is
        // linear.
        int endTopX = DensityUtil.dip2px(this, 30);
        int endTopY = -DensityUtil.dip2px(this, 20);
        // 往上移动距离
        TranslateAnimation tranAnimX=new TranslateAnimation(0, endTopX, 0, 0);
        tranAnimX.setInterpolator(new AccelerateInterpolator());
        tranAnimX.setRepeatCount(0);
        tranAnimX.setFillAfter(true);
        TranslateAnimation tranAnimY=new TranslateAnimation(0, 0, 0, endTopY);
        tranAnimY.setInterpolator(new LinearInterpolator());
        tranAnimY.setRepeatCount(0);
        tranAnimY.setFillAfter(true);
        // 往下移动距离
        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(endTopX, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, endTopY, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationY.setFillAfter(true);

        // false keeps each child's own interpolator, so linear X combined with accelerating Y
        // traces a curve. The set duration of 800 ms is applied to both children.
        final AnimationSet endSet = new AnimationSet(false);
        endSet.setFillAfter(false);
        endSet.addAnimation(translateAnimationY);
        endSet.addAnimation(translateAnimationX);
        endSet.setStartOffset(0);
        endSet.setDuration(800);
        endSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                dotView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotView.setVisibility(View.GONE);
                // Removal is posted to the handler rather than done at once, so the dot leaves the
                // decor view after this animation callback has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dotView.getParent() != null) {
                            ((ViewGroup) dotView.getParent()).removeView(dotView);
                        }
                    }
                });

                // The size captured at tap time is shown, so when several dots are in flight, each
                // landing shows the count as of its own tap.
                tv_checked_count.setText(String.valueOf(size));
                tv_checked_count.clearAnimation();
                // The pulse scales to 1.2 about the label's centre over 150 ms, then reverses
                // once, for 300 ms in total.
                Animation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setRepeatCount(1);
                scaleAnimation.setDuration(150);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                scaleAnimation.setStartOffset(0);
                tv_checked_count.startAnimation(scaleAnimation);
            }
        });

        // The first phase runs for 200 ms, and its end listener starts endSet on the same dot, so
        // the whole flight takes about one second.
        final AnimationSet firstSet = new AnimationSet(false);
        firstSet.setFillAfter(false);
        firstSet.addAnimation(tranAnimY);
        firstSet.addAnimation(tranAnimX);
        firstSet.setDuration(200);
        dotView.startAnimation(firstSet);
        firstSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dotView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotView.startAnimation(endSet);
            }
        });
    }

    // 将小圆点以起点为中心放置
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // Centres the dot on the tap point. At density 2, the width is 20 px, so a tap at (100,
        // 500) gives left and top margins of 90 and 490.
        int x= location[0];
        int y= location[1];
        int width = DensityUtil.dip2px(this, 10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        lp.leftMargin = x - width / 2;
        lp.topMargin = y - width / 2;

        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Called by the grid adapter after a removal. It removes nothing itself and reads
     * mCheckedList.size() as it stands to update the label, the grid and Finish.
     */
    @Override
    public void delete(int position) {
        // 刷新右上角数字
        tv_checked_count.setText(String.valueOf(mCheckedList.size()));
        tv_checked_count.clearAnimation();
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setDuration(150);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setStartOffset(0);
        tv_checked_count.startAnimation(scaleAnimation);

        // The grid is closed once the last ticked member is gone, so it never stays open empty.
        if(mCheckedList.size() == 0) {
            if(gv_checked_list.getVisibility() == View.VISIBLE) {
                showOrHideDisplayGrid(false);
            }
        }

        setNextBtnEnable();
        // The contact list is refreshed so its check marks follow the grid removal.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A back press first closes an open checked grid, and only leaves the screen when the grid is
     * not visible.
     */
    @Override
    public void back() {
        if(gv_checked_list.getVisibility() == View.VISIBLE) {
            showOrHideDisplayGrid(false);
        } else {
            super.back();
        }
    }

    /**
     * Asks where to put the ticked members. The first choice imports right away with an empty
     * group name; the second opens the group-name dialog.
     */
    private void showTypeDlg() {
        List<ListViewDialog.ListDataEntity> dataList = new ArrayList<ListViewDialog.ListDataEntity>();
        ListViewDialog.ListDataEntity  defaultItem = new ListViewDialog.ListDataEntity();
        defaultItem.text = "导入默认分组";
        dataList.add(defaultItem);

        ListViewDialog.ListDataEntity  newItem = new ListViewDialog.ListDataEntity();
        newItem.text = "新建分组";
        dataList.add(newItem);

        ListViewDialog dlgAddType = new ListViewDialog(this,R.style.MyDialogStyle
                , "", dataList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        mDialog.startLoad();
                        runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, "");
                        break;
                    case 1:
                        // The group dialog is built once, with this activity as its third
                        // argument, and reset on each show. onClick handles btn_confirm_ok and
                        // btn_confirm_cancel.
                        if(addGroupDialog == null) {
                            addGroupDialog = new EditGroupDialog(CreateBookByImportContact.this, R.style.progress_dialog, CreateBookByImportContact.this);
                        }
                        addGroupDialog.setGroupName("");
                        addGroupDialog.setStartMode("add_group");
                        addGroupDialog.setDialogTitle("新建分组");
                        addGroupDialog.show();
                        break;
                }
            }

        }){
            @Override
            protected void setLocation(Context context, WindowManager.LayoutParams layoutParams) {
                super.setLocation(context, layoutParams);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                layoutParams.dimAmount = 0.4f;
                // The dialog is dimmed to 0.4, and its width is 250 dp converted to pixels, for
                // example 750 px at density 3.
                layoutParams.width = (int) (250*dm.density);
            }

        };
        // Items are centred at 18 sp, and a back press or a touch outside closes the dialog
        // without importing.
        dlgAddType.setTextSize(18);
        dlgAddType.setContentItemCenter(true);
        dlgAddType.setCancelable(true);
        dlgAddType.setCanceledOnTouchOutside(true);
        dlgAddType.show();
    }
}
