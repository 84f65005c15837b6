/*
 * Shows the fund records of one selected year for the stored ID card, with a horizontal year
 * picker running from the current year down to 1991. On each load, loadData counts the year's rows
 * in a transaction. If any exist they are read and shown through refresh. If not,
 * ProvidentFundUtil.getListData is asked to report to mGongjijinHandler. That handler stores only
 * records not already present, rereads the year and shows it through setDataSuccess. setSelect
 * moves the selection flag inside yearList and starts a new load, and mCurrentYear decides which
 * year every query uses.
 */
package com.talrivex.dongben.activity.gongjijin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.CalendarYearsAdapter;
import com.talrivex.dongben.adapter.GongJiJinHistoryListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.HorizontalListView;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GongJiJinHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Oldest selectable year; the index arithmetic in onClick and setSelect depends on the list
     * ending at this year.
     */
    private static final int DEFAULT_START_YEAR = 1991;
    /**
     * Each entry holds a year at index 0 and a selection flag at index 1, 1 for the shown year and
     * 0 otherwise, ordered newest first.
     */
    private List<Integer[]> yearList = new ArrayList<>();
    private CalendarYearsAdapter calAdapter = null;
    /**
     * Year used by every query; also tells setSelect and onClick which entry is selected now.
     */
    private int mCurrentYear = 0;

    private GongJiJinHistoryListAdapter mAdapter = null;
    private ListView lv_gongjijin_history = null;
    private HorizontalListView hlv_calendar_year = null;
    private View ll_no_data_container = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gongjijin_history);

        TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
        TextView tvRight = (TextView) findViewById(R.id.nav_img_finish);
        tvTitle.setText("查询公积金");
        tvRight.setVisibility(View.INVISIBLE);

        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);

        lv_gongjijin_history = (ListView) findViewById(R.id.lv_gongjijin_history);
        hlv_calendar_year = (HorizontalListView) findViewById(R.id.hlv_calendar_year);
        hlv_calendar_year.setOnItemClickListener(this);
        View ll_year_switch_right = findViewById(R.id.ll_year_switch_right);
        ll_year_switch_right.setOnClickListener(this);

        ll_no_data_container = findViewById(R.id.ll_no_data_container);
    }

    @Override
    protected void initData() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        mCurrentYear = cal.get(Calendar.YEAR);
        // Clamps a clock set before 1991, so the list below always holds at least one year.
        if (mCurrentYear < DEFAULT_START_YEAR) {
            mCurrentYear = DEFAULT_START_YEAR;
        }

        // Builds the years in descending order, so index 0 is the newest year and the last index
        // is 1991.
        for (int i = mCurrentYear; i >= DEFAULT_START_YEAR; i--) {
            Integer[] item = new Integer[2];
            item[0] = i;
            if (i == mCurrentYear) {
                item[1] = 1;
            } else {
                item[1] = 0;
            }
            yearList.add(item);
        }

        calAdapter = new CalendarYearsAdapter(GongJiJinHistoryActivity.this, yearList);
        hlv_calendar_year.setAdapter(calAdapter);

        mDialog.startLoad();
        // Starts the first load for the current year; loadData and refresh handle request 999.
        runLoadThread(999, null);
    }

    @Override
    protected Object loadData(int requestId, Object extra) {
        Msg msg = new Msg();
        switch (requestId) {
            case 999:
                final String idCard = new Preferences(GongJiJinHistoryActivity.this)
                        .getGongjijinIdCard();
                final UserAmountDbManager dbManager = UserAmountDbManager
                        .getInstance(GongJiJinHistoryActivity.this);
                // Counts the stored rows for the selected year inside a transaction; true only
                // when the first column of the first row is above zero.
                SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

                    @Override
                    public Object execSQL(SQLiteDatabase dataBase) {
                        Cursor cursor = null;
                        boolean isExit = false;
                        try {
                            String sql = dbManager.getSqlForSelectGongjijinByYear(
                                    String.valueOf(mCurrentYear), idCard);
                            cursor = dataBase.rawQuery(sql, null);
                            if (cursor.moveToFirst()) {
                                if (cursor.getInt(0) > 0) {
                                    isExit = true;
                                } else {
                                    isExit = false;
                                }
                            } else {
                                isExit = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return isExit;
                    }
                };
                Object resultData = SqliteTools.getInstance(GongJiJinHistoryActivity.this)
                        .execTransaction(iTranscation);
                boolean isExit;
                // A null result from execTransaction is treated as no stored rows.
                if (resultData == null) {
                    isExit = false;
                } else {
                    isExit = (Boolean) resultData;
                }
                // On a cache miss the message stays without data and is not marked successful, so
                // refresh changes nothing; mGongjijinHandler fills the list once the fetch
                // replies.
                if (isExit) {
                    List<GongJiJinDetail> dataList = dbManager.getGongjijinByYear(
                            String.valueOf(mCurrentYear), idCard);
                    msg.setData(dataList);
                    msg.setSuccess(true);
                } else {
                    ProvidentFundUtil.getInstance().getListData(mGongjijinHandler);
                }
                break;

            default:
                break;
        }
        return msg;
    }

    /**
     * Handles the reply to getListData: what 0 shows an empty list, and what 1 carries the fetched
     * records in msg.obj.
     */
    private Handler mGongjijinHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取失败
                    mDialog.onlyEndLoadAnimation();
                    setDataSuccess(new ArrayList<GongJiJinDetail>());
                    break;
                case 1: {
                    // 获取成功
                    final List<ProvidentFundUtil.FundRecord> fundRecords = (List<ProvidentFundUtil.FundRecord>) msg.obj;
                    // A success reply without a list is shown as an empty year, so the no-data
                    // view appears.
                    if (fundRecords == null) {
                        mDialog.onlyEndLoadAnimation();
                        setDataSuccess(new ArrayList<GongJiJinDetail>());
                        return false;
                    }
                    // The database writes and the reread run on a new thread, and the result is
                    // posted back through mHandler before setDataSuccess touches the views.
                    new Thread() {
                        public void run() {
                            final UserAmountDbManager dbManager = UserAmountDbManager
                                    .getInstance(GongJiJinHistoryActivity.this);
                            final String idCard = new Preferences(GongJiJinHistoryActivity.this)
                                    .getGongjijinIdCard();
                            SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

                                @Override
                                public Object execSQL(SQLiteDatabase dataBase) {
                                    // Each fetched record is mapped into a GongJiJinDetail and
                                    // inserted only if a matching row is not found, so repeated
                                    // fetches add no duplicates.
                                    for (ProvidentFundUtil.FundRecord fundRecord : fundRecords) {
                                        GongJiJinDetail item = new GongJiJinDetail();
                                        item.setGongJiJinDate(fundRecord.getPayForDate());
                                        item.setBalance(fundRecord.getBalance());
                                        item.setInMoney(fundRecord.getAddMoney());
                                        item.setOutMoney(fundRecord.getReduceMoney());
                                        item.setSendDate(fundRecord.getTradeDate());
                                        item.setType(fundRecord.getOperationType());

                                        // A failed lookup leaves isExit false, so that record is
                                        // inserted.
                                        Cursor cursor = null;
                                        boolean isExit = false;
                                        try {
                                            String sql = dbManager.getSqlForSelectGongjijin(item,
                                                    idCard);
                                            cursor = dataBase.rawQuery(sql, null);
                                            if (cursor.moveToFirst()) {
                                                if (cursor.getInt(0) > 0) {
                                                    isExit = true;
                                                } else {
                                                    isExit = false;
                                                }
                                            } else {
                                                isExit = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }

                                        if (!isExit) {
                                            String sql = dbManager.getSqlForInsertGongjijin(item,
                                                    idCard);
                                            dataBase.execSQL(sql);
                                        }
                                    }
                                    return null;
                                }
                            };
                            SqliteTools.getInstance(GongJiJinHistoryActivity.this).execTransaction(
                                    iTranscation);
                            // 数据库操作完成
                            final List<GongJiJinDetail> dataList = dbManager.getGongjijinByYear(
                                    String.valueOf(mCurrentYear), idCard);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.onlyEndLoadAnimation();
                                    setDataSuccess(dataList);
                                }
                            });
                        };
                    }.start();
                }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void refresh(int requestId, Object result) {
        Msg msg = (Msg) result;
        switch (requestId) {
            case 999:
                // Only a successful load with data updates the list; the adapter is created once
                // and reused afterwards.
                if (msg.isSuccess()) {
                    if (msg.getData() != null) {
                        List<GongJiJinDetail> dataList = (List<GongJiJinDetail>) msg.getData();
                        mDialog.onlyEndLoadAnimation();
                        if (mAdapter == null) {
                            mAdapter = new GongJiJinHistoryListAdapter(this, dataList);
                            lv_gongjijin_history.setAdapter(mAdapter);
                        } else {
                            mAdapter.setData(dataList);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The no-data view follows the list size: shown for null or empty, hidden
                        // otherwise.
                        if (dataList == null || dataList.size() <= 0) {
                            ll_no_data_container.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_data_container.setVisibility(View.GONE);
                        }
                    }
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
            case R.id.ll_year_switch_right:
                // A year's index is the list size minus its offset from 1991 plus one; with 5
                // entries (1995 down to 1991), 1993 sits at 5 - 3 = 2. The right arrow moves one
                // step to the next older year and stops at 1991.
                int oldIndex = yearList.size() - (mCurrentYear - DEFAULT_START_YEAR + 1);
                if (oldIndex + 1 < yearList.size()) {
                    setSelect(oldIndex + 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.hlv_calendar_year:
                setSelect(position);
                break;

            default:
                break;
        }
    }

    private void setSelect(final int position) {
        // Out-of-range positions are ignored, and so is choosing the year already shown, which
        // avoids a needless reload.
        if (position < yearList.size() && position >= 0) {

            if (mCurrentYear == yearList.get(position)[0]) {
                return;
            }

            // Clears the flag on the old year's entry before setting it on the new one, so only
            // one entry is marked.
            int oldIndex = yearList.size() - (mCurrentYear - DEFAULT_START_YEAR + 1);
            yearList.get(oldIndex)[1] = 0;
            mCurrentYear = yearList.get(position)[0];
            yearList.get(position)[1] = 1;
            calAdapter.setData(yearList);
            hlv_calendar_year.setSelection(position);
            calAdapter.notifyDataSetChanged();
            // Starts a new load for the year just chosen, which again tries the database first.
            mDialog.startLoad();
            runLoadThread(999, null);
        }
    }
    /**
     * Same list and no-data handling as refresh, for results that come from mGongjijinHandler
     * rather than loadData; an empty list shows the no-data view.
     */
    private void setDataSuccess(List<GongJiJinDetail> dataList) {
        if (mAdapter == null) {
            mAdapter = new GongJiJinHistoryListAdapter(this, dataList);
            lv_gongjijin_history.setAdapter(mAdapter);
        } else {
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
        }

        if (dataList == null || dataList.size() <= 0) {
            ll_no_data_container.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_container.setVisibility(View.GONE);
        }
    }
}
