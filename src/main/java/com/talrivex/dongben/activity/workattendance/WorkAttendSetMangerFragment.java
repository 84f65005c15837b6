/*
 * Edits a single attendance shift held in an AttendShift object: its work time range, the span-day
 * flag, repeat weekdays and extra dates, the Wi-Fi names and check-in addresses, and the people it
 * covers. The host (WorkAttendSetActivity) must call setAttendData and setisCanDel before the view
 * is built. initData then either fills defaults for a shift with no id or copies an existing shift
 * into the widgets. Sub-screens are launched through the host's startActivityForResult, so the
 * host has to pass results on to onActivityResult here, and mIsModifyByActivityForResult marks
 * which page is waiting for one. The people selection is a nested map, mSelectSendMapData, that is
 * copied into the static MulSelectBookActivity.selectSendMapData and announced by a broadcast
 * tagged with framgmentIndex. The receiver turns it back into id lists and a label, and
 * setPeopleList writes those ids into the shift.
 */
package com.talrivex.dongben.activity.workattendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MulSelectBookActivity;
import com.talrivex.dongben.activity.red.MapAddressSettingActivity;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.ListViewDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.AttendShift;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 考勤班次设置页
 */
public class WorkAttendSetMangerFragment extends BaseFram implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /** 班次实体 */
    private AttendShift attendShift;
    /**分组显示用**/
    private TextView tvGroupName;
    /**上下班时间*/
    private TextView tv_time = null;
    /**跨天*/
    private ToggleButton tb_over_day_is_open = null;
    /**重复*/
    private LinearLayout ll_repeat = null;
    /**
     * Shows either the label from calculateRepeatDay or the weekday text the repeat screen
     * returns.
     */
    private TextView tv_repeat_value = null;
    /**WiFi*/
    private ToggleButton tb_wifi_is_set = null;
    /**
     * Visible only while tb_wifi_is_set is checked; onCheckedChanged switches it.
     */
    private LinearLayout ll_wifi_container = null;
    /**
     * Shows the chosen Wi-Fi names joined with "、".
     */
    private TextView tv_wifi_info = null;
    /**地址*/
    private ToggleButton tb_address_is_set = null;
    /**
     * Visible only while tb_address_is_set is checked.
     */
    private LinearLayout ll_address_container = null;
    /**
     * Holds one row per addressInfoList entry; buildAddressItem empties it and refills it after
     * every change.
     */
    private LinearLayout ll_address_list_container = null;
    /**删除班次*/
    private Button btn_delete_shift = null;
    /**
     * One slot per day, Monday in slot 0 through Sunday in slot 6, with -1 meaning unchecked.
     * Slots 0 to 5 hold day numbers 1 to 6 when checked. Sunday holds 7 after setRepeat, or 0
     * after a repeat-screen result, and both count as checked because only -1 is tested.
     */
    private int[] checkedRepeatValue = new int[]{-1, -1, -1, -1, -1, -1, -1};
    /**
     * Set to true by every edit path and for a new shift; the host reads it through
     * isHasEditOperator.
     */
    private boolean isHasEdit = false;
    /**
     * Time range in "HH:mm-HH:mm" form. A new shift starts with this default, and turning span-day
     * off restores it when the end is not later than the start.
     */
    private String mTime = "09:00-17:00";
    /**
     * Set just before a sub-screen is launched and cleared on the next onActivityResult, so a
     * result that arrives while this page has no pending request is ignored.
     */
    private boolean mIsModifyByActivityForResult = false;
    /**
     * Wi-Fi names only; passed to the chooser as its initial selection and replaced by the
     * chooser's answer.
     */
    private ArrayList<String> bindWifis = new ArrayList<>();
    /**
     * Each entry is {address, longitude, latitude, range}. The list index equals the tag of the
     * matching row, which the edit/delete dialog uses.
     */
    private ArrayList<String[]> addressInfoList = new ArrayList<>();
    /**
     * 地址条目操作列表dialog
     **/
    private ListViewDialog dlgAddressType = null;
    /**
     * -1 means the next address result is appended; any other value is the index that the result
     * replaces.
     */
    private int mClickAddressItemIndex = -1;
    /**考勤人员*/
    private LinearLayout ll_member_container;
    /**
     * Shown when the end time is not later than the start; dismissing it turns span-day on.
     */
    private TextButtonDialog tipsDialog = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadCastReceiver receiver = null;
    /**
     * Set by the receiver to the book id only when the whole book is selected; setPeopleList then
     * ignores groupIds and contactIds.
     */
    private String bookId = "";
    /**
     * Comma-terminated list such as "g1,g2," built by the receiver; setPeopleList splits it.
     */
    private String groupIds = "";
    /**
     * Comma-terminated list of the selected groups' tags, collected alongside groupIds.
     */
    private String groupTag = "";
    /**
     * Comma-terminated list of member relation ids from groups that are not fully selected.
     */
    private String contactIds = "";
    /**
     * Read once in initView, so the delete button's visibility depends on setisCanDel being called
     * before the view is created.
     */
    private boolean isCanDel = true;
    /**
     * Position of this page in the host. It tags the selector intent and every broadcast, and the
     * receiver acts only when the broadcast's position matches it.
     */
    private int framgmentIndex = -1;
    /**选人信息，用于重传*/
    private Map<String, Object> mSelectSendMapData = new HashMap<>();
    /**
     * Label parts rebuilt by the receiver and concatenated into tvGroupName.
     */
    private String bookNamestr;
    private String groupNamestr;
    private String contactNamestr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**注册广播，接收当前Fragment页选出的联系人信息**/
        // Here and not in initView: the page keeps its view, but its pager destroys and creates the page again.
        receiver = new MyBroadCastReceiver();
        // This action string must match the one reSendBrocast sends and the one the receiver
        // checks.
        IntentFilter filter = new IntentFilter("intent_filter_string_choice_book");
        // Registered on the host activity, so the receiver lives until onDestroy unregisters it.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_attend_set_manager, container, false);
        ll_member_container = view.findViewById(R.id.ll_member_container);
        ll_member_container.setOnClickListener(this);
        LinearLayout ll_time_container = view.findViewById(R.id.ll_time_container);
        ll_time_container.setOnClickListener(this);
        tv_time = view.findViewById(R.id.tv_time);
        tb_over_day_is_open = view.findViewById(R.id.tb_over_day_is_open);
        tb_over_day_is_open.setOnCheckedChangeListener(this);
        btn_delete_shift = view.findViewById(R.id.btn_delete_shift);
        // The delete button only gets a click listener when it is shown.
        if (isCanDel) {
            btn_delete_shift.setVisibility(View.VISIBLE);
            btn_delete_shift.setOnClickListener(this);
        } else {
            btn_delete_shift.setVisibility(View.GONE);
        }
        tv_repeat_value = view.findViewById(R.id.tv_repeat_value);
        ll_repeat = view.findViewById(R.id.ll_repeat);
        ll_repeat.setOnClickListener(this);
        tb_wifi_is_set = view.findViewById(R.id.tb_wifi_is_set);
        tb_wifi_is_set.setOnCheckedChangeListener(this);
        ll_wifi_container = view.findViewById(R.id.ll_wifi_container);
        LinearLayout ll_wifi_info = view.findViewById(R.id.ll_wifi_info);
        ll_wifi_info.setOnClickListener(this);
        tv_wifi_info = view.findViewById(R.id.tv_wifi_info);
        tb_address_is_set = view.findViewById(R.id.tb_address_is_set);
        tb_address_is_set.setOnCheckedChangeListener(this);
        ll_address_container = view.findViewById(R.id.ll_address_container);
        TextView tv_add_address = view.findViewById(R.id.tv_add_address);
        tv_add_address.setOnClickListener(this);
        ll_address_list_container = view.findViewById(R.id.ll_address_list_container);
        tvGroupName = view.findViewById(R.id.tvGroupName);
        // Both dialogs are built once per view with the fragment's context; the address rows and
        // the time result reuse them later.
        buildTypeDlg(getMyContext());
        buildConfirmDialog(getMyContext());
        return view;
    }

    @Override
    protected void initData() {
        // Nothing is filled in when setAttendData has not supplied a shift.
        if (attendShift != null) {
            // A shift without an id is treated as new and gets every default below.
            if (attendShift.getId() == null) {
                isHasEdit = true;
                // The member row stays disabled until refresh handles the matching contact-info
                // message and re-enables it.
                ll_member_container.setEnabled(false);
                // For a new shift, loadData selects the host's current book as a whole and
                // rebroadcasts it.
                runLoadThread(Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO_NO_SHIFT_ID, null);
                // The default "09:00-17:00" is stored as the range and split into begin "09:00"
                // and end "17:00".
                attendShift.setTimeRange(mTime);
                String[] arrayTime = mTime.split("-");
                if (arrayTime != null && arrayTime.length == 2) {
                    attendShift.setBegin(arrayTime[0]);
                    attendShift.setEnd(arrayTime[1]);
                }
                // The boolean is concatenated with "", so the flag is stored as the text "true" or
                // "false".
                attendShift.setIsSpanDay(tb_over_day_is_open.isChecked() + "");
                ArrayList<String> weekdays = new ArrayList<>();
                // i runs from 1 to 5, adding weekdays "1".."5" and setting slots 0..4 to 1..5.
                // That is Monday to Friday, which calculateRepeatDay shows as "工作日".
                for (int i = 1; i < 6; i++) {
                    weekdays.add(i + "");
                    checkedRepeatValue[i - 1] = i;
                }
                // updateView only reads checkedRepeatValue, which is already filled, so the list
                // set just after it does not affect the label.
                updateView();
                attendShift.setWeekDayList(weekdays);
                attendShift.setIsOpenAddr(tb_address_is_set.isChecked() + "");
                attendShift.setAddrList(new ArrayList<>());
                attendShift.setIsOpenWifi(tb_wifi_is_set.isChecked() + "");
                attendShift.setWifiList(new ArrayList<>());
                /** 给默认值*/
                attendShift.setExtendDayList(new ArrayList<>());
            } else {
                // Same gating as for a new shift; refresh re-enables the row once the shift's
                // saved people have been loaded.
                ll_member_container.setEnabled(false);
                runLoadThread(Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO, null);
                mTime = attendShift.getTimeRange();
                // Only the exact text "True" turns the toggle on. setChecked fires
                // onCheckedChanged, which also sets isHasEdit and writes the flag back.
                if (attendShift.getIsSpanDay().equals("True")) {
                    tb_over_day_is_open.setChecked(true);
                }
                updateView();//刷新数据
                // Checking the toggle fires onCheckedChanged, which makes the address container
                // visible.
                if (attendShift.getIsOpenAddr().equals("True")) {//打卡地点
                    tb_address_is_set.setChecked(true);
                    if (attendShift.getAddrList() != null) {
                        for (int i = 0; i < attendShift.getAddrList().size(); i++) {
                            AttendShift.AttendAddr attendAddr = attendShift.getAddrList().get(i);
                            // The array order {address, longitude, latitude, range} is the order
                            // buildAddressItem and the edit dialog read by index.
                            String[] addressDetail = new String[]{attendAddr.getAddr(), attendAddr.getLon(), attendAddr.getLat(), attendAddr.getRange()};
                            addressInfoList.add(addressDetail);
                        }
                        // buildAddressItem also clears the shift's address list and rebuilds it
                        // from these arrays, so both stay in the same order.
                        buildAddressItem(addressInfoList, ll_address_list_container);
                    }
                }
                if (attendShift.getIsOpenWifi().equals("True")) {//可生效WiFi
                    tb_wifi_is_set.setChecked(true);
                    if (attendShift.getWifiList() != null) {
                        // Names are joined with "、" and the trailing one is cut off; for example
                        // "A、B、" becomes "A、B".
                        String str = "";
                        for (int i = 0; i < attendShift.getWifiList().size(); i++) {
                            AttendShift.AttendWifi attendWifi = attendShift.getWifiList().get(i);
                            bindWifis.add(attendWifi.getName());
                            str += attendWifi.getName() + "、";
                        }
                        if (str.endsWith("、")) {
                            str = str.substring(0, str.length() - 1);
                        }
                        tv_wifi_info.setText(str);
                    }
                }
            }
            // Runs for both new and existing shifts, so the time row always shows mTime once a
            // shift is set.
            tv_time.setText(mTime);
        }
    }

    /**
     * Sends the refresh-UI message; refresh then sets the repeat label from checkedRepeatValue.
     */
    public void updateView() {
        runLoadThread(Constants.MESSAGE_ID_REFRESH_UI, null);
    }

    /**
     * Must run before initData. It stores the page position and seeds checkedRepeatValue from the
     * shift's weekday list.
     */
    public void setAttendData(AttendShift attendShift, int i) {
        this.attendShift = attendShift;
        framgmentIndex = i;
        setRepeat(attendShift.getWeekDayList());
    }

    public void setisCanDel(boolean isCanDel) {
        this.isCanDel = isCanDel;
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        boolean isHasCheckRepeatDay ;
        boolean isShowTipAdd ;
        String setedBookId ;
        String setedGroupId ;
        String setedContactId ;
        Msg msg = new Msg();
        switch (messageId) {
            // Data is true when no slot is checked. refresh only tests that data is non-null, and
            // a boxed boolean always is, so the label is rewritten either way.
            case Constants.MESSAGE_ID_REFRESH_UI:
                isHasCheckRepeatDay = false;
                isShowTipAdd = false;
                for (int i : checkedRepeatValue) {
                    if (i != -1) {
                        isHasCheckRepeatDay = true;
                        break;
                    }
                }
                if (!isHasCheckRepeatDay) {
                    isShowTipAdd = true;
                }
                msg.setData(isShowTipAdd);
                break;
            case Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO:
                // Skipped when a selection is already held, so picks made earlier keep their place
                // over the shift's saved ids.
                if (mSelectSendMapData.size() <= 0) {
                    setedBookId = "";
                    int i;
                    // The loop keeps only the last book id: ["a","b"] gives "b", and an empty list
                    // gives "".
                    for (i = 0; i < attendShift.getPeopleList().getMobileBookId().size(); i++) {
                        setedBookId = attendShift.getPeopleList().getMobileBookId().get(i);
                    }
                    setedGroupId = "";
                    // Joins with commas and no trailing comma: ["g1","g2"] gives "g1,g2".
                    for (i = 0; i < attendShift.getPeopleList().getGroupId().size(); i++) {
                        if (i == attendShift.getPeopleList().getGroupId().size() - 1) {
                            setedGroupId += attendShift.getPeopleList().getGroupId().get(i);
                        } else {
                            setedGroupId += attendShift.getPeopleList().getGroupId().get(i) + ",";
                        }
                    }

                    setedContactId = "";
                    // Same joining as for groups; for example ["c1"] gives "c1".
                    for (i = 0; i < attendShift.getPeopleList().getContactId().size(); i++) {
                        if (i == attendShift.getPeopleList().getContactId().size() - 1) {
                            setedContactId += attendShift.getPeopleList().getContactId().get(i);
                        } else {
                            setedContactId += attendShift.getPeopleList().getContactId().get(i) + ",";
                        }
                    }
                    setBookSelectData(setedBookId, setedGroupId, setedContactId);
                }
                // Runs even when the map was already filled, so the receiver rebuilds the ids and
                // the label from this page's map.
                reSendBrocast();
                break;
            case Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO_NO_SHIFT_ID:
                if (mSelectSendMapData.size() <= 0) {
                    // A new shift defaults to the whole current book, which gives state 2 in
                    // setBookSelectData.
                    Book book = ((WorkAttendSetActivity) getActivity()).getCurrentBook();
                    setedBookId = book.getId();
                    setBookSelectData(setedBookId, "", "");
                }
                reSendBrocast();
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 赋值
     *
     * @param setedBookId    团队ID
     * @param setedGroupId   分组ID
     * @param setedContactId 联系人ID
     */
    private void setBookSelectData(String setedBookId, String setedGroupId, String setedContactId) {
        // Replaces the whole selection. With all three ids empty the map is left empty and nothing
        // is selected.
        int state;
        mSelectSendMapData.clear();
        if (TextUtils.isEmpty(setedBookId) && TextUtils.isEmpty(setedGroupId) && TextUtils.isEmpty(setedContactId)) {
            return;
        }
        // Any non-empty book id means the whole book (state 2); otherwise the selection is groups
        // and contacts (state 1).
        if (!TextUtils.isEmpty(setedBookId)) {
            state = 2;//表示书簿
        } else {
            state = 1;//表示分组
        }
        Map<String, Object> map;
        // The map key and name come from the host's current book, not from setedBookId.
        Book book = ((WorkAttendSetActivity) getActivity()).getCurrentBook();
        map = new HashMap<String, Object>();
        map.put("id", book.getId());
        map.put("name", book.getName());
        map.put("data", getGroupLisByID(book.getId(), state, setedGroupId, setedContactId));
        map.put("state", state);
        mSelectSendMapData.put(book.getId(), map);
    }

    /**
     * 获取分组
     *
     * @param bookId    团队ID
     * @param bookState 状态   2.表示书簿团队 1.书簿中的分组
     * @return
     */
    private Map<String, Object> getGroupLisByID(String bookId, int bookState, String setedGroupId, String setedContactId) {
        // Builds the group level of the selection map. With state 2 every group of the book is
        // added as fully selected. Otherwise only the groups in setedGroupId are added as fully
        // selected, and the groups of the chosen contacts are added as partial.
        Context context = getMyContext();
        Map<String, Object> map;
        Map<String, Object> mapItem = new HashMap<>();
        List<Group> depList;
        // For a whole book, every group comes from the book itself and setedGroupId is not used.
        if (bookState == 2) {
            depList = GroupManager.getInstance(context).getGroup(bookId);
        } else {
            depList = GroupManager.getInstance(context).getGroupIdByGroupIds(bookId, setedGroupId);
        }
        for (Group group : depList) {
            map = new HashMap<>();
            map.put("id", group.getId());
            map.put("data", getMemberListByID(group.getId(), bookId, ""));
            map.put("name", group.getName());
            map.put("tag", group.getXgPushTag());
            // State 2 marks a group whose members were all loaded; the receiver collects such
            // groups by id.
            map.put("state", 2);
            mapItem.put(group.getId(), map);
        }

        // Contacts are grouped under their own groups as partial entries with state 1.
        if (!TextUtils.isEmpty(setedContactId)) {
            List<Member> tempMembers = MemberManager.getInstance(context).getMemberInfoByIds(bookId, setedContactId);
            String filerGroupId = "";
            String tag = "";
            for (int i = 0; i < tempMembers.size(); i++) {
                String curGroupId = tempMembers.get(i).getGroupId();
                // Only consecutive repeats are skipped. Members in groups A, A, B give "A,B",
                // while A, B, A give "A,B,A".
                if (!tag.equals(curGroupId)) {
                    filerGroupId += curGroupId + ",";
                    tag = curGroupId;
                }
            }
            if (!TextUtils.isEmpty(filerGroupId)) {
                filerGroupId = filerGroupId.substring(0, filerGroupId.length() - 1);
            }
            List<Group> filerDepList = GroupManager.getInstance(context).getGroupIdByGroupIds(bookId, filerGroupId);
            for (Group group : filerDepList) {
                String filerMemberId = "";
                for (int i = 0; i < tempMembers.size(); i++) {
                    // Collects the relation ids of the contacts in this group; for example m1 and
                    // m3 in group A give "m1,m3".
                    if (tempMembers.get(i).getGroupId().equals(group.getId())) {
                        filerMemberId += tempMembers.get(i).getRelationId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(filerMemberId)) {
                    filerMemberId = filerMemberId.substring(0, filerMemberId.length() - 1);
                }
                map = new HashMap<>();
                map.put("id", group.getId());
                map.put("data", getMemberListByID(group.getId(), bookId, filerMemberId));
                map.put("name", group.getName());
                map.put("tag", group.getXgPushTag());
                map.put("state", 1);
                // put replaces any full entry made above for the same group id, so such a group
                // ends up partial.
                mapItem.put(group.getId(), map);
            }
            return mapItem;
        }
        return mapItem;
    }

    /**
     * 获取联系人
     *
     * @return
     */
    private Map<String, Object> getMemberListByID(String groupId, String bookId, String setedContactId) {
        // With no ids, every member of the group is loaded; otherwise only the listed ids in the
        // book. Entries are keyed by relation id, so duplicates collapse into one.
        Context context = getMyContext();
        Map<String, Object> map;
        Map<String, Object> mapItem = new HashMap<>();
        List<Member> tempMembers;
        if (TextUtils.isEmpty(setedContactId)) {
            tempMembers = MemberManager.getInstance(context).getMemberList(groupId, bookId);
        } else {
            tempMembers = MemberManager.getInstance(context).getMemberInfoByIds(bookId, setedContactId);
        }
        for (int i = 0; i < tempMembers.size(); i++) {
            Member mem = tempMembers.get(i);
            map = new HashMap<>();
            map.put("id", mem.getRelationId());
            map.put("name", mem.getName());
            mapItem.put(mem.getRelationId(), map);
        }
        return mapItem;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        // The Msg built by loadData for the same message id.
        Msg msg = (Msg) params;
        switch (messageId) {
            case Constants.MESSAGE_ID_REFRESH_UI:
                // A boxed Boolean is never null here, so the label is always recomputed.
                if (msg.getData() != null) {
                    tv_repeat_value.setText(calculateRepeatDay(checkedRepeatValue));
                }
                break;
            case Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO:
                // Reached once the saved people have been loaded into the selection map, so the
                // selector can now be opened.
                ll_member_container.setEnabled(true);
                break;
            case Constants.MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO_NO_SHIFT_ID:
                ll_member_container.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies this page's selection into the static map the selector reads. A later
            // non-resend broadcast with this position makes the receiver copy the static map back.
            case R.id.ll_member_container:
                {if (getActivity() == null||( !(getActivity() instanceof WorkAttendSetActivity))) {
                    return;
                }
                Book book = ((WorkAttendSetActivity) getActivity()).getCurrentBook();
                if (book == null) {
                    return;
                }
                isHasEdit = true;
                // The static map is shared by every page, so its contents are replaced rather than
                // added to.
                if (MulSelectBookActivity.selectSendMapData == null) {
                    MulSelectBookActivity.selectSendMapData = new HashMap<>();
                } else {
                    MulSelectBookActivity.selectSendMapData.clear();
                }
                MulSelectBookActivity.selectSendMapData.putAll(mSelectSendMapData);
                Intent intent = new Intent(getMyContext(), MulSelectBookActivity.class);
                // The position lets the receiver match the answer to this page.
                intent.putExtra("position", framgmentIndex);
                startActivity(intent);
            }
            break;
            case R.id.ll_time_container: {
                int leftHour = 0;
                int leftMinute = 0;
                int rightHour = 0;
                int rightMinute = 0;
                // With no time set, both pickers start at the current hour and minute.
                if (StringUtil.isStringEmpty(mTime)) {
                    Calendar calOverTime = Calendar.getInstance();
                    leftHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                    leftMinute = calOverTime.get(Calendar.MINUTE);
                    rightHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                    rightMinute = calOverTime.get(Calendar.MINUTE);
                } else {
                    // For example "09:00-17:00" gives 9, 0 and 17, 0. A half not in "H:m" form
                    // leaves its pair at 0, and a non-numeric part makes parseInt throw
                    // NumberFormatException.
                    String[] arrayTime = mTime.split("-");
                    if (arrayTime != null && arrayTime.length == 2) {
                        String[] leftTime = arrayTime[0].split(":");
                        String[] rightTime = arrayTime[1].split(":");
                        if (leftTime != null && leftTime.length == 2) {
                            leftHour = Integer.parseInt(leftTime[0]);
                            leftMinute = Integer.parseInt(leftTime[1]);
                        }
                        if (rightTime != null && rightTime.length == 2) {
                            rightHour = Integer.parseInt(rightTime[0]);
                            rightMinute = Integer.parseInt(rightTime[1]);
                        }
                    }
                }
                // Marks this page as waiting, so its onActivityResult acts on the picker's answer.
                mIsModifyByActivityForResult = true;
                startDoubleTimeSetting(Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY, leftHour, leftMinute, rightHour, rightMinute);
                }
            break;
            case R.id.ll_repeat: {
                // The repeat screen gets the checked slots, the time range and the extra dates as
                // a JSON array string.
                Intent intent = new Intent(getMyContext(), DayRepeatNewActivity.class);
                intent.putExtra("request_code", Constants.REQUEST_CODE_REPEAT_DAY_SETTING);
                if (checkedRepeatValue != null) {
                    intent.putExtra("checked_value_array", checkedRepeatValue);
                }
                intent.putExtra("rangTime", mTime);
                JSONArray extendJSONArray = new JSONArray();
                // Each extra date becomes an object {date, begin, end, isWork}; one that fails to
                // encode is left out of the array.
                for (int i = 0; i < attendShift.getExtendDayList().size(); i++) {
                    JSONObject extendJSONObj = new JSONObject();
                    try {
                        extendJSONObj.put("date", attendShift.getExtendDayList().get(i).getDate());
                        extendJSONObj.put("begin", attendShift.getExtendDayList().get(i).getBegin());
                        extendJSONObj.put("end", attendShift.getExtendDayList().get(i).getEnd());
                        extendJSONObj.put("isWork", attendShift.getExtendDayList().get(i).getIsWork());
                        extendJSONArray.put(extendJSONObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("extend_day_array", extendJSONArray.toString());
                mIsModifyByActivityForResult = true;
                // Started from the host, so the result reaches the host's onActivityResult first.
                getActivity().startActivityForResult(intent,Constants.REQUEST_CODE_REPEAT_DAY_SETTING);
                break;
            }
            // Adds a new address. Empty initial values and an index of -1 make the result append
            // to the list.
            case R.id.tv_add_address: {
                Intent intent = new Intent(getMyContext(), MapAddressSettingActivity.class);
                // Request code 2011 is shared with the edit action in the address dialog;
                // mClickAddressItemIndex tells the two apart.
                intent.putExtra("request_code", 2011);
                intent.putExtra("address_title", "打卡地点");
                intent.putExtra("initial_address", "");
                intent.putExtra("initial_longtiude", "");
                intent.putExtra("initial_latiude", "");
                intent.putExtra("initial_range", "");
                mClickAddressItemIndex = -1;
                mIsModifyByActivityForResult = true;
                getActivity().startActivityForResult(intent, 2011);
                break;
            }
            // Passes the current names so the chooser opens with them selected.
            case R.id.ll_wifi_info: {
                Intent intent = new Intent(getMyContext(), WifiChooseActivity.class);
                intent.putExtra("request_code", Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING);
                if (bindWifis != null) {
                    intent.putStringArrayListExtra("initial_address", bindWifis);
                }
                mIsModifyByActivityForResult = true;
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING);
                break;
            }
            // Only a WorkAttendSetActivity host can remove the shift, and it is given this page.
            case R.id.btn_delete_shift:
                if (getActivity() == null || !(getActivity() instanceof WorkAttendSetActivity)) {
                    return;
                }
                isHasEdit = true;
                ((WorkAttendSetActivity) getActivity()).deleteShift(this);
                break;
            default:
                break;
        }
    }

    /**
     * 描述：弹出双时间日期选择器
     *
     * @param request_code 返回的识别码
     * @param leftHour     默认左小时
     * @param leftMinute   默认左分钟
     * @param rightHour    默认右小时
     * @param rightMinute  默认后分钟
     */
    private void startDoubleTimeSetting(int request_code, int leftHour, int leftMinute, int rightHour, int rightMinute) {
        // Sends the two titles, the flag is_not_check_effective set to true, and the starting hour
        // and minute for each side. The host's startActivityForResult delivers the result.
        Intent intent = new Intent(getMyContext(), DoubleTimePickerActivity.class);
        intent.putExtra("initial_title", new String[]{"上班", "下班"});
        intent.putExtra("is_not_check_effective", true);
        intent.putExtra("request_code", request_code);
        intent.putExtra("initial_hour_left", leftHour);
        intent.putExtra("initial_minute_left", leftMinute);
        intent.putExtra("initial_hour_right", rightHour);
        intent.putExtra("initial_minute_right", rightMinute);
        getActivity().startActivityForResult(intent, request_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String weekday;
        // Consumes the pending flag whatever the result, so one result is handled at most once per
        // launch.
        if (mIsModifyByActivityForResult) {
            mIsModifyByActivityForResult = false;
            // A cancelled or failed result only clears the flag and changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                isHasEdit = true;
                switch (requestCode) {
                    case Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY:
                        if (data != null) {
                            isHasEdit = true;
                            // Expects "HH:mm-HH:mm"; the range and its begin and end are all
                            // updated together.
                            mTime = data.getStringExtra("select_double_time");
                            tv_time.setText(mTime);
                            attendShift.setTimeRange(mTime);
                            String[] arrayTime = mTime.split("-");
                            if (arrayTime != null && arrayTime.length == 2) {
                                attendShift.setBegin(arrayTime[0]);
                                attendShift.setEnd(arrayTime[1]);
                            }
                            // For example "22:00-06:00" with span-day off shows the tip, and
                            // dismissing it turns span-day on.
                            if (compareDoubleTime(mTime)) {
                                if (!tb_over_day_is_open.isChecked()) {
                                    tipsDialog.show();
                                }
                            }
                        }
                        break;
                    case Constants.REQUEST_CODE_REPEAT_DAY_SETTING:
                        if (data != null) {
                            isHasEdit = true;
                            weekday = data.getStringExtra("select_week_day");
                            // The returned array replaces the old one completely, so days no
                            // longer checked come back as -1.
                            checkedRepeatValue = data.getIntArrayExtra("checked_value_array");
                            String extendDayJSONStr = data.getStringExtra("extend_day_array");
                            tv_repeat_value.setText(weekday);
                            attendShift.setDayString(weekday);
                            if (attendShift.getWeekDayList() == null) {
                                attendShift.setWeekDayList(new ArrayList<String>());
                            }
                            attendShift.getWeekDayList().clear();
                            int i;
                            // Copies checked slots into the weekday list, turning Sunday's 7 into
                            // 0 both in the array and in the list. For example [1,-1,-1,-1,-1,6,7]
                            // gives "1","6","0".
                            for (i = 0; i < checkedRepeatValue.length; i++) {
                                if (checkedRepeatValue[i] > 0) {
                                    if (checkedRepeatValue[i] == 7) {
                                        checkedRepeatValue[i] = 0;
                                    }
                                    attendShift.getWeekDayList().add(checkedRepeatValue[i] + "");
                                }
                            }
                            // Extra dates are replaced completely. If parsing fails part-way, the
                            // dates read before the failure are kept.
                            attendShift.getExtendDayList().clear();
                            try {
                                JSONArray extendDayJSONArray = new JSONArray(extendDayJSONStr);
                                for (i = 0; i < extendDayJSONArray.length(); i++) {
                                    JSONObject extendDayJSONObj = extendDayJSONArray.getJSONObject(i);
                                    AttendShift.ExtendDay extendDay = attendShift.new ExtendDay();
                                    extendDay.setDate(extendDayJSONObj.getString("date"));
                                    extendDay.setBegin(extendDayJSONObj.getString("begin"));
                                    extendDay.setEnd(extendDayJSONObj.getString("end"));
                                    extendDay.setIsWork(extendDayJSONObj.getString("isWork"));
                                    attendShift.getExtendDayList().add(extendDay);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // The address screen's result; it is appended when the index is -1, otherwise
                    // it replaces the entry being edited.
                    case 2011:
                        if (data != null) {
                            isHasEdit = true;
                            String[] addressInfo = data.getStringArrayExtra("set_detail_address");
                            if (addressInfo != null) {
                                if (mClickAddressItemIndex == -1) {
                                    addressInfoList.add(addressInfo);
                                    // Rebuilding redraws the rows and rewrites the shift's address
                                    // list from addressInfoList.
                                    buildAddressItem(addressInfoList, ll_address_list_container);
                                } else {
                                    addressInfoList.set(mClickAddressItemIndex, addressInfo);
                                    buildAddressItem(addressInfoList, ll_address_list_container);
                                }
                            }
                        }
                        break;
                    case Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING:
                        isHasEdit = true;
                        // A missing list is treated as an empty selection, which clears the
                        // shift's Wi-Fi list and the label.
                        bindWifis = data.getStringArrayListExtra("set_detail_address");
                        if (bindWifis == null) {
                            bindWifis = new ArrayList<>();
                        }
                        attendShift.getWifiList().clear();
                        if (bindWifis.size() > 0) {
                            String str = "";
                            for (String item : bindWifis) {
                                str += item + "、";
                                // Each name becomes an entry with an empty IP.
                                AttendShift.AttendWifi attendWifi = attendShift.new AttendWifi();
                                attendWifi.setIp("");
                                attendWifi.setName(item);
                                attendShift.getWifiList().add(attendWifi);
                            }
                            if (str.endsWith("、")) {
                                str = str.substring(0, str.length() - 1);
                            }
                            tv_wifi_info.setText(str);
                        } else {
                            tv_wifi_info.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取重复日期
     *
     * @param checkedRepeatValue
     * @return
     */
    private String calculateRepeatDay(int[] checkedRepeatValue) {
        // Turns the seven slots into a label. Monday to Friday only gives "工作日", Saturday and
        // Sunday only give "双休日", and all seven give "每天". Any other mix is comma-joined, so slots
        // 0 and 2 give "周一,周三", and no checked day gives "".
        String result;
        if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1 && checkedRepeatValue[2] != -1 &&
                checkedRepeatValue[3] != -1 && checkedRepeatValue[4] != -1 && checkedRepeatValue[5] == -1
                && checkedRepeatValue[6] == -1) {
            result = "工作日";
        } else if (checkedRepeatValue[0] == -1 && checkedRepeatValue[1] == -1 && checkedRepeatValue[2] == -1 &&
                checkedRepeatValue[3] == -1 && checkedRepeatValue[4] == -1 && checkedRepeatValue[5] != -1
                && checkedRepeatValue[6] != -1) {
            result = "双休日";
        } else if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1 && checkedRepeatValue[2] != -1 &&
                checkedRepeatValue[3] != -1 && checkedRepeatValue[4] != -1 && checkedRepeatValue[5] != -1
                && checkedRepeatValue[6] != -1) {
            result = "每天";
        } else {
            result = (checkedRepeatValue[0] != -1 ? "周一," : "") +
                    (checkedRepeatValue[1] != -1 ? "周二," : "") +
                    (checkedRepeatValue[2] != -1 ? "周三," : "") +
                    (checkedRepeatValue[3] != -1 ? "周四," : "") +
                    (checkedRepeatValue[4] != -1 ? "周五," : "") +
                    (checkedRepeatValue[5] != -1 ? "周六," : "") +
                    (checkedRepeatValue[6] != -1 ? "周日" : "");
        }
        // Needed because every day but Sunday adds a trailing comma.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Turns checked slots into day numbers with Sunday as 0. For example Monday and Sunday checked
     * give "1,0". An array that is not seven long gives "".
     */
    public String getRepeatDay() {
        String repeatDay = "";
        if (checkedRepeatValue != null && checkedRepeatValue.length == 7) {
            for (int i = 0; i < checkedRepeatValue.length; i++) {
                if (checkedRepeatValue[i] != -1) {
                    if (i == 6) {
                        repeatDay = repeatDay + (0) + ",";
                    } else {
                        repeatDay = repeatDay + (i + 1) + ",";
                    }
                }
            }
        }
        if (!repeatDay.equals("") && repeatDay.endsWith(",")) {
            repeatDay = repeatDay.substring(0, repeatDay.length() - 1);
        }
        return repeatDay;
    }
    
    /**
     * Maps "1".."6" to slots 0..5 with the same value and "0" to slot 6 with the value 7. Any
     * other text is ignored. Slots are only ever set, never reset to -1.
     */
    public void setRepeat(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String item : list) {
                if (item.equals("1")) {
                    checkedRepeatValue[0] = 1;
                }else if (item.equals("2")) {
                    checkedRepeatValue[1] = 2;
                }else if (item.equals("3")) {
                    checkedRepeatValue[2] = 3;
                }else if (item.equals("4")) {
                    checkedRepeatValue[3] = 4;
                }else if (item.equals("5")) {
                    checkedRepeatValue[4] = 5;
                }else if (item.equals("6")) {
                    checkedRepeatValue[5] = 6;
                }else if (item.equals("0")) {
                    checkedRepeatValue[6] = 7;
                }
            }
        }
    }

    /**
     * True after any edit, any toggle change, any OK result, or for a new shift.
     */
    public boolean isHasEditOperator() {
        return isHasEdit;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggles fire this even when initData sets them from saved data, so that also counts
        // as an edit.
        isHasEdit = true;
        switch (buttonView.getId()) {
            case R.id.tb_address_is_set:
                if (!isChecked) {
                    ll_address_container.setVisibility(View.GONE);
                } else {
                    ll_address_container.setVisibility(View.VISIBLE);
                }
                attendShift.setIsOpenAddr(isChecked + "");
                break;
            // Turning span-day off with an end not later than the start, for example
            // "22:00-06:00", resets the range to "09:00-17:00".
            case R.id.tb_over_day_is_open:
                if (!isChecked) {
                    if (compareDoubleTime(mTime)) {
                        mTime = "09:00-17:00";
                        tv_time.setText(mTime);
                        attendShift.setTimeRange(mTime);
                        String[] arrayTime = mTime.split("-");
                        attendShift.setBegin(arrayTime[0]);
                        attendShift.setEnd(arrayTime[1]);
                    }
                }
                // Written as "true" or "false" through string concatenation.
                attendShift.setIsSpanDay(isChecked + "");
                break;
            case R.id.tb_wifi_is_set:
                if (!isChecked) {
                    ll_wifi_container.setVisibility(View.GONE);
                } else {
                    ll_wifi_container.setVisibility(View.VISIBLE);
                }
                attendShift.setIsOpenWifi(isChecked + "");
                break;
            default:
                break;
        }
    }

    /**
     * 描述：创建打卡地址条目
     *
     * @param listTemp  地址信息集合
     * @param container 布局容器
     */
    private void buildAddressItem(List<String[]> listTemp, LinearLayout container) {
        // Redraws the address rows and rebuilds the shift's address list from the same arrays.
        // Each array needs at least four entries, and the shift's address list must not be null.
        int count = listTemp.size();
        container.removeAllViews();
        Context context = getMyContext();
        int textColor = Color.parseColor("#898989");
        int dividerColor = getResources().getColor(R.color.skin_bg_color_10_white);
        int padding1 = DensityUtil.dip2px(context, 10);
        int padding2 = DensityUtil.dip2px(context, 15);
        // Cleared first so the shift's list ends up in the same order as listTemp.
        attendShift.getAddrList().clear();
        for (int i = 0; i < count; i++) {
            String[] item = listTemp.get(i);
            //指定线性布局,用于存储 文本信息以及底部view
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置控件
            TextView tvAddress = new TextView(context);
            tvAddress.setText(item[0]);
            tvAddress.setSingleLine(true);
            tvAddress.setTextColor(textColor);
            tvAddress.setTextSize(16);
            tvAddress.setEllipsize(TextUtils.TruncateAt.END);// 设置省略符号出现在结尾
            tvAddress.setPadding(padding2, padding1, padding2, padding1);
            //添加到容器
            LinearLayout.LayoutParams lpAddress = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpAddress.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(tvAddress, lpAddress);
            //细分割线
            View dividerView = new View(context);
            dividerView.setBackgroundColor(dividerColor);
            LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 0.5f));
            lpDivider.leftMargin = DensityUtil.dip2px(context, 15);
            layout.addView(dividerView, lpDivider);
            // The row's index is its tag; the dialog reads it back to edit or delete the matching
            // addressInfoList entry.
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        dlgAddressType.setData(v.getTag());
                        dlgAddressType.show();
                    }
                }
            });
            // 将线性布局添加到容器
            container.addView(layout, lpLayout);
            // Copies {address, longitude, latitude, range} from the array into the shift.
            AttendShift.AttendAddr attendAddr = attendShift.new AttendAddr();
            attendAddr.setAddr(item[0]);
            attendAddr.setLon(item[1]);
            attendAddr.setLat(item[2]);
            attendAddr.setRange(item[3]);
            attendShift.getAddrList().add(attendAddr);
            }
    }

    /**
     * 描述：构造弹窗选择类容
     *
     * @param context 运行时上下文
     */
    private void buildTypeDlg(Context context) {
        // Item 0 is edit and item 1 is delete; onItemClick switches on these positions.
        List<ListViewDialog.ListDataEntity> dataList = new ArrayList<ListViewDialog.ListDataEntity>();
        ListViewDialog.ListDataEntity item = new ListViewDialog.ListDataEntity();
        item.text = "编辑";
        dataList.add(item);
        item = new ListViewDialog.ListDataEntity();
        item.text = "删除";
        dataList.add(item);
        dlgAddressType = new ListViewDialog(context, R.style.MyDialogStyle, "",
                dataList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                switch (position) {
                    case 0:
                        if (dlgAddressType.getData() != null && dlgAddressType.getData() instanceof Integer) {
                            // Keeps the index so the address screen's result replaces this entry
                            // rather than adding a new one.
                            mClickAddressItemIndex = (Integer) dlgAddressType.getData();
                            String[] address = addressInfoList.get(mClickAddressItemIndex);
                            Intent intent = new Intent(getMyContext(), MapAddressSettingActivity.class);
                            intent.putExtra("request_code", 2011);
                            intent.putExtra("address_title", "打卡地点");
                            intent.putExtra("initial_address", address[0]);
                            intent.putExtra("initial_longtiude", address[1]);
                            intent.putExtra("initial_latiude", address[2]);
                            intent.putExtra("initial_range", address[3]);
                            mIsModifyByActivityForResult = true;
                            getActivity().startActivityForResult(intent, 2011);
                        }
                        break;
                    case 1:
                        if (dlgAddressType.getData() != null && dlgAddressType.getData() instanceof Integer) {
                            isHasEdit = true;
                            int index = (Integer) dlgAddressType.getData();
                            // After a removal the rows are rebuilt so every row's tag matches its
                            // new index.
                            addressInfoList.remove(index);
                            buildAddressItem(addressInfoList, ll_address_list_container);
                        }
                        break;
                    default:
                        break;
                }
            }
        }) {
            @Override
            protected void setLocation(Context context, WindowManager.LayoutParams lP) {
                super.setLocation(context, lP);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                lP.dimAmount = 0.5f;
                lP.width = (int) (220 * dm.density);
            }
        };
        dlgAddressType.setTextSize(18);
        dlgAddressType.setContentItemCenter(true);
        dlgAddressType.setCancelable(true);
        dlgAddressType.setCanceledOnTouchOutside(true);
    }

    /**
     * 描述：通用提示对话框。
     */
    private void buildConfirmDialog(Context context) {
        // Both buttons just dismiss; the dismiss listener does the actual work.
        tipsDialog = new TextButtonDialog(context, R.style.progress_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm_cancel:
                        tipsDialog.dismiss();
                        break;
                    case R.id.btn_confirm_ok:
                        tipsDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // Any dismissal, including back or an outside touch, checks span-day. That fires
        // onCheckedChanged, which stores "true" on the shift.
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tb_over_day_is_open.setChecked(true);
            }
        });
        tipsDialog.isSingleButton(true);
        tipsDialog.setDialogContent("下班时间早于上班时间，系统将为您开始跨天功能。");
    }

    /**
     * 描述：判断下班时间是否不晚于上班时间
     *
     * @param time
     * @return
     */
    private boolean compareDoubleTime(String time) {
        // True when the end is not later than the start: "22:00-06:00" and "09:00-09:00" give
        // true, while "09:00-17:00" gives false. An empty string gives false, and a half that is
        // not in "H:m" form counts as 0:00.
        boolean isResult = false;
        if (!TextUtils.isEmpty(time)) {
            int leftHour = 0;
            int leftMinute = 0;
            int rightHour = 0;
            int rightMinute = 0;
            String[] arrayTime = time.split("-");
            if (arrayTime != null && arrayTime.length == 2) {
                String[] leftTime = arrayTime[0].split(":");
                String[] rightTime = arrayTime[1].split(":");
                if (leftTime != null && leftTime.length == 2) {
                    leftHour = Integer.parseInt(leftTime[0]);
                    leftMinute = Integer.parseInt(leftTime[1]);
                }
                if (rightTime != null && rightTime.length == 2) {
                    rightHour = Integer.parseInt(rightTime[0]);
                    rightMinute = Integer.parseInt(rightTime[1]);
                }
            }
            if (leftHour > rightHour || (leftHour == rightHour && leftMinute >= rightMinute)) {
                isResult = true;
            }
        }
        return isResult;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, as long as the fragment is still
        // attached.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Drops the shared selection so no later page reads this page's picks.
        if (MulSelectBookActivity.selectSendMapData != null) {
            MulSelectBookActivity.selectSendMapData = null;
        }
        super.onDestroy();
    }

    /**
     * Publishes this page's own map to the static map and broadcasts it with is_resend set. The
     * receiver of the matching page then keeps its map and rebuilds the ids and the label.
     */
    private void reSendBrocast() {
        Log.d("attend", "reSendBrocast--index:" + framgmentIndex);
        if (MulSelectBookActivity.selectSendMapData == null) {
            MulSelectBookActivity.selectSendMapData = new HashMap<String, Object>();
        } else {
            MulSelectBookActivity.selectSendMapData.clear();
        }
        MulSelectBookActivity.selectSendMapData.putAll(mSelectSendMapData);
        Intent intent = new Intent("intent_filter_string_choice_book");
        // Every registered page receives the broadcast; only the one whose index equals this
        // position acts on it.
        intent.putExtra("position", framgmentIndex);
        intent.putExtra("is_resend", true);
        intent.putExtras(new Bundle());
        getMyContext().sendBroadcast(intent);
    }

    //添加当前人员
    public void setPeopleList() {
        // Copies the receiver's id strings into the shift's people lists. A whole-book selection
        // leaves the group and contact lists empty. Call it after a broadcast has filled bookId,
        // groupIds and contactIds.
        List<String> bookIdList = new ArrayList<String>();
        List<String> groupIdList = new ArrayList<String>();
        List<String> contactIdList = new ArrayList<String>();
        if (!TextUtils.isEmpty(bookId)) {
            bookIdList.add(bookId);
        } else {
            if (!TextUtils.isEmpty(groupIds)) {
                // split drops trailing empty strings, so "g1,g2," gives ["g1","g2"].
                String[] groupidStrS = groupIds.split(",");
                for (String string : groupidStrS) {
                    groupIdList.add(string);
                }
            }
            if (!TextUtils.isEmpty(contactIds)) {
                String[] contactidStrS = contactIds.split(",");
                for (String string : contactidStrS) {
                    contactIdList.add(string);
                }
            }
        }
        // Creates the people object with three empty lists when the shift has none, so the clear
        // calls below never see null.
        if (attendShift.getPeopleList() == null) {
            AttendShift.AttendPeople attendPeople = attendShift.new AttendPeople();
            attendShift.setPeopleList(attendPeople);
            attendShift.getPeopleList().setMobileBookId(new ArrayList<String>());
            attendShift.getPeopleList().setGroupId(new ArrayList<String>());
            attendShift.getPeopleList().setContactId(new ArrayList<String>());
        }
        // Each list is cleared and refilled rather than replaced.
        attendShift.getPeopleList().getMobileBookId().clear();
        attendShift.getPeopleList().getMobileBookId().addAll(bookIdList);
        attendShift.getPeopleList().getGroupId().clear();
        attendShift.getPeopleList().getGroupId().addAll(groupIdList);
        attendShift.getPeopleList().getContactId().clear();
        attendShift.getPeopleList().getContactId().addAll(contactIdList);
    }

    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // Answers every broadcast with this action; the position check below limits the work
            // to the page it is meant for.
            if (intent.getAction().equals("intent_filter_string_choice_book")) {
                int fromPosition = intent.getIntExtra("position", -1);
                // A broadcast without a position gives -1, which matches only a page whose index
                // was never set.
                if (fromPosition == framgmentIndex) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // Every id and name is reset so the new selection fully replaces the old
                        // one.
                        bookNamestr = "";
                        groupNamestr = "";
                        contactNamestr = "";
                        bookId = "";
                        groupIds = "";
                        groupTag = "";
                        contactIds = "";
                        // A page's own resend keeps its map; another page may have refilled the
                        // shared one meanwhile.
                        if (!intent.getBooleanExtra("is_resend", false)) {
                            mSelectSendMapData.clear();
                            if (MulSelectBookActivity.selectSendMapData != null) {
                                mSelectSendMapData.putAll(MulSelectBookActivity.selectSendMapData);
                            }
                        }
                        // A book with state 2 gives the label "全员" and its id. Groups with state 2
                        // count only when the book is partial, and members count only from groups
                        // that are not state 2. For example, book state 1 with group A at state 2
                        // and group B at state 1 holding m1 gives groupIds "A," and contactIds
                        // "m1,".
                        for (Object bookMap : mSelectSendMapData.values()) {
                            Map<String, Object> bookItem = (Map<String, Object>) bookMap;
                            int stateBook = (Integer) bookItem.get("state");
                            if (stateBook == 2) {
                                bookNamestr = "全员";
                                bookId = (String) bookItem.get("id");
                            }
                            Map<String, Object> groupMap = (Map<String, Object>) bookItem.get("data");
                            for (Object groupMapItem : groupMap.values()) {
                                Map<String, Object> groupItem = (Map<String, Object>) groupMapItem;
                                int stateGroup = (Integer) groupItem.get("state");
                                if (stateBook != 2 && stateGroup == 2) {
                                    groupIds = groupIds + groupItem.get("id") + ",";
                                    groupTag = groupTag + groupItem.get("tag") + ",";
                                    groupNamestr = groupNamestr + groupItem.get("name") + " ";
                                }
                                Map<String, Object> memMap = (Map<String, Object>) groupItem.get("data");
                                for (Object memMapItem : memMap.values()) {
                                    Map<String, Object> memItem = (Map<String, Object>) memMapItem;
                                    if (stateGroup != 2) {
                                        contactIds = contactIds + memItem.get("id") + ",";
                                        contactNamestr = contactNamestr + memItem.get("name") + " ";
                                    }
                                }
                            }
                        }
                        // The label is the book mark, then the group names, then the contact
                        // names, each name followed by a space.
                        tvGroupName.setText(bookNamestr + groupNamestr + contactNamestr);
                        Log.d("attend", "bookId---" + bookId + "---groupIds-->" + groupIds + "---contactIds--" + contactIds + "--groupTag--" + groupTag);
                    }
                }
            }
        }
    }
}
