/*
 * Form for publishing a new passing request or editing an existing one, in a has-car or no-car
 * variant chosen by the start_mode extra. initData fills the form from a passed Passing or sets
 * defaults, and it also requests a news list for the auto-rolling pager. Two radio groups keep
 * mShaoDaiType and mShaoDaiGongJu as code strings. The time picker writes the hour and minute with
 * the suffixes 点 and 分, which loadData strips again when it builds the submit call. After a
 * successful submit, a local broadcast makes PassingListActivity reload, and this form closes.
 */
package com.talrivex.dongben.activity.passing;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPagerNoClick;
import com.talrivex.dongben.component.manager.PassingManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.preferences.Preferences;

import java.util.Calendar;
import java.util.List;

/**
 * 新建拼带
 */
public class PublishNeedDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton mDanci = null;
    private RadioButton mShangban = null;
    private RadioButton mXiaban = null;
    private RadioButton mCar = null;
    private RadioButton mMotuo = null;
    private RadioButton mDiandong = null;
    private RadioButton mZixing = null;
    private TextView mTvJiaotong = null;
    private TextView mHour = null;
    private TextView mMinate = null;
    private LinearLayout mLinearJiaotong = null;
    private LinearLayout mLinearTimePickLayout = null;
    private EditText mStartPlace = null;
    private EditText mEndPlace = null;
    private EditText mRemart = null;
    private AutoNewsViewPagerNoClick mNewsViewPager = null;
    /**
     * "1" for the has-car form and "0" for the no-car form; read from the launching intent.
     */
    private String startMode = null;
    /**
     * When true the submit sends id "0"; otherwise it sends the id of mPassing.
     */
    private boolean isNewPassing = true;
    private TextView tvCenter = null;
    private TextView tvLeftText = null;
    private TextView tvRight = null;
    private RadioGroup mTypeGoup = null;
    private RadioGroup mGongJuGroup = null;
    /**
     * Trip type code from mTypeGoup, "1", "2" or "3"; it stays null until a button is checked.
     */
    private String mShaoDaiType = null;
    /**
     * Vehicle code from mGongJuGroup, "1" to "4", or "0" when the group reports any other id.
     */
    private String mShaoDaiGongJu = null;
    private TextButtonDialog mTextButtonDialog = null;
    /**
     * The passing being edited, or null when creating a new one.
     */
    private Passing mPassing = null;
    private Preferences pre = null;

    @Override
    protected void initView() {
        setContentView(R.layout.publish_need_detial_info);
        mDanci = (RadioButton) findViewById(R.id.btn_danci);
        mShangban = (RadioButton) findViewById(R.id.btn_shangban);
        mXiaban = (RadioButton) findViewById(R.id.btn_xiaban);
        mCar = (RadioButton) findViewById(R.id.btn_car);
        mMotuo = (RadioButton) findViewById(R.id.btn_motuo);
        mDiandong = (RadioButton) findViewById(R.id.btn_diandong);
        mZixing = (RadioButton) findViewById(R.id.btn_zixing);
        mTypeGoup = (RadioGroup) findViewById(R.id.radio_shaodai_type);
        mGongJuGroup = (RadioGroup) findViewById(R.id.radio_shaodai_gongju);
        mTvJiaotong = (TextView) findViewById(R.id.tv_jiaongtonggongju);
        mHour = (TextView) findViewById(R.id.tv_hour);
        mMinate = (TextView) findViewById(R.id.tv_minite);
        mLinearJiaotong = (LinearLayout) findViewById(R.id.linear_jiaotong);
        mLinearTimePickLayout = (LinearLayout) findViewById(R.id.linear_time_pick);
        mStartPlace = (EditText) findViewById(R.id.et_start_place);
        mEndPlace = (EditText) findViewById(R.id.et_end_place);
        mRemart = (EditText) findViewById(R.id.et_remart);
        mNewsViewPager = (AutoNewsViewPagerNoClick) findViewById(R.id.news_view_pager);
        tvLeftText = (TextView) findViewById(R.id.nav_img_back);
        tvCenter = (TextView) findViewById(R.id.nav_txt_title);
        tvRight = (TextView) findViewById(R.id.nav_img_finish);
        tvLeftText.setOnClickListener(this);
        tvRight.setText("发布");
        tvRight.setOnClickListener(this);
        mLinearTimePickLayout.setOnClickListener(this);
        mTypeGoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than the three buttons leave the previous type unchanged.
                switch (checkedId) {
                    case R.id.btn_danci:
                        mShaoDaiType = "1";
                        break;
                    case R.id.btn_shangban:
                        mShaoDaiType = "2";
                        break;
                    case R.id.btn_xiaban:
                        mShaoDaiType = "3";
                        break;
                    default:
                        break;
                }
            }
        });
        mGongJuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_car:
                        mShaoDaiGongJu = "1";
                        break;
                    case R.id.btn_motuo:
                        mShaoDaiGongJu = "2";
                        break;
                    case R.id.btn_diandong:
                        mShaoDaiGongJu = "3";
                        break;
                    case R.id.btn_zixing:
                        mShaoDaiGongJu = "4";
                        break;
                    // Unlike the type group, any other id here, such as -1 after the check is
                    // cleared, resets the vehicle to "0".
                    default:
                        mShaoDaiGongJu = "0";
                }
            }
        });
        // This activity is the dialog's click listener, so the dialog's ok and cancel buttons are
        // handled in onClick.
        mTextButtonDialog = new TextButtonDialog(this, R.style.progress_dialog, this);
        mTextButtonDialog.setDialogContent("只能发布一条线路哦，重新发布将覆盖之前的线路");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-rolling runs only while the activity is in the foreground; onPause stops it.
        mNewsViewPager.startAutoRolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNewsViewPager.endAutoRolling();
    }

    @Override
    protected void initData() {
        pre = new Preferences(this);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            startMode = bundle
                    .getString("start_mode");
            // Only an edit launch carries a Passing under "pass". isNewPassing reads as false when
            // its key is missing.
            mPassing = (Passing) bundle.getSerializable("pass");
            isNewPassing = bundle.getBoolean("isNewPassing");
            if (mPassing != null) {
                // The vehicle controls are shown only for has-car passings, and the stored car
                // type code selects the matching button.
                if (mPassing.isHasCar()) {
                    tvCenter.setText("我有车");
                    mTvJiaotong.setVisibility(View.VISIBLE);
                    mLinearJiaotong.setVisibility(View.VISIBLE);
                    String gongju = mPassing.getCarType();
                    if (gongju.equals("1")) {
                        mGongJuGroup.check(R.id.btn_car);
                    } else if (gongju.equals("2")) {
                        mGongJuGroup.check(R.id.btn_motuo);
                    } else if (gongju.equals("3")) {
                        mGongJuGroup.check(R.id.btn_diandong);
                    } else if (gongju.equals("4")) {
                        mGongJuGroup.check(R.id.btn_zixing);
                    }
                } else {
                    tvCenter.setText("我没车");
                }
                String type = mPassing.getPassingWay();

                if (type.equals("1")) {
                    mTypeGoup.check(R.id.btn_danci);
                } else if (type.equals("2")) {
                    mTypeGoup.check(R.id.btn_shangban);
                } else if (type.equals("3")) {
                    mTypeGoup.check(R.id.btn_xiaban);
                }
                // The stored time is split at ":" and shown with the suffixes, so "07:30" becomes
                // "07点" and "30分".
                String[] arrStrings = mPassing.getStartTime().split(":");
                mHour.setText(new StringBuilder(arrStrings[0]).append("点").toString());
                mMinate.setText(new StringBuilder(arrStrings[1]).append("分").toString());
                String startPlace = mPassing.getStartPlace();
                mStartPlace.setText(startPlace);
                String endPlace = mPassing.getEndPlace();
                mEndPlace.setText(endPlace);
                // A missing remark leaves the remark field as laid out.
                String remart = mPassing.getLeaveMessage();
                if (remart != null) {
                    mRemart.setText(remart);
                }
            } else {
                // New passings default to single trip and car. The car button is checked even in
                // no-car mode, but the vehicle views are made visible only when startMode is "1".
                mTypeGoup.check(R.id.btn_danci);
                mGongJuGroup.check(R.id.btn_car);
                if (startMode != null
                        && startMode.equals("1")) {
                    tvCenter.setText("我有车");
                    mTvJiaotong.setVisibility(View.VISIBLE);
                    mLinearJiaotong.setVisibility(View.VISIBLE);
                } else if (startMode != null
                        && startMode.equals("0")) {
                    tvCenter.setText("我没车");
                }
            }
        }
        // The news list is requested on every initData, for new and edited passings alike.
        runLoadThread(PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_NEWS_LIST, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        // Unknown ids return this empty Msg.
        Msg msg = new Msg();
        switch (messageId) {
            case PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_NEWS_LIST:
                msg = PassingManager.getNewsList();
                break;
            case PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_ADD_PASSING:
                String id;
                if (isNewPassing) {
                    id = "0";
                } else {
                    id = mPassing.getId();
                }
                String type = null;
                // The has-car form submits type "1"; anything else, including the no-car form,
                // submits "2".
                if (startMode.equals("1")) {
                    type = "1";
                } else {
                    type = "2";
                }
                // Passed as it is, so it is null if no type button was ever checked.
                String pcType = mShaoDaiType;
                // The shown texts end in 点 and 分. For example, "7点" and "05分" each lose their last
                // character and are sent as "7:05".
                String hourTime = mHour.getText().toString();
                String minTime = mMinate.getText().toString();
                // 去掉末尾的“点”“分”，拼成 时:分
                String startTime = new StringBuilder(hourTime.substring(0,
                        hourTime.length() - 1)).append(":")
                        .append(minTime.substring(0, minTime.length() - 1)).toString();
                String toolType = null;
                // Falls back to "0" when the vehicle group never reported a change.
                if (mShaoDaiGongJu != null) {
                    toolType = mShaoDaiGongJu;
                } else {
                    toolType = "0";
                }
                String startPlace = mStartPlace.getText().toString();
                String endPlace = mEndPlace.getText().toString();
                String remark = mRemart.getText().toString();
                // The same call serves both create and edit; the id argument tells them apart.
                msg = PassingManager.addAndEditPassing(pre.getToken(), id, type, pcType,
                        startTime, toolType, startPlace, endPlace, remark, pre.getBookId());
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        // The base refresh runs first for every id.
        super.refresh(messageId, params);
        Msg msg = (Msg) params;
        switch (messageId) {
            case PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_NEWS_LIST:
                if (msg.isSuccess()) {
                    List<News> list = (List<News>) msg.getData();
                    // An empty or missing list leaves the pager with whatever adapter it already
                    // had.
                    if (list != null && list.size() > 0) {
                        mNewsViewPager.initPagerAdapter(list);
                    }
                }
                break;
            case PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_ADD_PASSING:
                // Closes the loading dialog with the server's message and the success flag.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.endLoad(msg.getMsg(), Boolean.valueOf(msg.isSuccess()), true);
                }
                if (msg != null && msg.isSuccess()) {
                    // PassingListActivity listens for this action and reloads from page 1. The
                    // saved Passing from the response travels under the extra key.
                    Intent intentBroad = new Intent(
                            "passing_add_edit_broad_cast");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(
                            "passing_add_edit_broad_cast_passint_item",
                            (Passing) msg.getData());
                    intentBroad.putExtras(bundle);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroad);
                    // The form closes only on success, so a failed submit keeps the entries for
                    // another try.
                    back();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == -1) {
            return;
        }
        switch (id) {
            case R.id.nav_img_back:
                finish();
                break;
            case R.id.nav_img_finish:
                // The trip type check applies only to has-car passings: an edited one whose
                // isHasCar is true, or a new one opened with start_mode "1".
                if (mPassing != null) {
                    if (mPassing.isHasCar()) {
                        if (mTypeGoup.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(this, "请选择拼车类型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    if (startMode != null
                            && startMode
                            .equals("1")) {
                        if (mTypeGoup.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(this, "请选择拼车类型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // The vehicle check depends on startMode alone, whether the passing is new or
                // edited.
                if (startMode.equals("1")) {
                    if (mGongJuGroup.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(this, "请选择交通工具", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // mHour stays empty until the time picker sets it or an edited passing fills it.
                if (mHour.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择出发时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mStartPlace.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择出发地点", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEndPlace.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any type other than single trip first asks for confirmation through
                // mTextButtonDialog, whose content says only one route can be published and a new
                // one replaces the old. Single trips are submitted at once.
                if (mTypeGoup.getCheckedRadioButtonId() != R.id.btn_danci) {
                    mTextButtonDialog.show();
                } else {
                    mDialog.startLoad();
                    runLoadThread(
                            PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_ADD_PASSING,
                            null);
                }
                break;
            case R.id.btn_confirm_cancel:
                mTextButtonDialog.dismiss();
                break;
            // Confirming submits exactly as the single-trip path does.
            case R.id.btn_confirm_ok:
                mTextButtonDialog.dismiss();
                mDialog.startLoad();
                runLoadThread(
                        PublishNeedDetailinfoMessageids.PUBLISH_NEED_DETAIL_INFO_ADD_PASSING,
                        null);
                break;
            case R.id.linear_time_pick:
                // The picker opens at the current time in 24-hour mode.
                Calendar calendar2 = Calendar.getInstance();
                new TimePickerDialog(PublishNeedDetailInfoActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // minute / 10 is 0 only for minutes 0 to 9, and those get a
                                // leading zero; for example, 8:05 is shown as "8点" and "05分".
                                // Hours are never padded.
                                if (minute / 10 <= 0) {
                                    mHour.setText(hourOfDay + "点");
                                    mMinate.setText("0" + minute + "分");
                                } else {
                                    mHour.setText(hourOfDay + "点");
                                    mMinate.setText(minute + "分");
                                }
                            }
                        }, calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE),
                        true).show();
                break;
            default:
                break;
        }
    }

}

/**
 * Message ids for the news load and the submit; they select the cases in loadData and refresh.
 */
interface PublishNeedDetailinfoMessageids {

    public final int PUBLISH_NEED_DETAIL_INFO_NEWS_LIST = 1036;

    public final int PUBLISH_NEED_DETAIL_INFO_ADD_PASSING = 1037;

}
