/*
 * Hosts the contact screen of the current book. It holds a nav bar, a two-page pager (group order
 * and pinyin order) driven only by a radio group, a create-book panel that replaces the contacts
 * when there is no book data, and a one-time guide overlay. Book name, the right-hand button's
 * icon and its visibility come from Preferences. They are set once in initView and set again by
 * the broadcast receiver whenever a book is selected, edited or updated. The receiver is
 * registered in initView and unregistered in onDestroy. Parent code calls setNoDataVisible and the
 * forwarding methods at the bottom.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.BackupMobileContactActivity;
import com.talrivex.dongben.activity.contact.ContactBookListActivity;
import com.talrivex.dongben.activity.contact.contactmanage.AddContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.GroupManageActivity;
import com.talrivex.dongben.activity.contact.contactmanage.ImportContactsActivity;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.dialog.ListViewDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFram implements View.OnClickListener,
                                                         RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Right-hand nav button. It shows an upload icon for a system book and an add icon otherwise,
     * and it is hidden unless the modify preference is "True".
     */
    private TextView mImgAdd = null;
    private TextView txt_title = null;
    private final String[] tabTitles = {"分组", "拼音"};
    /**
     * The order must match the tab positions: index 0 is the group fragment and index 1 the pinyin
     * fragment, as used by onCheckedChanged.
     */
    private List<Fragment> mFramentList = new ArrayList<>();
    private RadioGroup rg_contact_order_type = null;
    private ViewPager vp_contact_order = null;

    public final static String PLAY_CARD_IN = "1";
    public final static String PLAY_CARD_OUT = "2";
    public final static String PLAY_CARD_ATTENT_OUT = "3";

    /**
     * Remembered so that a setNoDataVisible call made before the views exist can be applied later
     * by initData.
     */
    private boolean isNoBookData = false;
    private RelativeLayout rl_main_view = null;
    private FrameLayout fl_no_book_data_container = null;
    private CreateBookTypeFragment mCreateBookTypeFragment;
    private ContactPinyinFragment mPinyinFragment;
    private ContactGroupFragment mGroupFragment;

    /**
     * Guide overlay shown only on the first display; the nav book icon or any of its shadow views
     * hides it.
     */
    private View ll_meng_ban_back_up = null;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All four actions lead to the same refresh in mEditContactReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_after_select_book");
        filter.addAction("intent_filter_string_edit_book");
        filter.addAction("intent_filter_string_update_manager");
        filter.addAction("intent_filter_string_after_get_cha_yi_data");
        getActivity().registerReceiver(mEditContactReceiver, filter);
        
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        txt_title = (TextView) view.findViewById(R.id.nav_txt_title);
        txt_title.setTextColor(Color.WHITE);
        View v_divider = view.findViewById(R.id.v_divider);
        v_divider.setVisibility(View.GONE);

        View rl_nav_bar_container = view.findViewById(R.id.rl_nav_bar_container);
        // Color 0 is fully transparent, so the fragment's own background shows through the nav
        // bar.
        rl_nav_bar_container.setBackgroundColor(0);

        TextView bookIcon = (TextView) view.findViewById(R.id.nav_img_back);
        bookIcon.setText("");
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets
        // bounds equal to its intrinsic minimum size before it is attached.
        Drawable drawable = getResources().getDrawable(R.drawable.img_book_list);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                               drawable.getMinimumHeight());
            bookIcon.setCompoundDrawables(drawable, null, null, null);
        }
        bookIcon.setOnClickListener(this);

        mImgAdd = (TextView) view.findViewById(R.id.nav_img_finish);
        mImgAdd.setText("");
        Preferences pre = new Preferences(getActivity());
        if (pre.getBookIsSystem()) {
            drawable = getResources().getDrawable(R.drawable.img_back_up_upload);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                mImgAdd.setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.img_add);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                mImgAdd.setCompoundDrawables(null, null, drawable, null);
            }
        }
        mImgAdd.setOnClickListener(this);
        // Compared case-insensitively, so "true" or "TRUE" also show the button; any other value
        // hides it. INVISIBLE keeps its space so the title layout does not shift.
        if (new Preferences(getActivity()).getIsmodify().equalsIgnoreCase("True")) {
            mImgAdd.setVisibility(View.VISIBLE);
        } else {
            mImgAdd.setVisibility(View.INVISIBLE);
        }

        mPinyinFragment = new ContactPinyinFragment();
        mGroupFragment = new ContactGroupFragment();

        mFramentList.add(mGroupFragment);
        mFramentList.add(mPinyinFragment);

        // The pager ignores all touch events, so swiping never changes pages; the page changes
        // only through the radio group.
        vp_contact_order = new ViewPager(getActivity()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either list.
        vp_contact_order.setOffscreenPageLimit(2);
        // A pager built in code has no id. FragmentPagerAdapter tags its fragments with the
        // container id, so a fixed id is needed for them to be found again after recreation.
        vp_contact_order.setId(1002);

        vp_contact_order.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        vp_contact_order.setOnPageChangeListener(this);

        rl_main_view = (RelativeLayout) view.findViewById(R.id.rl_main_view);
        LinearLayout ll_contact_main_view = (LinearLayout) view.findViewById(R.id.ll_contact_main_view);
        ll_contact_main_view.addView(vp_contact_order, lp);

        rg_contact_order_type = (RadioGroup) view.findViewById(R.id.rg_contact_order_type);
        rg_contact_order_type.setOnCheckedChangeListener(this);
        // Checking the group button triggers onCheckedChanged, which selects page 0 to match.
        rg_contact_order_type.check(R.id.rb_type_group);

        fl_no_book_data_container = (FrameLayout) view.findViewById(R.id.fl_no_book_data_container);
        // After recreation the child fragment manager has already restored the panel into its
        // container, so that instance is reused instead of adding a second one on top.
        Fragment restoredPanel = getChildFragmentManager().findFragmentById(R.id.fl_no_book_data_container);
        mCreateBookTypeFragment = restoredPanel instanceof CreateBookTypeFragment
            ? (CreateBookTypeFragment) restoredPanel : new CreateBookTypeFragment();
        mCreateBookTypeFragment.setIsShowBack(false);
        // The create-book panel is always present. Whether it or the contact view is shown is
        // decided only by setNoDataVisible.
        if (mCreateBookTypeFragment != restoredPanel) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fl_no_book_data_container, mCreateBookTypeFragment);
            ft.commit();
        }


        ll_meng_ban_back_up = view.findViewById(R.id.ll_meng_ban_back_up);
        Preferences pre1 = new Preferences(getActivity());
        // The flag is set at once, so the overlay appears on the first display only.
        if(pre1.getGuideMainPageLeftTopFlag() == false) {
            pre1.setGuideMainPageLeftTopFlag(true);
            ll_meng_ban_back_up.setVisibility(View.VISIBLE);
        } else {
            ll_meng_ban_back_up.setVisibility(View.GONE);
        }

        View v_mengban_top_shadow = view.findViewById(R.id.v_mengban_top_shadow);
        v_mengban_top_shadow.setOnClickListener(this);

        View v_mengban_bottom_shadow = view.findViewById(R.id.v_mengban_bottom_shadow);
        v_mengban_bottom_shadow.setOnClickListener(this);

        View v_mengban_right_shadow = view.findViewById(R.id.v_mengban_right_shadow);
        v_mengban_right_shadow.setOnClickListener(this);

        View v_mengban_top_right_shadow = view.findViewById(R.id.v_mengban_top_right_shadow);
        v_mengban_top_right_shadow.setOnClickListener(this);

        return view;
    }

    /**
     * Pages come from mFramentList, and titles and the page count come from tabTitles, so both
     * arrays must stay the same length.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFramentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the manager already holds a fragment for this position (for example after
            // recreation), getItem is not called and the list's fresh instance is never shown.
            // Keeping the returned instance makes the forwarding methods reach the visible
            // fragment.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ContactPinyinFragment) {
                mPinyinFragment = (ContactPinyinFragment) item;
            } else if (item instanceof ContactGroupFragment) {
                mGroupFragment = (ContactGroupFragment) item;
            }
            return item;
        }
    }

    @Override
    protected void initData() {
        Preferences pre = new Preferences(getActivity());
        // Runs after initView, so the views exist and any earlier no-data request stored in
        // isNoBookData can now take effect.
        txt_title.setText(pre.getBookName());
        setNoDataVisible(isNoBookData);
    }

    /**
     * Shows exactly one of the contact view and the create-book panel. For example, true hides
     * rl_main_view and shows the panel; false does the reverse.
     */
    public void setNoDataVisible(boolean isNoBookData) {
        this.isNoBookData = isNoBookData;
        // The flag is stored before this check, so a call made before the views are inflated is
        // not lost; initData applies it later.
        if (rl_main_view == null || fl_no_book_data_container == null) return;
        if (isNoBookData) {
            rl_main_view.setVisibility(View.GONE);
            fl_no_book_data_container.setVisibility(View.VISIBLE);
        } else {
            rl_main_view.setVisibility(View.VISIBLE);
            fl_no_book_data_container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                // Opening the book list counts as having seen the guide, so the overlay is hidden
                // first.
                ll_meng_ban_back_up.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(), ContactBookListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_img_finish:
                Preferences pre = new Preferences(getActivity());
                // A system book's button opens the backup screen; any other book shows the add
                // menu instead.
                if (pre.getBookIsSystem()) {
                    intent = new Intent(getActivity(), BackupMobileContactActivity.class);
                    startActivity(intent);
                } else {
                    showTypeDlg();
                }
                break;
            // Any tap on the overlay's shadow areas dismisses the guide.
            case R.id.v_mengban_top_shadow:
            case R.id.v_mengban_right_shadow:
            case R.id.v_mengban_top_right_shadow:
            case R.id.v_mengban_bottom_shadow:
                ll_meng_ban_back_up.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(mEditContactReceiver);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_type_group:
                vp_contact_order.setCurrentItem(0);
                break;
            case R.id.rb_type_pinyin:
                vp_contact_order.setCurrentItem(1);
                break;
        }
    }

    /**
     * Reloads everything that depends on the current book after any of the four registered
     * actions. Because the guide flag is already set by then, later broadcasts hide the overlay
     * rather than show it again.
     */
    private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ("intent_filter_string_after_select_book"
                                   .equals(intent.getAction()) ||
                                   "intent_filter_string_update_manager"
                                   .equals(intent.getAction()) ||
                                   "intent_filter_string_edit_book"
                                   .equals(intent.getAction()) || "intent_filter_string_after_get_cha_yi_data".equals(intent.getAction()))) {
                Preferences pre = new Preferences(getActivity());
                txt_title.setText(pre.getBookName());
                // Uses the same icon rule as initView, so a switch between a system book and
                // another book updates the button without recreating the fragment.
                if (pre.getBookIsSystem()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.img_back_up_upload);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        mImgAdd.setCompoundDrawables(null, null, drawable, null);
                    }
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.img_add);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        mImgAdd.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                if (pre.getIsmodify().equalsIgnoreCase("True")) {
                    mImgAdd.setVisibility(View.VISIBLE);
                } else {
                    mImgAdd.setVisibility(View.INVISIBLE);
                }

                if(pre.getGuideMainPageLeftTopFlag() == false) {
                    pre.setGuideMainPageLeftTopFlag(true);
                    ll_meng_ban_back_up.setVisibility(View.VISIBLE);
                } else {
                    ll_meng_ban_back_up.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 设置右侧滚动SideBarDialog的显示或隐藏
     */
    public void setVisibleOfSortSideBarDialog(boolean isShow) {
        // The pinyin page may not exist yet, so the call is skipped until it does.
        if (mPinyinFragment != null) {
            mPinyinFragment.setVisibleOfSortSideBarDialog(isShow);
        }
    }

    /**
     * Builds a three-item menu anchored under the right-hand button. Positions 0, 1 and 2 map to
     * phone-contacts import, manual add and group management in the click handler below.
     */
    private void showTypeDlg() {
        List<ListViewDialog.ListDataEntity> dataList = new ArrayList<>();
        ListViewDialog.ListDataEntity item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_contact_local_import;
        item.text = "手机通讯录导入";
        dataList.add(item);

        item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_contact_manual_add;
        item.text = "手动添加";
        dataList.add(item);

        item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_contact_manage_group;
        item.text = "管理分组";
        dataList.add(item);

        ListViewDialog dlgAddType = new ListViewDialog(getActivity(), R.style.MyDialogStyle,
                                                       "", dataList,
                                                       new android.widget.AdapterView
                                                           .OnItemClickListener() {
                                                           @Override
                                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                               // The book id and name are read from Preferences at
                                                               // click time, so they reflect the book selected at
                                                               // that moment.
                                                               Preferences pre = new Preferences(view.getContext());
                                                               Intent intent;
                                                               switch (position) {
                                                                   /* 导入 */
                                                                   case 0:
                                                                       intent = new Intent(view.getContext(), ImportContactsActivity.class);
                                                                       // Import and manual add both receive the current
                                                                       // book as an extra, each under its own key. Group
                                                                       // management receives no extra.
                                                                       Book book = new Book();
                                                                       book.setId(pre.getBookId());
                                                                       book.setName(pre.getBookName());
                                                                       intent.putExtra("intent_bundle_key_import_contact", book);
                                                                       startActivity(intent);
                                                                       break;
                                                                   case 1:
                                                                       intent = new Intent(view.getContext(), AddContactActivity.class);
                                                                       Book bookAdd = new Book();
                                                                       bookAdd.setId(pre.getBookId());
                                                                       bookAdd.setName(pre.getBookName());
                                                                       intent.putExtra("intent_bundle_key_add_member_on_book", bookAdd);
                                                                       startActivity(intent);
                                                                       break;
                                                                   case 2:
                                                                       intent = new Intent(view.getContext(), GroupManageActivity.class);
                                                                       startActivity(intent);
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
                // A dim amount of 0 leaves the screen behind the popup undimmed, so it looks like
                // a dropdown rather than a modal dialog.
                lP.dimAmount = 0;
                lP.gravity = Gravity.TOP | Gravity.RIGHT;
                // Offsets and width are dp values converted to pixels. For example, at density 2.0
                // this gives x=34 and y=80 from the top-right corner, and a width of 320.
                lP.x = (int) (17 * dm.density);
                lP.y = (int) (40 * dm.density);
                lP.width = (int) (160 * dm.density);
            }
        };
        // A tap outside the popup or the back key closes it without choosing an item.
        dlgAddType.setCancelable(true);
        dlgAddType.setCanceledOnTouchOutside(true);
        dlgAddType.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to the create-book panel; the pager fragments do not receive
        // them through this path.
        mCreateBookTypeFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Forwards to the pinyin page only; does nothing when that page is not yet set.
     */
    public void onAfterPlayCardResume() {
        if (mPinyinFragment != null) {
            mPinyinFragment.onAfterPlayCardResume();
        }
    }

}
