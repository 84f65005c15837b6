/*
 * Hosts three tabs in a ViewPager labelled by a PagerSlidingTabStrip with icons: a
 * CardMessageFragment, a CardListFragment and a CardMoreFragment. initView builds the three
 * fragments once, in the order that MyPagerAdapter's title and icon arrays assume, keeps all of
 * them alive, and opens on the middle tab. The public static RedPointMessage holds the first tab's
 * view, reachable without this instance. Selecting tab 0 hides it, and onDestroy clears it only
 * while it still points at this activity's view. loadData and refresh handle no message ids.
 */
package com.talrivex.dongben.activity.scan;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.PagerSlidingTabStrip;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.fragment.CardListFragment;
import com.talrivex.dongben.fragment.CardMessageFragment;
import com.talrivex.dongben.fragment.CardMoreFragment;

import java.util.ArrayList;
import java.util.List;

public class MainCardTabActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip mTabs;
    private CardMessageFragment mCardMessageFragment;
    private CardListFragment mCardListFragment;
    private CardMoreFragment mCardMoreFragment;
    private List<Fragment> mFramentList = new ArrayList<Fragment>();
    private long mExitTime = 0;
    private TextButtonDialog dialog = null;
    /**
     * Static, so it outlives this instance unless onDestroy clears it.
     */
    public static View RedPointMessage = null;
    private DisplayMetrics dm;
    /**
     * Starts at 1 to match setCurrentItem(1); the page listener keeps it in step with the selected
     * tab.
     */
    private int mCurrentPage = 1;

    @Override
    protected void initView() {
        // Android requires window features to be requested before setContentView, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_tab);

        mCardMessageFragment = new CardMessageFragment();
        mCardListFragment = new CardListFragment();
        mCardMoreFragment = new CardMoreFragment();
        // List order is tab order: index 0 messages, 1 card list, 2 more, matching titles, iconId
        // and iconSelectedId.
        mFramentList.add(mCardMessageFragment);
        mFramentList.add(mCardListFragment);
        mFramentList.add(mCardMoreFragment);

        dm = getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabs.setViewPager(pager);
        setTabsValue();
        // 设置默认ViewPager加载的界面层数
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(1);
        dialog = new TextButtonDialog(this, R.style.progress_dialog, this);
        // The first tab's layout view is exposed through the static field for the red dot.
        RedPointMessage = findViewById(R.id.tab_layout_1);
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        mTabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        mTabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        mTabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab文字及Indicator的颜色
        mTabs.setTextColor(Color.parseColor("#8e8e8e"));
        // "#00000000" has zero alpha, so the 4 dp indicator is drawn fully transparent; the
        // selected tab is marked only by its blue text.
        mTabs.setIndicatorColor(Color.parseColor("#00000000"));
        mTabs.setSelectedTextColor(Color.parseColor("#007aff"));
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Entering the first tab hides the red dot if it is showing; the other tabs only
                // record the index.
                switch (arg0) {
                    case 0:
                        mCurrentPage = 0;
                        // 隐藏消息红点
                        if (RedPointMessage.getVisibility() == View.VISIBLE) {
                            RedPointMessage.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        mCurrentPage = 1;
                        break;
                    case 2:
                        mCurrentPage = 2;
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Object[] objects = null;
        switch (messageId) {
            default:
                break;
        }
        return objects;
    }

    /**
     * 刷新界面
     */
    @Override
    protected void refresh(int messageId, Object params) {
        // Calls the base class first. When params is non-null it must be an Object[] whose first
        // element is a String, otherwise the casts throw; no message id has its own case.
        super.refresh(messageId, params);

        if (params != null) {
            Object[] objects = (Object[]) params;
            String objectToResult = (String) objects[0];
            switch (messageId) {
                default:
                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Clearing only when the field still holds this activity's view leaves a newer instance's
        // view in place and drops the reference to views being destroyed.
        if (RedPointMessage != null && RedPointMessage == findViewById(R.id.tab_layout_1)) {
            RedPointMessage = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {


    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTextTabProvider {

        /**
         * getCount comes from this array, so its three entries must stay aligned with mFramentList
         * and both icon arrays; a longer array would make getItem index past the list.
         */
        private final String[] titles = {"消息", "名片夹", "更多"};
        private final int[] iconId = {R.drawable.img_foot_news, R.drawable.name_card_normal,
                R.drawable.img_foot_more};
        private final int[] iconSelectedId = {R.drawable.img_foot_news_press, R.drawable.name_card_pre,
                R.drawable.img_foot_more_press};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView instead of creating a new fragment on each
            // call.
            return mFramentList.get(position);
        }

        @Override
        public int getPageIconResId(int position) {
            return iconId[position];
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return iconSelectedId[position];
        }
    }

}
