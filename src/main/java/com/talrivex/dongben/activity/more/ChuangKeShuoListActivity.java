/*
 * Shows a paged list of News items fetched with the saved token. A pull-to-refresh resets to page
 * 1, and a load-more fetches the next page. Each request goes through runLoadThread with message
 * id 999. loadData asks ChuangKeInfoManager for the page held in mPageIndex, and refresh merges
 * the returned list into mDataList and redraws the adapter. mPageIndex and mTotalPage are shared
 * by the refresh, load-more and result paths, so each request must set the page before it starts.
 * Tapping a row opens CommonWebActivity on that item's target URL.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.adapter.ChuangKeShuoListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.ChuangKeInfoManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 创客说列表
 *
 */

public class ChuangKeShuoListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener{

    /**
     * Shown only when there are no rows after a load result is handled.
     */
    private LinearLayout ll_no_data_container = null;

    private TextView tvNavTitle = null;

    private XListView mListView = null;
    private ChuangKeShuoListAdapter mAdapter = null;
    /**
     * 1-based page number for the next or current request; the result handler rolls it back when a
     * later page fails.
     */
    private int mPageIndex = 1;
    /**
     * Page count reported by the last successful response; 0 until one arrives, which makes
     * load-more report that nothing is left.
     */
    private int mTotalPage = 0;

    private List<News> mDataList = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chuangkeshuo_list);

        mListView = (XListView)findViewById(R.id.xlv_chuangkeshuo);
        mListView.setPullLoadEnable(true);
        mListView.setCacheColorHint(0);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Stops any header or footer spinner and stamps the refresh time before the first load has
        // run.
        this.onLoaded();

        ll_no_data_container = (LinearLayout)findViewById(R.id.ll_no_data_container);
        TextView bookIcon = (TextView)findViewById(R.id.nav_img_back);
        bookIcon.setOnClickListener(this);
        tvNavTitle = (TextView)findViewById(R.id.nav_txt_title);
        tvNavTitle.setText("创客说");
    }

    @Override
    public void initData() {
        mDataList = new ArrayList<News>();
        mAdapter = new ChuangKeShuoListAdapter(this);
        mAdapter.setDataList(mDataList);
        mListView.setAdapter(mAdapter);
        // Assigns the adapter to an empty list first, so the list view has an adapter before any
        // data comes back.
        mListView.startRefresh();
    }

    @Override
    protected Object loadData(final int messageId, Object params) {
        Msg msg = null;
        switch (messageId) {
            case 999:
                // Reads mPageIndex at request time, so the page was already set by onRefresh or
                // onLoadMore before runLoadThread.
                msg = ChuangKeInfoManager.getChuangkeShuoList(new Preferences(this).getToken(), mPageIndex);
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg)params;
        switch (messageId) {
            case 999:
                this.onLoaded();
                if (msg.isSuccess() && msg.getData() != null) {
                    List<News> list = (List<News>) msg.getData();
                    // The total page count arrives as a string in the result field; an empty
                    // string counts as 0 pages.
                    mTotalPage = TextUtils.isEmpty(msg.getResult()) ? 0 : Integer.valueOf(msg.getResult());

                    // Page 1 replaces the whole list with the returned one, which drops old rows
                    // on refresh; later pages are appended.
                    if (mPageIndex == 1) {
                        mDataList = list;
                    } else {
                        mDataList.addAll(list);
                    }
                    if (mAdapter == null) {
                        mAdapter = new ChuangKeShuoListAdapter(this);
                        mAdapter.setDataList(mDataList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPageIndex > 1) {
                    mPageIndex--;
                }

                if(mDataList != null && mDataList.size()>0){
                    ll_no_data_container.setVisibility(View.GONE);
                }else{
                    ll_no_data_container.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void onLoaded() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = formatter.format(curDate);
        mListView.setRefreshTime(strDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case -1:
                break;

            case R.id.nav_img_back:
                back();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay lets the pull animation show before the reload. Resetting to page 1
        // makes the result handler replace rather than append.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(999,null);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads only while pages remain. With mTotalPage 3, page 2 moves to 3 and loads;
                // at page 3 it shows the no-more toast and calls onLoaded so the footer stops
                // spinning.
                if (mPageIndex < mTotalPage) {
                    mPageIndex++;
                    runLoadThread(999,null);
                } else {
                    Toast.makeText(ChuangKeShuoListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
                    onLoaded();
                }
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row id, not the position, so this relies on the adapter's getItemId giving the
        // index into mDataList.
        int index = (int)id;
        News inFoItem=mDataList.get(index);
        Intent intent = new Intent(ChuangKeShuoListActivity.this, CommonWebActivity.class);
        // The URL, a fixed title and the whole News item are passed so the web screen can show and
        // share it.
        intent.putExtra("intent_bundle_key_common_web_view_url", inFoItem.getTargetURL());
        intent.putExtra("intent_bundle_key_common_web_view_title", "创客说");
        intent.putExtra("share_web_news",inFoItem);
        startActivity(intent);
    }
}
