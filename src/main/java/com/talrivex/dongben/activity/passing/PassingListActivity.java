/*
 * Shows a paged, pull-to-refresh list of passing requests fetched for the stored token and book
 * id, and opens the detail, own-list and publish screens from it. Each load goes through
 * runLoadThread with LOAD_PASSING_LIST_BUTONDAN; loadData answers it by calling PassingManager,
 * and refresh merges the result into the list. mPageIndex is the shared page cursor: onRefresh
 * resets it to 1, onLoadMore advances it up to mPageCount, and refresh steps it back when a later
 * page fails. A local broadcast receiver, registered in initView and removed in onDestroy, reloads
 * from page 1 whenever a passing is added, edited or deleted.
 */
package com.talrivex.dongben.activity.passing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.PassingListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.PassingManager;
import com.talrivex.dongben.dialog.NewPassingTypeDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 获得拼带需求列表
 */
public class PassingListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView mXlvPassing = null;
    private List<Passing> mPassingList = null;
    private PassingListAdapter mListAdapter = null;
    /**
     * Page to request next; page 1 means the list and adapter are rebuilt rather than appended to.
     */
    private int mPageIndex = 1;
    /**
     * Total pages reported by the last successful load; while it is 0, onLoadMore never requests a
     * page.
     */
    private int mPageCount = 0;
    private NewPassingTypeDialog mSelectTypeDialog = null;
    private Preferences pre = null;
    private TextView mNoDataView = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_passing_list);
        ((TextView) findViewById(R.id.nav_txt_title)).setText("求捎带");
        TextView backIcon = (TextView) findViewById(R.id.nav_img_back);
        backIcon.setOnClickListener(this);
        TextView myPassing = (TextView) findViewById(R.id.nav_img_finish);
        myPassing.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.img_person);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myPassing.setCompoundDrawables(null, null, drawable, null);
        }
        myPassing.setOnClickListener(this);
        ImageView ivPassingAdd = (ImageView) findViewById(R.id.iv_passing_add);
        ivPassingAdd.setOnClickListener(this);
        mXlvPassing = (XListView) findViewById(R.id.xlv_passing);
        mXlvPassing.setPullLoadEnable(true);
        mXlvPassing.setCacheColorHint(0); // 设置拖动时的背景为透明色。
        mXlvPassing.hideFoooterView();
        mXlvPassing.setOnItemClickListener(this);
        mXlvPassing.setXListViewListener(this);
        // Stops any running spinner and stamps the header with the current time before the first
        // load.
        onLoaded();
        mNoDataView = (TextView) findViewById(R.id.tv_no_data);

        IntentFilter filter = new IntentFilter();
        filter.addAction("passing_add_edit_broad_cast");
        filter.addAction("passing_delete_broad_cast");
        // Registered here and unregistered in onDestroy, so updates only arrive while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

    }

    @Override
    protected void initData() {
        pre = new Preferences(this);
        mSelectTypeDialog = new NewPassingTypeDialog(this, this);
        mListAdapter = new PassingListAdapter(this);
        mPassingList = new ArrayList<Passing>();
        mListAdapter.setDataList(mPassingList);
        mXlvPassing.setAdapter(mListAdapter);
        mXlvPassing.startRefresh();
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = null;
        switch (messageId) {
            case SystemMessageIds.LOAD_PASSING_LIST_BUTONDAN:
                // The third argument is always the fixed value 1, and the page is whatever
                // mPageIndex holds at call time.
                msg = PassingManager.getPassingListByType(pre.getToken(), mPageIndex, 1,
                        pre.getBookId());
                // A successful response is read as a two-element array, with the page count in
                // element 0 and the page's list in element 1. The data is then replaced by the
                // list, so refresh sees only the list.
                if (msg.isSuccess() && msg.getData() != null && msg.getData() instanceof Object[]) {
                    Object[] obj = (Object[]) msg.getData();
                    if (obj[0] != null) {
                        mPageCount = (Integer) obj[0];
                    }
                    msg.setData(obj[1]);
                }
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        List<Passing> list = null;
        Msg msg = (Msg) params;
        switch (messageId) {
            case SystemMessageIds.LOAD_PASSING_LIST_BUTONDAN:
                // A failed or empty response becomes an empty list, so the merge below always has
                // a list to work with.
                if (msg != null && msg.isSuccess()) {
                    list = (List<Passing>) msg.getData();
                    if (list == null) {
                        list = new ArrayList<Passing>();
                    }
                } else {
                    mDialog.endLoad(msg.getMsg(), null);
                    list = new ArrayList<Passing>();
                }
                // Page 1 replaces both the list and the adapter, which drops rows left from
                // earlier pages. Later pages are appended to the same list, and the adapter is
                // told to redraw.
                if (mPageIndex == 1) {
                    mPassingList = list;
                    mListAdapter = new PassingListAdapter(PassingListActivity.this);
                    mListAdapter.setDataList(mPassingList);
                    mXlvPassing.setAdapter(mListAdapter);
                } else {
                    mPassingList.addAll(list);
                    mListAdapter.setDataList(mPassingList);
                    mListAdapter.notifyDataSetChanged();
                }
                // Visibility follows the whole accumulated list.
                if (mPassingList != null && mPassingList.size() > 0) {
                    mNoDataView.setVisibility(View.GONE);
                } else {
                    mNoDataView.setVisibility(View.VISIBLE);
                }
                // A failed later page is rolled back so that load-more asks for it again. For
                // example, if page 3 fails, mPageIndex returns to 2 and the next load-more
                // requests page 3 once more. A failed page 1 stays at 1.
                if (!(msg != null && msg.isSuccess()) && mPageIndex > 1) {
                    mPageIndex--;
                }
                // Ends the pull or load-more animation on success and failure alike.
                onLoaded();
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to a full reload from page 1.
            if (intent.getAction().equals("passing_add_edit_broad_cast")
                    || intent.getAction().equals("passing_delete_broad_cast")) {
                onRefresh();
            }
        }

    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 is View.NO_ID; views without an id are ignored.
        if (id == -1) {
            return;
        }
        switch (id) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.nav_img_finish:
                Intent intent = new Intent(PassingListActivity.this,
                        MyPassingListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_passing_add:
                mSelectTypeDialog.show();
                break;
            // The type dialog was built with this activity as its click listener, so its cancel
            // button and its two type buttons also arrive here.
            case R.id.btn_confirm_cancel:
                mSelectTypeDialog.dismiss();
                break;
            case R.id.passing_new_having_car:
                mSelectTypeDialog.dismiss();
                Intent passingHavingCar = new Intent(PassingListActivity.this,
                        PublishNeedDetailInfoActivity.class);
                // start_mode "1" opens the publish form in the has-car layout and "0" in the
                // no-car layout; isNewPassing true makes that form submit with id "0".
                passingHavingCar.putExtra("start_mode", "1");
                passingHavingCar.putExtra("isNewPassing", true);
                startActivity(passingHavingCar);
                break;
            case R.id.passing_new_no_car:
                mSelectTypeDialog.dismiss();
                Intent passingNoCar = new Intent(PassingListActivity.this,
                        PublishNeedDetailInfoActivity.class);
                passingNoCar.putExtra("start_mode", "0");
                passingNoCar.putExtra("isNewPassing", true);
                startActivity(passingNoCar);
                break;
            default:
                break;
        }
    }

    private void onLoaded() {
        mXlvPassing.stopRefresh();
        mXlvPassing.stopLoadMore();
        // Uses the device locale and a 24-hour clock for the last-refresh label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = formatter.format(curDate);
        mXlvPassing.setRefreshTime(strDate);
    }

    @Override
    public void onRefresh() {
        // The reset to page 1 happens inside the delayed task, so the reset and the load happen
        // together 500 ms after the pull.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(SystemMessageIds.LOAD_PASSING_LIST_BUTONDAN, null);
            }

        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With mPageCount 3, pages 2 and 3 are fetched on successive pulls. Once
                // mPageIndex reaches 3, the toast is shown and the footer is stopped instead.
                if (mPageIndex < mPageCount) {
                    mPageIndex++;
                    runLoadThread(SystemMessageIds.LOAD_PASSING_LIST_BUTONDAN, null);
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多的了", Toast.LENGTH_SHORT).show();
                    onLoaded();
                }
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is used as the index into mPassingList.
        int index = Long.valueOf(id).intValue();
        Passing info = mPassingList.get(index);
        Intent intent = new Intent(PassingListActivity.this, PassingDetailActivity.class);
        intent.putExtra("intent_bundle_key_single_passing_item", info);
        // Entries opened from this list are passed start mode 0.
        intent.putExtra("intent_bundle_key_qiushaodai_start_mode", 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

}

/**
 * Message id that ties runLoadThread calls to the matching case in loadData and refresh.
 */
interface SystemMessageIds {
    public final static int LOAD_PASSING_LIST_BUTONDAN = 1031;
}
