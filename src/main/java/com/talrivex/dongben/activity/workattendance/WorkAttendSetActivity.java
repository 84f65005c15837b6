/*
 * Edits the attendance shifts of one book, one ViewPager tab per shift, and saves them all at
 * once. mShiftList and mFramentList are parallel lists whose last entry is always the "添加班次"
 * placeholder, so real shifts sit at indexes 0 to size-2. initData either loads existing shifts
 * (request 999) or creates a first shift with addShift. The finish button runs the save request,
 * which validates every shift before building the JSON. loadData returns a Msg for each request
 * id, and refresh casts its params back to Msg and updates the list and tabs for that id.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.PagerSlidingTabStrip;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.EditShiftDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.AttendShift;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.GsonTools;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkAttendSetActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Screen metrics kept so setTabsValue can turn dp and sp sizes into pixels.
     */
    private DisplayMetrics dm;

    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager = null;

    private TextView txt_title = null;

    private Book mCurrentBook = null;
    /**
     * Kept index-aligned with mShiftList: every insert or remove touches both lists at the same
     * position, because the adapter reads titles from one and fragments from the other.
     */
    private List<Fragment> mFramentList = new ArrayList<Fragment>();
    private List<AttendShift> mShiftList = new ArrayList<AttendShift>();
    private MyPagerAdapter mPagerAdapter = null;

    /**
     * Updated by the page listener and compared in onClickTab to tell a tap on the already
     * selected tab from a tap that switches tabs.
     */
    private int mCurrentPage = 0;

    private EditShiftDialog mEditShiftDialog = null;
    /**
     * Set by deleteShift so back() asks for confirmation even when no remaining fragment reports
     * an edit.
     */
    private boolean isDelShift = false;
    private TextButtonDialog cacelDialog = null;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_work_attend_set);
        dm = getResources().getDisplayMetrics();
        txt_title = (TextView)findViewById(R.id.nav_txt_title);
        TextView leftBtn = (TextView)findViewById(R.id.nav_img_back);
        leftBtn.setOnClickListener(this);

        TextView rightBtn = (TextView)findViewById(R.id.nav_img_finish);
        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        // 首先添加一个增加Tab
        AttendShift attendShift = new AttendShift();
        attendShift.setTitle("添加班次");
        mShiftList.add(attendShift);
        mFramentList.add(new AddShiftFragment());

        mViewPager = (ViewPager)findViewById(R.id.pager);
        mTabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mViewPager);
        setTabsValue();
        // Keeps up to three pages on each side alive, so shift fragments that are not visible can
        // still be read when saving.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    private void setTabsValue()
    {
        mTabs.setShouldExpand(true);
        mTabs.setDividerColor(0);
        // Example: at density 2.0 the 1dp underline becomes 2px and the 2dp indicator becomes 4px;
        // the int cast drops any fraction.
        mTabs.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        mTabs.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        mTabs.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        mTabs.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
        mTabs.setIndicatorColor(getResources().getColor(R.color.common_green_color));
        mTabs.setSelectedTextColor(getResources().getColor(R.color.common_green_color));

        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int pos)
            {
                mCurrentPage = pos;
            }
        });

        mTabs.setOnStripListener(new PagerSlidingTabStrip.IPagerTabStripListener() {

            @Override
            public boolean onClickTab(int pos)
            {
                // Returning true stops the strip from handling the tap itself; only a tap on the
                // current page that is a real shift is taken.
                boolean isSouldIntercept = false;
                // The size-1 bound leaves out the placeholder tab, so tapping "添加班次" while it is
                // selected never opens the rename dialog.
                if (pos == mCurrentPage && pos < mShiftList.size() - 1)
                {
                    // 如果是点击当前页,则进行编辑
                    if (mEditShiftDialog == null)
                    {
                        mEditShiftDialog = new EditShiftDialog(WorkAttendSetActivity.this, R.style.progress_dialog, new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                switch (v.getId())
                                {
                                    case R.id.btn_confirm_cancel:
                                        mEditShiftDialog.dismiss();
                                        break;

                                    case R.id.btn_confirm_ok:
                                        String name = mEditShiftDialog.getShiftInfo();
                                        int index = mEditShiftDialog.getShiftIndex();
                                        // An empty name shows a toast and returns before dismiss,
                                        // so the dialog stays open for another try.
                                        if (TextUtils.isEmpty(name))
                                        {
                                            Toast.makeText(WorkAttendSetActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        mEditShiftDialog.dismiss();
                                        mShiftList.get(index).setTitle(name);
                                        mShiftList.set(mCurrentPage, mShiftList.get(index));
                                        // Only the tab strip is refreshed; the pages are not
                                        // rebuilt, because only a title changed.
                                        mTabs.notifyDataSetChanged();
                                        break;
                                }
                            }
                        });

                    }
                    mEditShiftDialog.show();
                    // The shift's position is handed to the dialog with its title and read back as
                    // getShiftIndex on confirm, to pick which entry to rename.
                    mEditShiftDialog.setShiftInfo(mShiftList.get(pos).getTitle(), pos);
                    isSouldIntercept = true;
                }

                return isSouldIntercept;
            }
        });

    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mCurrentBook = (Book)intent.getSerializableExtra("intent_bundle_key_select_group");
            if (mCurrentBook != null)
            {
                txt_title.setText(mCurrentBook.getName());
                // Status "1" means attendance is already set up for this book, so its shifts are
                // fetched; any other value starts with one new shift.
                if (mCurrentBook.getWorkAttendStatus().equals("1"))
                {
                    runLoadThread(999, null);
                }
                else
                {
                    addShift();
                }
            }
        }

        // Confirmation shown by back() when there are unsaved changes; OK closes the screen and
        // drops the edits.
        cacelDialog = new TextButtonDialog(WorkAttendSetActivity.this, R.style.progress_dialog, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btn_confirm_cancel:
                        cacelDialog.dismiss();
                        break;

                    case R.id.btn_confirm_ok:
                        cacelDialog.dismiss();
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected Object loadData(int id, Object params)
    {
        Msg msg = new Msg();
        switch (id)
        {
            case 999:
                // Without a book no request is made and the empty Msg is returned as it is.
                if (mCurrentBook != null)
                    msg = WorkAttendManager.get_attendance_info(new Preferences(WorkAttendSetActivity.this).getToken(), mCurrentBook.getId());
                break;

            case Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO:
                boolean isVetitySuc = true;
                boolean isDelAll = false;
                // Number of real shifts, not counting the trailing placeholder; zero means every
                // shift was deleted.
                int circleCount = mShiftList.size() - 1;
                if (circleCount > 0)
                {
                    // 有班次
                    for (int i = 0; i < mShiftList.size() - 1; i++)
                    {
                        if (mFramentList.get(i) instanceof WorkAttendSetMangerFragment)
                        {
                            ((WorkAttendSetMangerFragment)mFramentList.get(i)).setPeopleList();
                            AttendShift curShift = mShiftList.get(i);

                            // A shift needs at least one mobile book id, group id or contact id;
                            // having any one of the three is enough.
                            if (curShift.getPeopleList().getMobileBookId().size() <= 0 && curShift.getPeopleList().getGroupId().size() <= 0 && curShift.getPeopleList().getContactId().size() <= 0)
                            {
                                msg.setMsg("请先为 '" + curShift.getTitle() + "' 选择分组");
                                isVetitySuc = false;
                                // Each check stops at the first failing shift, so only one message
                                // is shown and nothing is sent.
                                break;
                            }

                            if (curShift.getWeekDayList().size() <= 0)
                            {
                                msg.setMsg("请先为 '" + curShift.getTitle() + "' 选择工作日期");
                                isVetitySuc = false;
                                break;
                            }

                            // Address and wifi lists are only required when the matching switch
                            // holds "true", compared without case.
                            if (curShift.getIsOpenAddr().equalsIgnoreCase("true") && curShift.getAddrList().size() <= 0)
                            {
                                msg.setMsg("请先为 '" + curShift.getTitle() + "' 选择考勤地址");
                                isVetitySuc = false;
                                break;
                            }

                            if (curShift.getIsOpenWifi().equalsIgnoreCase("true") && curShift.getWifiList().size() <= 0)
                            {
                                msg.setMsg("请先为 '" + curShift.getTitle() + "' 选择wifi名称");
                                isVetitySuc = false;
                                break;
                            }

                        }
                    }

                }
                else
                {
                    // With no shifts left the request is still sent, but with an empty shift list.
                    isDelAll = true;
                }

                if (isVetitySuc)
                {
                    String jsonInfo = buildWorkAttendInfo(isDelAll);
                    msg = WorkAttendManager.set_attendance_info(new Preferences(WorkAttendSetActivity.this).getToken(), jsonInfo);

                    // Only the first successful save for a book that had status "0" changes the
                    // local status to "1" and sends the broadcast; later saves skip both.
                    if (msg.isSuccess() && mCurrentBook.getWorkAttendStatus().equals("0"))
                    {
                        // 如果没有开启过考勤
                        BookManager.getInstance(WorkAttendSetActivity.this).updateBookWorkAttendStatus(mCurrentBook.getId(), "1");

                        Intent broadIntent = new Intent("intent_filter_string_after_add_work_attend_for_book");
                        sendBroadcast(broadIntent);
                    }
                }

                break;
        }
        return msg;
    }

    private String buildWorkAttendInfo(boolean isDelAll)
    {
        // Works on a copy so that removing the placeholder does not change mShiftList, which the
        // pager still uses.
        List<AttendShift> requestAttendList = new ArrayList<AttendShift>();

        if (!isDelAll)
        {
            requestAttendList.addAll(mShiftList);
            // 去掉末尾的"添加班次"页
            if (requestAttendList.size() > 0)
                requestAttendList.remove(requestAttendList.size() - 1);
        }

        String shiftListStr = GsonTools.createGsonString(requestAttendList);

        // The root JSON is joined by hand around the Gson output; for book id 12 it reads
        // {"mobile_book_id":12, "shifts":[...], "isGaoDeMap":true}, and getId is written without
        // quotes.
        String rootString = "{\"mobile_book_id\":" + mCurrentBook.getId() + ", \"shifts\":" + shiftListStr + ", \"isGaoDeMap\":true}";

        return rootString;
    }

    @Override
    protected void refresh(int id, Object params)
    {
        Msg msg = (Msg)params;
        switch (id)
        {
            case 999:
                mDialog.onlyEndLoadAnimation();
                if (msg.isSuccess() && msg.getData() != null)
                {
                    List<AttendShift> attendShifts = (List<AttendShift>)msg.getData();

                    for (int i = 0; i < attendShifts.size(); i++)
                    {
                        // Each loaded shift goes in at size-1, just before the placeholder: with
                        // only the placeholder present the first goes to 0, the next to 1, and so
                        // on, keeping the server's order.
                        int count = mShiftList.size();
                        AttendShift attendShift = attendShifts.get(i);
                        mShiftList.add(count - 1, attendShift);
                        WorkAttendSetMangerFragment wFragment = new WorkAttendSetMangerFragment();
                        wFragment.setAttendData(attendShift, count - 1);
                        mFramentList.add(count - 1, wFragment);
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    mTabs.notifyDataSetChanged();
                }
                else if (!msg.isSuccess())
                {
                    boolean isBoolean = msg.getData() instanceof Boolean;
                    Toast.makeText(WorkAttendSetActivity.this, "加载考勤信息失败", Toast.LENGTH_SHORT).show();
                    // A failed load closes the screen, so a book whose shifts could not be fetched
                    // cannot be overwritten with a partial set.
                    finish();
                }

                break;

            case Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO:
                mDialog.endLoad(msg.getMsg(), null);
                // The load dialog ends with the server or validation message either way; only
                // success closes the screen, so a failed check leaves the user on the page to fix
                // it.
                if (msg != null && msg.isSuccess())
                {
                    finish();
                }

                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nav_img_back:
                back();
                break;

            case R.id.nav_img_finish:
                // The loading dialog starts before the save request, and refresh ends it with the
                // result message.
                mDialog.startLoad();
                runLoadThread(Constants.MESSAGE_ID_SAVE_WORK_ATTEND_INFO, null);
                break;
        }
    }

    @Override
    public void back()
    {
        boolean isHaveEdit = false;

        // Same real-shift count as in loadData; the placeholder's AddShiftFragment has no edit
        // state to ask about.
        int circleCount = mShiftList.size() - 1;
        if (circleCount > 0)
        {
            // 有班次

            for (int i = 0; i < mShiftList.size() - 1; i++)
            {
                if (mFramentList.get(i) instanceof WorkAttendSetMangerFragment)
                {
                    boolean isEdit = ((WorkAttendSetMangerFragment)mFramentList.get(i)).isHasEditOperator();
                    if (isEdit)
                    {
                        isHaveEdit = true;
                        break;
                    }
                }
            }
        }

        // Any deletion, or any fragment reporting an edit, brings up the confirmation instead of
        // leaving right away.
        if (isDelShift || isHaveEdit)
        {
            cacelDialog.setDialogContent("确定放弃当前编辑");
            cacelDialog.show();

        }
        else
        {
            super.back();
        }
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter
    {
        FragmentManager fm = null;

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
            this.fm = fm;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The bound check returns an empty title for a position past the list end.
            return position < mShiftList.size() ? mShiftList.get(position).getTitle() : "";
        }

        @Override
        public int getCount()
        {
            // The count includes the placeholder, so there is always at least one page.
            return mShiftList.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment f = mFramentList.get(position);

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed because
         * inserts and deletes shift the positions of the fragments that follow.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }

    public void addShift()
    {
        int count = mShiftList.size();
        // Needs the placeholder to be present; count is also the new shift's number in its title.
        if (count >= 1)
        {
            AttendShift attendShift = new AttendShift();
            // Example: with only the placeholder, count is 1, the new shift goes to index 0 and
            // its title holds the formatted 1.
            attendShift.setTitle("班次" + Utils.formatInteger(count));
            mShiftList.add(count - 1, attendShift);
            WorkAttendSetMangerFragment wFragment = new WorkAttendSetMangerFragment();
            wFragment.setAttendData(attendShift, count - 1);
            // The first shift made this way is marked as not deletable, so a new setup keeps at
            // least one shift.
            if (count == 1)
                wFragment.setisCanDel(false);
            mFramentList.add(count - 1, wFragment);

            mPagerAdapter.notifyDataSetChanged();
            mTabs.notifyDataSetChanged();

        }
    }

    public void deleteShift(WorkAttendSetMangerFragment frag)
    {
        isDelShift = true;
        // Matching is by reference, so only the exact fragment instance that asked to be deleted
        // is removed.
        int count = mFramentList.size();
        for (int i = 0; i < count; i++)
        {
            if (mFramentList.get(i) == frag)
            {
                // Both lists lose the same index, which keeps titles and fragments aligned and the
                // placeholder last.
                mShiftList.remove(i);
                mFramentList.remove(i);
                mPagerAdapter.notifyDataSetChanged();
                mTabs.notifyDataSetChanged();
                break;
            }
        }
    }

    public Book getCurrentBook()
    {
        return mCurrentBook;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only these request codes are passed on, and each reaches every shift fragment; each
        // fragment has to decide for itself whether the result is its own.
        switch (requestCode)
        {
            case Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY:
            case Constants.REQUEST_CODE_REPEAT_DAY_SETTING:
            case 2011:
            case Constants.REQUEST_CODE_WIFI_CHOOSE_SETTING:
                for (Fragment frag : mFramentList)
                {
                    if (frag instanceof WorkAttendSetMangerFragment)
                    {
                        frag.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    /**
     * Parses one attendance JSON into a fixed 8-slot array: slot 0 is the check times as a list of
     * strings, and slots 1 to 7 hold workingday, overtime, wifiname, companyaddr, longitude,
     * latitude and companyrange as strings.
     */
    public static Object[] analyzeWorkAttendInfo(String jsonInfo)
    {
        Object[] data = null;
        // Empty input returns null, while parsed input always returns an array, even one with
        // empty slots.
        if (!StringUtil.isStringEmpty(jsonInfo))
        {
            try
            {
                data = new Object[8];
                JSONObject rootObj = new JSONObject(jsonInfo);

                // Slot 0 stays null when the checktime value is empty.
                if (!StringUtil.isStringEmpty(rootObj.getString("checktime")))
                {
                    JSONArray timeArray = rootObj.getJSONArray("checktime");
                    List<String> workTimeList = new ArrayList<String>();
                    for (int i = 0; i < timeArray.length(); i++)
                    {
                        workTimeList.add(timeArray.getString(i).toString());
                    }
                    data[0] = workTimeList;
                }

                data[1] = rootObj.getString("workingday");
                data[2] = rootObj.getString("overtime");

                data[3] = rootObj.getString("wifiname");

                data[4] = rootObj.getString("companyaddr");
                data[5] = rootObj.getString("longitude");
                data[6] = rootObj.getString("latitude");
                data[7] = rootObj.getString("companyrange");

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return data;
    }
}
