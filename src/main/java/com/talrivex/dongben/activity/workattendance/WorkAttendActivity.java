/*
 * Shows today's attendance summary for one roster and lets the user open detail lists or a
 * date-range history query. The chosen roster id is kept in mCurrentSelectBookId, and the page
 * loads through message ids shared by runLoadThread, loadData and refresh: 999 fetches the summary
 * and 1051 sends an invite. refresh fills the text fields and starts the CircleProgress animation.
 * The counts behind the exception and normal areas appear only once onStopProgressChangeCartoom
 * runs when that animation ends. Results from the roster picker and the double date picker come
 * back through onActivityResult. A new roster reloads the summary, and a valid date range opens
 * the result page.
 */
package com.talrivex.dongben.activity.workattendance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SelectBookActivity;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CircleProgress;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.datetimepicker.DoubleDatePickerActivity;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤页面
 */
public class WorkAttendActivity extends BaseActivity implements View.OnClickListener,
        CircleProgress.OnSeekChangeListener {
    /** 配置 */
    private Preferences pre = null;
    /** 进度按钮 */
    private CircleProgress cp_statistics = null;
    /** 去考勤的地点 **/
    private MTextView tv_my_address = null;
    /** 早上签到时间 **/
    private TextView tv_my_time = null;
    /** 当天签到的日期 **/
    private TextView tv_my_date = null;
    /** 通讯录的名称 **/
    private TextView tv_book_name = null;
    /** 共计名单的人数 **/
    private TextView tv_total_people_num = null;
    /** 异常人数 **/
    private TextView tv_exception_num = null;
    /** 正常的人数 **/
    private TextView tv_normal_num = null;
    /** 异常的容器 */
    private RelativeLayout rl_exception = null;
    /** 正常的容器 */
    private RelativeLayout rl_normal = null;
    /** 当前的名单Id */
    private String mCurrentSelectBookId = "";
    /** 查询总人数 */
    private int totalNum = 0;
    /** 正常人数 */
    private int normalNum = 0;
    /** 查询日期区间 */
    private String findDateArea = "";
    /**
     * Main content and the no-book layout are toggled in setNoBookLayoutVisible, which always
     * leaves the main content shown and the no-book layout gone.
     */
    private RelativeLayout rl_main_content_view = null;
    private View v_no_book_layout = null;
    /**
     * The title-bar right button gets its icon and click listener only in setNoBookLayoutVisible,
     * so it does nothing until a load reaches that call.
     */
    private TextView rightBtn = null;
    private TextView txt_title = null;
    /**
     * Single-button notice shown when no usable roster exists; dismissing it in any way closes the
     * page through its dismiss listener.
     */
    private TextButtonDialog tipsDialog=null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_work_attend);
        //标题
        txt_title = (TextView) findViewById(R.id.nav_txt_title);
        //后退
        TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
        leftBtn.setOnClickListener(this);
        //设置或查询
        rightBtn = (TextView) findViewById(R.id.nav_img_finish);
        // Made visible here, but it has no listener until setNoBookLayoutVisible attaches one.
        rightBtn.setVisibility(View.VISIBLE);
        //查找历史打卡信息
        TextView tv_find = (TextView) findViewById(R.id.tv_find);
        tv_find.setOnClickListener(this);
        //查找当前的按钮
        tv_my_date = (TextView) findViewById(R.id.tv_my_date);
        tv_my_time = (TextView) findViewById(R.id.tv_my_time);
        tv_my_address = (MTextView) findViewById(R.id.tv_my_address);
        tv_total_people_num = (TextView) findViewById(R.id.tv_total_people_num);
        tv_exception_num = (TextView) findViewById(R.id.tv_exception_num);
        tv_normal_num = (TextView) findViewById(R.id.tv_normal_num);
        cp_statistics = (CircleProgress) findViewById(R.id.cp_statistics);
        // Registers this activity for progress callbacks; onStopProgressChangeCartoom is what
        // later reveals the counts.
        cp_statistics.setmListener(this);

        rl_exception = (RelativeLayout) findViewById(R.id.rl_exception);
        rl_exception.setOnClickListener(this);

        rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);
        rl_normal.setOnClickListener(this);

        LinearLayout ll_book_name_container = (LinearLayout) findViewById(R.id.ll_book_name_container);
        ll_book_name_container.setOnClickListener(this);
        tv_book_name = (TextView) findViewById(R.id.tv_book_name);

        rl_main_content_view = (RelativeLayout) findViewById(R.id.rl_main_content_view);
        v_no_book_layout = findViewById(R.id.v_no_book_layout);

        TextView tv_invite = (TextView) findViewById(R.id.tv_invite);
        // Html.fromHtml turns the u tag into an underline span, so the text looks like a link.
        tv_invite.setText(Html.fromHtml("<u>推荐使用</u>"));
        tv_invite.setOnClickListener(this);
        
        //创建分组提示框的事件监听
        tipsDialog=new TextButtonDialog(this, R.style.progress_dialog,new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both buttons only dismiss; the dismiss listener below does the actual leaving.
                switch (v.getId()) {
                    case R.id.btn_confirm_cancel:
                        tipsDialog.dismiss();
                        break;
                    case R.id.btn_confirm_ok:
                        tipsDialog.dismiss();
                        break;
                }
            }
        });
        //关闭对话框销毁当前页面
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the back key, so the page cannot stay open
                // behind this notice.
                back();
            }
        });
        //设置单按钮样式
        tipsDialog.isSingleButton(true);
        tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");
    }

    @Override
    protected void initData() {
        // Must be set before any load, because loadData reads the token from it.
        pre = new Preferences(this);

        // For a non-system roster the saved id and name are used directly. Otherwise a background
        // thread first picks a usable roster.
        if (!pre.getBookIsSystem()) {
            //非系统名单
            mCurrentSelectBookId = pre.getBookId();
            tv_book_name.setText(pre.getBookName());
            // 999 is the summary-load id that loadData and refresh both branch on.
            runLoadThread(999, null);
        } else {
            //系统名单
            new Thread() {
                public void run() {
                    // Database read on a worker thread; the UI updates are posted back through
                    // mHandler.
                    List<Book> tempGroups = BookManager.getInstance(WorkAttendActivity.this).getAllBook();
                    int count = tempGroups.size();
                    // Walks backwards so that remove(i) only shifts elements that were already
                    // visited. Rosters still capturing, failed, or system-created are dropped.
                    for (int i = count - 1; i >= 0; i--) {
                        Book group = tempGroups.get(i);
                        if (group.getMessageTipStatus()
                                .equals(Book.BOOK_STATE_CAPTURE_PROGRESSING)
                                || group.getMessageTipStatus().equals(
                                        Book.BOOK_STATE_CAPTURE_FAILED)
                                || group.isSystemCreate() ) {
                            tempGroups.remove(i);
                        }
                    }
                    // If nothing survives the filter, the title stays empty and the id keeps its
                    // previous value. The 999 load then reports that no roster exists.
                    String title = "";
                    if (tempGroups.size() > 0) {
                        mCurrentSelectBookId = tempGroups.get(0).getId();
                        title = tempGroups.get(0).getName();
                    }
                    final String tempTitle = title;
                    // Both the name and the load start run on the handler's thread, so the title
                    // is set before the summary arrives.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_book_name.setText(tempTitle);
                            runLoadThread(999, null);
                        }
                    });
                };
            }.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //后退
            case R.id.nav_img_back:
                back();
                break;
            //设置
            case R.id.nav_img_finish:
                // Only reachable after setNoBookLayoutVisible has attached this activity as the
                // button's listener.
                Intent intent = new Intent(this, WorkAttendSelectBookActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_book_name_container:
                Intent intent2 = new Intent(this, SelectBookActivity.class);
                // Request code 0 matches the first case in onActivityResult. The current id lets
                // the picker mark the roster in use.
                intent2.putExtra("selected_book_id", mCurrentSelectBookId);
                intent2.putExtra("title_name", "考勤");
                startActivityForResult(intent2, 0);
                break;
            case R.id.tv_find:
                int leftYear = 0;
                int leftMonth = 0;
                int leftDay = 0;
                int rightYear = 0;
                int rightMonth = 0;
                int rightDay = 0;
                // With no previous query, the default range runs from the 1st of yesterday's month
                // to yesterday. If today is the 1st, yesterday is in the previous month, so that
                // whole month is preselected.
                if (StringUtil.isStringEmpty(findDateArea)) {
                    Calendar calRightTime = Calendar.getInstance();
                    // The range ends at yesterday because onActivityResult rejects any end date
                    // from today onward.
                    calRightTime.add(Calendar.DATE, -1);
                    rightYear = calRightTime.get(Calendar.YEAR);
                    rightMonth = calRightTime.get(Calendar.MONTH) + 1;
                    rightDay = calRightTime.get(Calendar.DATE);

                    leftYear = rightYear;
                    leftMonth = rightMonth;
                    leftDay = 1;
                } else {
                    //yyyy/mm/dd-yyyy/mm/dd
                    String[] arrayDate = findDateArea
                            .split("-");
                    // Reopens the picker on the last chosen range. A part that does not split into
                    // three pieces leaves its year, month and day at 0. A non-numeric piece makes
                    // parseInt throw NumberFormatException.
                    if (arrayDate != null && arrayDate.length == 2) {
                        String[] leftDate = arrayDate[0].split("/");
                        String[] rightDate = arrayDate[1].split("/");
                        if (leftDate != null && leftDate.length == 3) {
                            leftYear = Integer.parseInt(leftDate[0]);
                            leftMonth = Integer.parseInt(leftDate[1]);
                            leftDay = Integer.parseInt(leftDate[2]);
                        }
                        if (rightDate != null && rightDate.length == 3) {
                            rightYear = Integer.parseInt(rightDate[0]);
                            rightMonth = Integer.parseInt(rightDate[1]);
                            rightDay = Integer.parseInt(rightDate[2]);
                        }
                    }

                }
                Intent intent3 = new Intent(this, DoubleDatePickerActivity.class);
                intent3.putExtra("initial_title", "查询日期");
                intent3.putExtra("request_code", Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING);
                intent3.putExtra("initial_year_left", leftYear);
                intent3.putExtra("initial_month_left", leftMonth);
                intent3.putExtra("initial_day_left", leftDay);
                intent3.putExtra("initial_year_right", rightYear);
                intent3.putExtra("initial_month_right", rightMonth);
                intent3.putExtra("initial_day_right", rightDay);
                // The same request code is passed as an extra and used as the result code that
                // onActivityResult matches.
                startActivityForResult(intent3, Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING);
                break;
            case R.id.tv_invite:
                // The loading dialog started here is closed in refresh for id 1051 with the
                // server's message.
                mDialog.startLoad();
                runLoadThread(1051, null);
                break;
            case R.id.rl_exception:
                Intent intentAllAttendList = new Intent(this, AllAttendanceListActivity.class);
                // The state string is passed exactly as AllAttendanceListActivity is given it; the
                // normal list uses "normal".
                intentAllAttendList.putExtra("attendanceState", "unnoraml");
                intentAllAttendList.putExtra("book_id",
                        mCurrentSelectBookId);
                startActivity(intentAllAttendList);
                break;
            case R.id.rl_normal:
                Intent intentAllAttendList2 = new Intent(this, AllAttendanceListActivity.class);
                intentAllAttendList2.putExtra("attendanceState", "normal");
                intentAllAttendList2.putExtra("book_id",
                        mCurrentSelectBookId);
                startActivity(intentAllAttendList2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return without any change.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the roster picker started with request code 0.
                case 0:
                    Book book = (Book) data
                            .getSerializableExtra("intent_bundle_key_select_group");
                    if (book != null) {
                        mCurrentSelectBookId = book.getId();
                        tv_book_name.setText(book.getName());
                        // Hides the old counts and resets the ring, so stale numbers are not shown
                        // while the new load runs. onStopProgressChangeCartoom shows them again.
                        tv_total_people_num.setVisibility(View.INVISIBLE);
                        rl_exception.setVisibility(View.INVISIBLE);
                        rl_normal.setVisibility(View.INVISIBLE);
                        cp_statistics.clearCartoom();
                        runLoadThread(999, null);
                    }
                    break;
                case Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING:
                    if (data != null) {
                        // Stored before validation, so a range rejected below still becomes the
                        // preset the next time the picker opens.
                        findDateArea = data.getStringExtra("select_double_date");
                        if (!StringUtil.isStringEmpty(findDateArea)) {
                            //yyyy/mm/dd-yyyy/mm/dd
                            String[] arrayDate = findDateArea
                                    .split("-");
                            // Same "yyyy/mm/dd-yyyy/mm/dd" parsing as in onClick. Unparsed fields
                            // stay 0, which can pass the checks below.
                            if (arrayDate != null && arrayDate.length == 2) {
                                String[] leftDate = arrayDate[0].split("/");
                                String[] rightDate = arrayDate[1].split("/");
                                int leftYear = 0;
                                int leftMonth = 0;
                                int rightYear = 0;
                                int rightMonth = 0;
                                int rightDay = 0;
                                if (leftDate != null && leftDate.length == 3) {
                                    leftYear = Integer.parseInt(leftDate[0]);
                                    leftMonth = Integer.parseInt(leftDate[1]);
                                    Integer.parseInt(leftDate[2]);
                                }
                                if (rightDate != null && rightDate.length == 3) {
                                    rightYear = Integer.parseInt(rightDate[0]);
                                    rightMonth = Integer.parseInt(rightDate[1]);
                                    rightDay = Integer.parseInt(rightDate[2]);
                                }

                                // The end date must be on or before yesterday. Year is compared
                                // first, then month, then day, and the comparison only goes deeper
                                // when the higher part is equal.
                                Calendar calBaseTime = Calendar.getInstance();
                                calBaseTime.add(Calendar.DATE, -1);
                                int baseYear = calBaseTime.get(Calendar.YEAR);
                                int baseMonth = calBaseTime.get(Calendar.MONTH) + 1;
                                int baseDay = calBaseTime.get(Calendar.DATE);
                                // A break inside these checks leaves the whole switch, so after
                                // the toast no result page opens.
                                if (rightYear > baseYear) {
                                    Toast.makeText(this, "不能查询今天及以后的数据", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                if (rightYear == baseYear) {
                                    if (rightMonth > baseMonth) {
                                        Toast.makeText(this, "不能查询今天及以后的数据",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    if (rightMonth == baseMonth) {
                                        if (rightDay > baseDay) {
                                            Toast.makeText(this, "不能查询今天及以后的数据",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                    }
                                }
                                // Any difference in year is rejected. For example, a range from
                                // month 12 to month 1 of the next year gives 1 and is refused.
                                if (rightYear - leftYear >= 1) {
                                    Toast.makeText(this, "目前只支持查询两个月的数据",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // Only month numbers are compared here. Months 3 to 5 give 2 and
                                // pass whatever the days are, while months 3 to 6 give 3 and are
                                // refused.
                                if (rightMonth - leftMonth >= 3) {
                                    Toast.makeText(this, "目前只支持查询两个月的数据",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // The raw date strings are forwarded unchanged, together with the
                                // current roster id.
                                Intent intent = new Intent(this, WorkAttendFindResultActivity.class);
                                intent.putExtra("find_date_start", arrayDate[0]);
                                intent.putExtra("find_date_end", arrayDate[1]);
                                intent.putExtra("book_id", mCurrentSelectBookId);
                                startActivity(intent);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a Msg for refresh, with the same message id selecting the branch. 999 loads the
     * summary and 1051 sends the invite.
     */
    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        switch (messageId) {
            case 999:
                //是否存在未删除和完成建立的组(存在，继续往下加载，不存在，直接返回)
                List<Book> bookList = BookManager.getInstance(this).getAllBook();
                boolean isHasBook = false;
                // Passes as soon as one roster is neither capturing, failed, nor system-created.
                // This is the same filter initData uses.
                if (bookList != null && bookList.size() > 0) {
                    for (Book book : bookList) {
                        String state = book.getMessageTipStatus();
                        if (!state.equals(Book.BOOK_STATE_CAPTURE_PROGRESSING)
                                && !state.equals(Book.BOOK_STATE_CAPTURE_FAILED) && !book.isSystemCreate() ) {
                            isHasBook = true;
                            break;
                        }
                    }
                }
                // The layout change is posted with runOnUiThread because this method touches views
                // from the thread it runs on.
                if (isHasBook) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setNoBookLayoutVisible(false);
                        }
                    });
                    // The current moment is passed as the day whose attendance detail is
                    // requested.
                    Calendar calOverTime = Calendar.getInstance();
                    msg = WorkAttendManager.check_get_detail(pre.getToken(), mCurrentSelectBookId,
                            calOverTime.getTime());
                } else {
                    // Carries Boolean false as its data, which lets refresh tell "no roster" apart
                    // from a failed query that returns a String[].
                    msg = new Msg();
                    msg.setData(isHasBook);
                }
                break;
            case 1051:
                // Uses the current roster id. The reply text is shown by refresh for id 1051.
                msg = MemberInfoManager.inviteMember(pre.getToken(), mCurrentSelectBookId);
                break;
        }
        return msg;
    }

    /**
     * Receives the Msg that loadData returned for the same message id and applies it to the views.
     */
    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg) params;
        switch (messageId) {
            case 999:
                if (msg.isSuccess()) {
                    setNoBookLayoutVisible(false);
                    // Positions 0 to 6 are: date, time, address, total count, normal count, a time
                    // status flag and an address status flag. Positions 3 and 4 must parse as
                    // integers.
                    String[] resultData = (String[]) msg.getData();

                    tv_my_date.setText(resultData[0]);
                    tv_my_time.setText(resultData[1]);
                    SpannableString ss = new SpannableString(
                            TextUtils.isEmpty(resultData[2]) ? "" : resultData[2]);
                    tv_my_address.setMText(ss);

                    totalNum = Integer.valueOf(resultData[3]);
                    tv_total_people_num.setText("共" + totalNum + "人");
                    normalNum = Integer.valueOf(resultData[4]);
                    tv_normal_num.setText("正常" + normalNum + "人");
                    // The exception count is derived rather than sent. For example, a total of 10
                    // and a normal count of 7 gives "异常3人".
                    int exceptionNum = totalNum - normalNum;
                    tv_exception_num.setText("异常" + exceptionNum + "人");
                    // A flag of "0" and a flag of "1" each pick a fixed color. Any other value
                    // leaves the current color.
                    if (resultData[5].equals("0")) {
                        tv_my_time.setTextColor(Color.parseColor("#28d391"));
                    } else if (resultData[5].equals("1")) {

                        tv_my_time.setTextColor(Color.parseColor("#fadf2d"));
                    }

                    if (resultData[6].equals("0")) {
                        tv_my_address.setTextColor(Color.parseColor("#28d391"));
                    } else if (resultData[6].equals("1")) {

                        tv_my_address.setTextColor(Color.parseColor("#fadf2d"));
                    }
                    // The ring runs from 0 to the total and animates up to the normal count. Its
                    // end triggers onStopProgressChangeCartoom, which reveals the counts.
                    cp_statistics.setMaxProgress(totalNum);
                    cp_statistics.setEndProgress(normalNum);
                    cp_statistics.startCartoom(2);
                } else {
                    // A failed reply with Boolean false opens the no-roster notice. A failed reply
                    // with a String[] still shows its date at position 0.
                    if (msg.getData() != null) {
                        if (msg.getData() instanceof Boolean) {
                            boolean isHasBook = (Boolean) msg.getData();
                            if (!isHasBook) {
                                setNoBookLayoutVisible(true);
                            }
                        } else {
                            setNoBookLayoutVisible(false);
                            String[] resultData = (String[]) msg.getData();
                            tv_my_date.setText(resultData[0]);
                        }

                    }

                }
                break;
            case 1051:
                // Closes the loading dialog started by the invite click and shows the server
                // message.
                mDialog.endLoad(msg.getMsg(), null);
                break;
        }
    }

    /**
     * Whatever isShow is, the main content is shown and the settings button is set up. isShow only
     * decides whether the no-roster notice also pops up.
     */
    private void setNoBookLayoutVisible(boolean isShow) {
        if(isShow){
            tipsDialog.show();
        }
        txt_title.setText("考勤");
        rl_main_content_view.setVisibility(View.VISIBLE);
        v_no_book_layout.setVisibility(View.GONE);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon gets an explicit
        // 18dp square first.
        Drawable drawable = getResources().getDrawable(R.drawable.img_work_attend_set);
        if (drawable != null) {
            drawable.setBounds(0, 0,
                    DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 18));
            rightBtn.setCompoundDrawables(null, null, drawable, null);
        }
        // This is where the right button first becomes clickable, so the settings page opens only
        // after a load has run.
        rightBtn.setOnClickListener(this);
    }

    /**
     * Required by the listener interface; progress changes need no handling here.
     */
    @Override
    public void onProgressChange(CircleProgress view, float newProgress, boolean userOp) {

    }

    /**
     * Called when the ring animation ends. It fades in the total over 300 ms, then shows each
     * count area only if its count is above zero.
     */
    @Override
    public void onStopProgressChangeCartoom() {
        AlphaAnimation totalAnim = new AlphaAnimation(0.0f, 1.0f);
        totalAnim.setDuration(300);
        totalAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tv_total_people_num.setVisibility(View.VISIBLE);
                // Uses the fields set in refresh. For example, a total of 5 and a normal count of
                // 5 gives 0, so the exception area stays invisible and only the normal area shows.
                int exceptionNum=totalNum-normalNum;
                if(exceptionNum<=0){
                    rl_exception.setVisibility(View.INVISIBLE);
                }else{
                    rl_exception.setVisibility(View.VISIBLE);
                }
                if(normalNum<=0){
                    rl_normal.setVisibility(View.INVISIBLE);
                }else{
                    rl_normal.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_total_people_num.startAnimation(totalAnim);
    }
}
