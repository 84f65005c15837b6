/*
 * Shows the phone's local contacts grouped under letter and # headers, with a sticky search bar, a
 * side letter bar, a header row leading to the group list and a footer with the contact total.
 * loadData reads the contacts through getData and the groups through TelePhoneUtil. It packs the
 * grouped list and a group count into an Object array, which refresh unpacks into
 * switchSingleOrExpand and the header row. A broadcast receiver for the after-backup action and
 * pull-to-refresh both rerun the same load, and the receiver is unregistered in onDestroy. The
 * title bar's right button opens the backup screen, and tapping a contact opens
 * BackupMemberDetailActivity.
 */
package com.talrivex.dongben.activity.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SearchContactActivity;
import com.talrivex.dongben.adapter.ContactSingleListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.component.ListView.StickyHeaderListView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XPinnedHeaderListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.ComparatorCharItem;
import com.talrivex.dongben.util.HanziToPinyin;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 手机通讯录 通讯录页面
 * 
 * @ClassName: MobileContactActivity
 * 
 */
public class MobileContactActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener {

    // 单例列表
    private StickyHeaderListView mSingleListView = null;
    private ContactSingleListAdapter mSingleAdapter = null;
    // 联系人数目文本
    private TextView mTvContactNum = null;
    // 联系人单例列表数据
    private List<Group> mContactDepList = new ArrayList<Group>();
    // 自定义通讯录搜索框
    private CustomSpeechSearchView mSearchView = null;
    private TextView mTextDialog = null;
    /** 分组入口 */
    private IconTextArrowLayout ital_organizational_structure = null;
    private TextView txt_title = null;

    /**
     * Handles the action sent after the contact book is backed up. It clears the current list,
     * notifies the adapter, and reloads, so the rows and counts are rebuilt from the phone.
     */
    private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("intent_filter_string_after_back_up_contact_book".equals(intent.getAction())) {
                    mContactDepList.clear();
                    mSingleAdapter.notifyDataSetChanged();
                    runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
                }
            }
        }
    };

    @Override
    protected void initView() {
        // The receiver is registered here and unregistered in onDestroy, so these two calls must
        // stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_after_back_up_contact_book");
        registerReceiver(mEditContactReceiver, filter);
        setContentView(R.layout.activity_mobile_contact);
        txt_title = (TextView) findViewById(R.id.nav_txt_title);
        txt_title.setText("手机通讯录");
        txt_title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        TextView txt_left = (TextView) findViewById(R.id.nav_img_back);
        txt_left.setOnClickListener(this);
        TextView txt_right = (TextView) findViewById(R.id.nav_img_finish);
        txt_right.setText("备份");
        txt_right.setOnClickListener(this);

        mSingleListView = (StickyHeaderListView) findViewById(R.id.my_listview_single);
        // Load-more is disabled and its footer hidden. Only pull-to-refresh is used, and
        // onLoadMore just closes its indicator.
        mSingleListView.setPullLoadEnable(false);
        mSingleListView.setCacheColorHint(0);
        mSingleListView.setXListViewListener(this);
        mSingleListView.hideFoooterView();
        mSingleListView.setOnItemClickListener(mOnChildItemClick);
        mSingleListView.setHeaderBackGround(0);

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.activity_mobile_contact_list_footer_view, null);
        mSingleListView.addFooterView(footerView);
        mTvContactNum = (TextView) footerView.findViewById(R.id.tv_mem_list_size);

        // Stops any list indicator and stamps the current time before the first load has run.
        onLoaded();
        // 设置放在置顶的“通讯录搜索”view
        mSearchView = (CustomSpeechSearchView) findViewById(R.id.custom_speech_view);
        EditText etSearch = (EditText) mSearchView.findViewById(R.id.search_edit);
        // The field is not focusable, so a tap reaches onClick, which opens SearchContactActivity
        // instead of typing here.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(this);
        etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);

        View rl_main_search_layout = mSearchView.findViewById(R.id.rl_main_search_layout);
        rl_main_search_layout.setBackgroundColor(getResources().getColor(
                R.color.skin_bg_color_search_layout_white));

        TextView search_logo_speech = (TextView) mSearchView.findViewById(R.id.search_logo_speech);
        search_logo_speech.setTextColor(getResources().getColor(R.color.skin_font_color_search_white));

        mSingleListView.setStickyView(mSearchView);
        SortSideBar mSideBar = (SortSideBar) findViewById(R.id.sort_sidr_bar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
        mSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The position is -1 before the adapter exists or when the letter has no section,
                // and then the touch is ignored. Header views sit above the adapter's first row,
                // so their count is added. For example, 2 headers and section position 12 select
                // list row 14.
                int position = mSingleAdapter == null ? -1 : mSingleAdapter.getPositionForSection(s);
                if (position != -1) {
                    try {
                        mSingleListView.requestFocusFromTouch();
                        mSingleListView.setSelection(mSingleListView.getHeaderViewsCount() + position);
                    } catch (Exception e) {
                    }
                }
            }
        });

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.activity_mobile_contact_list_header_view, null);
        ital_organizational_structure = (IconTextArrowLayout) headerView
                .findViewById(R.id.ital_organizational_structure);
        ital_organizational_structure.setOnClickListener(this);
        ital_organizational_structure.setTextColor(getResources().getColor(R.color.skin_font_color_1_white),
                getResources().getColor(R.color.skin_font_color_2_white));

        // The right-hand text starts empty; refresh fills it with the group count.
        ital_organizational_structure.setContent(0, "分组", "", true);

        mSingleListView.addHeaderView(headerView);

    }

    @Override
    protected void initData() {
        // 联系人数据
        runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = new Msg();
        switch (messageId) {
            case Constants.MESSAGE_ID_GET_CONTACT_INFO:
                data.setSuccess(true);

                // groupCount is the number of groups from TelePhoneUtil plus one, so 4 groups show
                // as "5个" in the header row.
                List<Group> depList = TelePhoneUtil.getGroupList(this);
                int groupCount = depList.size() + 1;
                // obj[0] holds the grouped list from getData and obj[1] holds the Integer group
                // count. refresh reads them back at the same indexes with casts, so both sides
                // must change together.
                Object[] obj = new Object[2];
                obj[0] = getData();
                obj[1] = groupCount;
                data.setData(obj);

                break;
        }
        return data;
    }

    /**
     * 加载联系人列表
     */
    @Override
    public void refresh(int messageId, Object params) {
        Msg data = (Msg) params;
        switch (messageId) {
            case Constants.MESSAGE_ID_GET_CONTACT_INFO:
                // The loading animation is ended even when no data came back.
                mDialog.onlyEndLoadAnimation();
                if (data.getData() != null) {
                    Object[] obj = (Object[]) data.getData();
                    List<Group> list = (List<Group>) obj[0];
                    switchSingleOrExpand(list);

                    int groupCount = (Integer) obj[1];
                    ital_organizational_structure.setRightText(groupCount + "个");
                }
                break;
        }
    }

    // 展现成员样式
    private void switchSingleOrExpand(List<Group> data) {
        // mContactDepList is replaced by the new list rather than edited in place. The adapter is
        // built on the first call and only given the new list afterwards.
        mContactDepList = data;
        mSingleListView.setVisibility(View.VISIBLE);
        if (mSingleAdapter == null) {
            mSingleAdapter = new ContactSingleListAdapter(this, data, false);
            mSingleListView.setAdapter(mSingleAdapter);
        } else {
            mSingleAdapter.setList(data);
        }
        // Totals the members across all groups, skipping null item lists. For example, groups A
        // with 2 and B with 3 give "5位联系人" and the title "手机通讯录 ( 5人 )". A total of 0 clears the
        // footer and restores the plain title.
        int count = 0;
        for (Group group : mContactDepList) {
            if (group.getItemList() != null) {
                count += group.getItemList().size();
            }
        }
        if (count > 0) {
            mTvContactNum.setText(count + "位联系人");
            txt_title.setText("手机通讯录 ( " + count + "人 )");
        } else {
            mTvContactNum.setText("");
            txt_title.setText("手机通讯录");
        }

        // Closes the pull-to-refresh indicator and updates its time once the list is shown.
        onLoaded();
    }

    /**
     * View调用的数据加载方法
     * 
     */
    private List<Group> getData() {
        List<Group> data = null;
        synchronized (mContactDepList) {
            List<Group> groupList = new ArrayList<Group>();
            List<Member> memberList = TelePhoneUtil.getContactsFromLocal(this, "");
            // A null result is treated as no contacts, which yields an empty group list.
            if (memberList == null) {
                memberList = new ArrayList<Member>();
            }
            int size = memberList.size();
            if (size > 0) {
                int count = memberList.size() - 1;
                // This pass labels each member with the book name and a sort key. The key is the
                // first element of the pinyin array, kept only if it starts with an ASCII letter
                // and replaced by "#" otherwise. The reverse order has no effect, since each
                // member is handled on its own.
                for (int i = count; i >= 0; i--) {
                    Member mem = memberList.get(i);
                    mem.setBookName("手机通讯录");
                    String abbr = "";
                    final HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
                    final String[] pinyinNameArray = hanziToPinyin.getPinYinAndFirstSpell(mem.getName());
                    abbr = pinyinNameArray[0];
                    if (abbr == null || abbr.equals("")) {
                        mem.setAbbr("#");
                    } else {
                        char ch = abbr.charAt(0);
                        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                            mem.setAbbr(abbr);
                        } else {
                            mem.setAbbr("#");
                        }
                    }
                }
                // 根据a-z进行排序返回结果
                ComparatorCharItem comparator = new ComparatorCharItem();
                // The sort must put equal first letters next to each other, because the loop below
                // starts a new group whenever a member's letter differs from the previous one.
                Collections.sort(memberList, comparator);

                size = memberList.size();
                String groupName = "";
                Group group = null;
                List<Member> childList = null;
                for (int i = 0; i < size; i++) {
                    Member mem = memberList.get(i);
                    if (mem.getAbbr() == null || "".equals(mem.getAbbr())) {
                        continue;
                    }
                    // The group name is the upper-cased first character of the key, compared
                    // case-insensitively with the current group. For example, sorted keys "li",
                    // "liu", "wang" give group L with two members and group W with one, and
                    // members keyed "#" form a # group.
                    String firstChar = mem.getAbbr().substring(0, 1).toUpperCase();
                    if (firstChar.equalsIgnoreCase(groupName)) {
                        if (childList != null) {
                            childList.add(mem); // 同组联系人添加
                        }
                    } else {
                        // 新组联系人添加
                        groupName = firstChar;
                        group = new Group();
                        group.setName(groupName);
                        childList = new ArrayList<Member>();
                        childList.add(mem);
                        group.setItemList(childList);
                        groupList.add(group);
                    }
                }
            }
            // A new list is built here and handed to mContactDepList and the adapter on the UI
            // thread, so the list the adapter shows is not changed from this thread.
            data = groupList;
        }
        return data;
    }

    /** 下拉刷新,重新加载数据 **/
    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the full contact load after a 200 ms delay posted on mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // There is no paging here, so load-more only closes its indicator after 200 ms.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoaded();
            }
        }, 200);

    }

    /**
     * Stops both list indicators and shows the current time, formatted as MM-dd HH:mm, as the last
     * refresh time.
     */
    private void onLoaded() {
        mSingleListView.stopRefresh();
        mSingleListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = formatter.format(curDate);
        mSingleListView.setRefreshTime(strDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mEditContactReceiver);
    }

    /**
     * 修改成员头像
     * 
     * @param itemId 成员ID
     * @param url 头像地址
     */
    public void modifyHeadImg(String itemId, String url) {
        // An empty url changes nothing. Otherwise every group is searched: the break leaves only
        // the inner loop, so later groups are still scanned, and the adapter then redraws.
        if (StringUtil.isStringEmpty(url)) {
            return;
        }
        for (Group group : mContactDepList) {
            List<Member> empList = group.getItemList();
            for (Member emp : empList) {
                if (itemId.equals(emp.getId())) {
                    emp.setImgurl(url);
                    break;
                }
            }
        }
        mSingleAdapter.notifyDataSetChanged();
    }

    private XPinnedHeaderListView.OnItemClickListener mOnChildItemClick = new XPinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            // The adapter maps a section and a position within that section to a member; a null
            // item is ignored.
            Member item = (Member) mSingleAdapter.getItem(section, position);
            if (item != null) {
                Intent intent = new Intent(MobileContactActivity.this, BackupMemberDetailActivity.class);
                intent.putExtra("intent_bundle_key_single_member_item", item);
                // false, unlike the true that BackupMemberListActivity passes for this key, so the
                // detail screen opens without the add-to-local option.
                intent.putExtra("is_show_add_to_local", false);
                startActivity(intent);
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

        }

    };

    /**
     * 拼音智能搜索的sideBar , 拖块 弹出的转换成A-Z的Dialog
     * 
     * @param isShow
     */
    public void setVisibleOfSortSideBarDialog(boolean isShow) {
        // Guarded because mTextDialog is only assigned in initView.
        if (mTextDialog != null) {
            mTextDialog.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The ital_organizational_structure and search_edit ids come from views inside the list
        // header and the search bar, which set this activity as their click listener in initView.
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.nav_img_finish:
                // 跳转到备份联系人页面
                Intent intent = new Intent(MobileContactActivity.this,
                        BackupMobileContactActivity.class);
                startActivity(intent);
                break;
            case R.id.ital_organizational_structure:
                // 跳转到通讯录分组列表
                Intent intent2 = new Intent(MobileContactActivity.this,
                        MobileContactStructureActivity.class);
                startActivity(intent2);
                break;
            case R.id.search_edit:
                // 全局搜索
                Intent intent3 = new Intent(this, SearchContactActivity.class);
                intent3.putExtra("is_system_create", true);
                this.startActivity(intent3);
                break;
            default:
                break;
        }
    }

}
