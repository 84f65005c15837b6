/*
 * Shows the recharge log of one red packet, chosen by the hbId intent extra, in a pull-to-refresh
 * list. A refresh or load-more gesture posts a delayed task that sets mPageIndex and calls
 * runLoadThread with id 999. loadData then requests the log through RedPackageManager with the
 * saved token, and refresh merges the rows into mList, updates the adapter and shows or hides the
 * empty view. onLoaded stops both list indicators and is called wherever a load round ends.
 */
package com.talrivex.dongben.activity.red;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RedRechargeListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedRechargeListActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener{

    private XListView mXlvRedRecord = null;
    private RedRechargeListAdapter mListAdapter = null;
    /**
     * Rows shown by the adapter; a page-1 result replaces them and later pages are appended.
     */
    private List<String[]> mList = new ArrayList<String[]>();
    /**
     * onRefresh resets this to 1, which is what makes refresh drop the old rows.
     */
    private int mPageIndex = 1;
    /**
     * Load-more advances mPageIndex only while it is below this count.
     */
    private int mPageCount = 0;
    private String hbId;
    private LinearLayout layNoData;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_recharge_list);

        TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);

        TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
        navTitle.setText("充值记录");
        layNoData = (LinearLayout) findViewById(R.id.layNoData);

        mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
        mXlvRedRecord.setPullLoadEnable(true);
        mXlvRedRecord.setCacheColorHint(0);
        mXlvRedRecord.setXListViewListener(this);
        mXlvRedRecord.hideFoooterView();

        // Called once here so the header shows a refresh time before any data arrives.
        onLoaded();
    }

    @Override
    protected void initData() {

        if (getIntent() != null) {
            // hbId must be read before any load, since loadData passes it to the request.
            hbId = getIntent().getStringExtra("hbId");
            // The adapter is created here, so refresh normally takes the branch that merges into
            // the existing mList.
            mListAdapter = new RedRechargeListAdapter(this);
            mXlvRedRecord.setAdapter(mListAdapter);
            mXlvRedRecord.startRefresh();

        }
    }

    @Override
    protected Object loadData(int msgId, Object object) {
        Msg msg = new Msg();
        switch (msgId) {
            // 999: load the recharge log of the red packet
            case 999:
                // The request carries only the token and hbId; mPageIndex is not sent.
                msg = RedPackageManager.hb_amount_log(
                        new Preferences(this).getToken(), hbId);
                break;

            default:
                break;
        }
        // Unknown ids return an empty Msg rather than null.
        return msg;
    }

    @Override
    protected void refresh(int msgId, Object object) {
        Msg msg = (Msg) object;
        switch (msgId) {
            case 999:
                if (msg != null&&msg.isSuccess()) {
                    if (msg.getData() != null) {
                        List<String[]> curList = (List<String[]>) msg.getData();
                        if (mListAdapter == null) {
                            mList = curList;
                            mListAdapter = new RedRechargeListAdapter(this);
                            mListAdapter.setDataList(mList);
                            mXlvRedRecord.setAdapter(mListAdapter);
                        } else {
                            // Page 1 means a fresh refresh, so old rows are cleared first; on a
                            // later page, 10 existing rows plus 5 new ones give 15.
                            if (mPageIndex == 1) {
                                mList.clear();
                            }
                            mList.addAll(curList);
                            mListAdapter.setDataList(mList);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A null or failed result empties the list, so the empty view is shown below.
                    mList.clear();
                    mListAdapter.setDataList(mList);
                    mListAdapter.notifyDataSetChanged();
                }
                // A successful result with null data keeps the previous rows, and the empty view
                // follows their count.
                if (mList.size() > 0) {
                    layNoData.setVisibility(View.GONE);
                } else {
                    layNoData.setVisibility(View.VISIBLE);
                }
                onLoaded();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.nav_img_back:
                back();
                break;
            default:
                break;
        }
    }

    private void onLoaded() {

        // Both indicators are stopped because onLoaded ends either a refresh or a load-more.
        mXlvRedRecord.stopRefresh();
        mXlvRedRecord.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        mXlvRedRecord.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh() {

        // The reload runs 500 ms later on mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPageIndex = 1;

                runLoadThread(999, null);
            }
        }, 500);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	// With mPageCount 3, page 1 moves to page 2 and reloads; at page 3 it shows the
            	// toast instead.
            	if (mPageIndex < mPageCount) {
	                mPageIndex++;
	                runLoadThread(999, null);
            	} else {
            		Toast.makeText(RedRechargeListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
            		// No load starts in this branch, so the footer indicator has to be stopped
            		// here.
            		onLoaded();
            	}
            }
        }, 500);

    }

}
