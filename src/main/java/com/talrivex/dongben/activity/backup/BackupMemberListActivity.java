/*
 * Shows the members of one contact backup as a paged list. The caller passes a string array in the
 * intent, and initData uses it for the title and the footer text and then starts load 999.
 * loadData fetches one page of backup detail for curPageNum and records the total page count from
 * the reply. refresh appends that page and requests the next one straight away, until every page
 * is in mList. Tapping a member opens BackupMemberDetailActivity with the option to add it to the
 * local contacts.
 */
package com.talrivex.dongben.activity.backup;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.BackupMemberListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BackupContactsManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 备份列表详情
 * 
 * @ClassName: BackupMemberListActivity
 * 
 */
public class BackupMemberListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView txt_title;
    // 成员
    private ListView xlv_member = null;
    private BackupMemberListAdapter mListAdapter = null;
    private List<Member> mList = new ArrayList<Member>();
    private TextView footerView;
    /** 主表ID 列表标题 总数 分组 **/
    private String[] mInfo = null;
    /**
     * curPageNum is the 1-based page to fetch next. totalPageNum comes from the result of each
     * reply and stays 0 until the first one arrives.
     */
    private int curPageNum = 1;
    private int totalPageNum = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_back_up_member_list);
        txt_title = (TextView) findViewById(R.id.nav_txt_title);

        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);
        TextView imgRight = (TextView) findViewById(R.id.nav_img_finish);
        imgRight.setVisibility(View.INVISIBLE);

        xlv_member = (ListView) findViewById(R.id.xlv_member);
        xlv_member.setCacheColorHint(0);
        xlv_member.setOnItemClickListener(this);

        // Footer below all member rows, styled in code. Its text is set in initData from mInfo[2]
        // and mInfo[3].
        footerView = new TextView(this);
        footerView.setTextColor(Color.parseColor("#898989"));
        footerView.setTextSize(12);
        footerView.setGravity(Gravity.CENTER);
        int leftRightPadding = DensityUtil.dip2px(this, 16);
        int topPadding = DensityUtil.dip2px(this, 20);
        int bottomPadding = DensityUtil.dip2px(this, 4);
        footerView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);

        xlv_member.addFooterView(footerView);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            mInfo = intent.getStringArrayExtra("member_info");
            if (mInfo != null) {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                // mInfo[1] must match yyyy-MM-dd HH:mm:ss and is shown as year, month and day
                // only. An empty or unparsable value leaves the title unset after the stack trace
                // is printed.
                String dateStr = mInfo[1];
                if (!TextUtils.isEmpty(dateStr)) {
                    try {
                        Date date = sdfDate.parse(dateStr);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
                                Locale.getDefault());
                        txt_title.setText(sdf.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                footerView.setText("联系人" + mInfo[2] + " , 分组" + mInfo[3]);
            }
        }
        // Starts the first page load; the reply reaches refresh under the same id 999.
        runLoadThread(999, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        switch (messageId) {
            case 999:
                // Without the intent array no request is made, and the new, empty Msg is handed
                // back to refresh.
                if (mInfo != null) {
                    msg = BackupContactsManager.get_back_up_detail(new Preferences(this).getToken(),
                            mInfo[0], curPageNum, true);
                    if (!TextUtils.isEmpty(msg.getResult())) {
                        // The reply's result field carries the total page count as text, e.g. "3".
                        // An empty result keeps the previous total.
                        totalPageNum = Integer.valueOf(msg.getResult());
                    }

                }
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg) params;
        switch (messageId) {
            case 999:
                if (msg.isSuccess() && msg.getData() != null) {
                    // Page 1 starts a fresh list, so a reload from the first page does not
                    // duplicate rows.
                    if (curPageNum == 1)
                        mList.clear();
                    if (curPageNum <= totalPageNum) {
                        List<Member> list = (List<Member>) msg.getData();
                        mList.addAll(list);
                        // With totalPageNum 3, page 1 is added and page 2 requested, then page 2
                        // is added and page 3 requested, then page 3 is added and loading stops.
                        // All pages are therefore fetched back to back without scrolling.
                        if (curPageNum < totalPageNum) {
                            curPageNum++;
                            runLoadThread(999, null);
                        }
                    }
                    // The adapter is created on the first successful reply; later replies only
                    // hand it the grown mList and redraw.
                    if (mListAdapter == null) {
                        mListAdapter = new BackupMemberListAdapter(this, mList);
                        xlv_member.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.setData(mList);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 备份联系人列表
        int pos = (int) id;
        if (pos >= 0 && pos < mList.size()) {
            Member item = mList.get(pos);
            Intent intent = new Intent(BackupMemberListActivity.this,
                    BackupMemberDetailActivity.class);
            intent.putExtra("intent_bundle_key_single_member_item", item);
            // true lets the detail screen offer adding this backed-up member to the local
            // contacts; MobileContactActivity passes false for the same key.
            intent.putExtra("is_show_add_to_local", true);
            startActivity(intent);
        }
    }

}
