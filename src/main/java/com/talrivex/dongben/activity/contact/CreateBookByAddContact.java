/*
 * A screen where the user types contacts into a growing list of input rows, each holding a name, a
 * phone and a group, and then submits them into a book. The book comes from the launching intent,
 * or a placeholder is made if the intent has none. Each row's text watchers write straight into
 * the matching Member in phoneNumberList, found by the row index stored in each field's tag, and
 * name or phone edits recompute whether Finish is enabled. Finish hands off through runLoadThread;
 * loadData creates the book with the contacts, and refresh shows the result and, on success,
 * broadcasts and opens the main tab screen. A location lookup started in initData fills in the
 * book's creation location when it reports back.
 */
package com.talrivex.dongben.activity.contact;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DealImportAndAddContactTool;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.fragment.CreateBookTypeFragment;
import com.talrivex.dongben.util.LocationUtil;

import java.util.ArrayList;

public class CreateBookByAddContact extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Book the contacts are attached to; it is never null after initData, and its creation
     * location is overwritten whenever the location callback fires.
     */
    private Book mImportBook = null;
    private TextView navLeft = null;
    private TextView navTitle = null;
    private TextView navFinish = null;
    private ScrollView mScrollView = null;
    private LinearLayout lvMemberPhones = null;
    private TextView tvMemberAddPhone = null;

    /**
     * One Member per input row, in the same order as the children of lvMemberPhones; the index
     * kept in each EditText tag is a position in this list, so rows are only ever appended.
     */
    private ArrayList<Member> phoneNumberList = new ArrayList<Member>();

    /**
     * Becomes true on the first change to any row field; onBackPressed uses it to decide between
     * leaving at once and asking for confirmation.
     */
    private boolean editedIndex = false;

    private TextButtonDialog dialog = null;// 确定退出对话框

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_book_by_add_contact);
        navLeft = (TextView) findViewById(R.id.nav_img_back);
        navTitle = (TextView) findViewById(R.id.nav_txt_title);
        navFinish = (TextView) findViewById(R.id.nav_img_finish);
        mScrollView = (ScrollView) findViewById(R.id.sv_add_member);
        lvMemberPhones = (LinearLayout) findViewById(R.id.lv_member_phones);
        tvMemberAddPhone = (TextView) findViewById(R.id.tv_member_add_phone);

        tvMemberAddPhone.setOnClickListener(this);

        navLeft.setOnClickListener(this);
        navTitle.setText("手动添加联系人");
        navFinish.setText("完成");
        navFinish.setOnClickListener(this);

        // Animates rows as they are added to lvMemberPhones; the default appearing animators are
        // read and set back unchanged.
        LayoutTransition transitioner = new LayoutTransition();
        lvMemberPhones.setLayoutTransition(transitioner);
        Animator defaultAppearingAnim = transitioner.getAnimator(LayoutTransition.APPEARING);
        Animator defaultChangingAppearingAnim = transitioner.getAnimator(LayoutTransition.CHANGE_APPEARING);
        transitioner.setAnimator(LayoutTransition.APPEARING, defaultAppearingAnim);
        transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, defaultChangingAppearingAnim);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mImportBook = (Book) intent.getSerializableExtra("intent_bundle_key_add_member_on_book");

        }

        // Placeholder book with id "0" and a non-empty name, so the book-name check in
        // setNextBtnEnable can pass.
        if (mImportBook == null) {
            mImportBook = new Book();
            mImportBook.setId("0");
            mImportBook.setName("未命名");
            mImportBook.setCreatLocation("");
            mImportBook.setLordName("未命名");
        }

        // Starts with one empty row so the form is never blank; setNextBtnEnable then disables
        // Finish because every row is still empty.
        addPhoneNumber();

        setNextBtnEnable();

        // This activity is the dialog's click listener, so its buttons arrive in onClick as
        // btn_confirm_cancel and btn_confirm_ok.
        dialog = new TextButtonDialog(this, R.style.progress_dialog, this);

        // 获取地址信息
        LocationUtil mLocationUtil = new LocationUtil(getApplicationContext()) {

            @Override
            protected void doOperation(double longitude, double latitude, String detailPoiAddr) {
                super.doOperation(longitude, latitude, detailPoiAddr);
                // The coordinates and address are kept in MainApplication's static fields as well
                // as on this book.
                MainApplication.mLongitude = String.valueOf(longitude);
                MainApplication.mLatitude = String.valueOf(latitude);
                MainApplication.mLocAddress = detailPoiAddr;
                mImportBook.setCreatLocation(detailPoiAddr);
            }
        };
        mLocationUtil.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A new row is allowed only when every existing row has both a name and a phone, e.g. rows
        // ("A","123") and ("","") fail on the second row and show the toast instead.
        case R.id.tv_member_add_phone:
            boolean isHasCheck = true;
            for (Member pn : phoneNumberList) {
                if (pn.getName() == null || pn.getName().equals("") || pn.getPhone() == null
                        || pn.getPhone().equals("")) {
                    isHasCheck = false;
                    break;
                }
            }
            if (isHasCheck) {
                addPhoneNumber();
            } else {
                Toast.makeText(this, "请完善姓名和手机", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.nav_img_back:
            onBackPressed();
            break;
        case R.id.nav_img_finish:
            // The keyboard is hidden before the loading dialog starts and the submission runs.
            hideKeyboard();
            addContact();
            break;
        // The cancel button only closes the quit dialog, while OK leaves the screen and drops the
        // edits.
        case R.id.btn_confirm_cancel:
            dialog.dismiss();
            break;
        case R.id.btn_confirm_ok:
            back();
            break;
        default:
            break;
        }
    }

    /**
     * The new index is the list size before appending, e.g. with two rows it is 2, so the Member
     * and its view land at the same position.
     */
    private void addPhoneNumber() {
        Member item = new Member();
        item.setName("");
        item.setPhone("");
        item.setGroupName("");
        int index = phoneNumberList.size();
        phoneNumberList.add(item);
        final EditText etName = buildPhoneItem(item, index);

        // The 500 ms delay gives the new row time to be laid out before scrolling to the bottom
        // and focusing its name field.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                etName.requestFocus();
            }
        }, 500);
    }

    /**
     * Inflates one row, fills it from itemData and tags all three fields with index, then wires
     * the clear icons and watchers; returns the name field so the caller can focus it.
     */
    private EditText buildPhoneItem(Member itemData, int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_create_book_by_add_contact_item, null);
        ImageView ivDeleteName = (ImageView) view.findViewById(R.id.iv_delete_name);
        ImageView ivDeletePhone = (ImageView) view.findViewById(R.id.iv_delete_phone);
        ImageView ivDeleteGroupName = (ImageView) view.findViewById(R.id.iv_delete_group_name);

        final EditText etName = (EditText) view.findViewById(R.id.et_member_name);
        final EditText etPhone = (EditText) view.findViewById(R.id.et_member_phone);
        final EditText etGroupName = (EditText) view.findViewById(R.id.et_member_group_name);

        // The text is set before the watchers are attached, so filling the row does not mark the
        // form as edited.
        etName.setText(itemData.getName());
        etName.setTag(index);

        etPhone.setText(itemData.getPhone());
        etPhone.setTag(index);

        etGroupName.setText(itemData.getGroupName());
        etGroupName.setTag(index);
        // Each clear icon only empties its own field; the resulting text change runs that field's
        // watcher, which updates the Member and hides the icon.
        ivDeleteName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        ivDeletePhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        ivDeleteGroupName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etGroupName.setText("");
            }
        });

        // The name watcher shows the clear icon only while there is text, copies the text into the
        // Member at the tagged index, and marks the form edited before rechecking Finish.
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!etName.getText().toString().equals("")) {
                    ivDeleteName.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteName.setVisibility(View.GONE);
                }
                int position = (Integer) etName.getTag();
                phoneNumberList.get(position).setName(s.toString());
                editedIndex = true;
                setNextBtnEnable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!etPhone.getText().toString().equals("")) {
                    ivDeletePhone.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePhone.setVisibility(View.GONE);
                }
                int position = (Integer) etPhone.getTag();
                phoneNumberList.get(position).setPhone(s.toString());
                editedIndex = true;
                setNextBtnEnable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group changes update the Member and the edited flag but skip setNextBtnEnable, because
        // the group name plays no part in that check.
        etGroupName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!etGroupName.getText().toString().equals("")) {
                    ivDeleteGroupName.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteGroupName.setVisibility(View.GONE);
                }
                int position = (Integer) etGroupName.getTag();
                phoneNumberList.get(position).setGroupName(s.toString());
                editedIndex = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The row is inserted at index so that the view order keeps matching phoneNumberList.
        lvMemberPhones.addView(view, index);
        return etName;
    }

    private void addContact() {
        // Shows the loading dialog, then runs the work for this message id through loadData and
        // refresh.
        mDialog.startLoad();
        runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Object data = null;
        switch (messageId) {
        case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
            // The book logo comes from the static upload helper in CreateBookTypeFragment, or an
            // empty string when there is no helper.
            String s = CreateBookTypeFragment.mUploadUtilOnBookLogo == null ? "" : CreateBookTypeFragment.mUploadUtilOnBookLogo.getPhotoBase64();
            data = DealImportAndAddContactTool.excuteCreateBookByImport(this, mImportBook, phoneNumberList, false, s);
            break;
        default:
            break;
        }
        return data;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        // The result is cast to Msg, which is the type this screen expects from
        // excuteCreateBookByImport in loadData.
        Msg msg = (Msg) params;
        switch (messageId) {
        case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
            mDialog.endLoad(msg.getMsg(), null);
            if (msg.isSuccess()) {
                // On success, receivers of this action string are notified first; then this screen
                // closes and the main tab screen opens.
                Intent intentBroad = new Intent("intent_filter_string_after_select_book");
                sendBroadcast(intentBroad);

                back();
                Intent intentMain = new Intent(this, MainTabActivity.class);
                startActivity(intentMain);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no edits the screen closes at once; otherwise the quit dialog asks first, and its
        // OK button calls back().
        if (!editedIndex) {
            back();
        } else {
            dialog.setDialogContent("是否放弃当前编辑");
            dialog.show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Like the row watchers, this marks the form edited and rechecks Finish.
        editedIndex = true;
        setNextBtnEnable();
    }

    /**
     * Enables Finish only when no row is half filled, at least one row is complete, and the book
     * has a name. For example, rows ("A","1") and ("","") give nullCount 1 of 2 and enable it,
     * rows ("A","") disable it, and all-empty rows disable it through the nullCount test.
     */
    private void setNextBtnEnable() {
        boolean isHasCheck = true;
        int nullCount = 0;
        // Rows with only one of name/phone filled block finishing; fully empty rows are counted
        for (Member pn : phoneNumberList) {
            if (pn.getName() == null || pn.getName().equals("") || pn.getPhone() == null || pn.getPhone().equals("")) {
                if (!((pn.getName() != null && !pn.getName().equals("")) || (pn.getPhone() != null && !pn.getPhone().equals("")))) {
                    nullCount++;
                } else {
                    isHasCheck = false;
                }
            }
        }
        // When every row is empty there is nothing to submit, so Finish stays disabled even though
        // no row is half filled.
        if (nullCount == phoneNumberList.size()) {
            isHasCheck = false;
        }

        // The book name check passes for the placeholder book as well as for a book passed in with
        // a non-empty name.
        if (isHasCheck && !mImportBook.getName().equals("")) {
            navFinish.setEnabled(true);
            navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
        } else {
            navFinish.setEnabled(false);
            navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
        }
    }

}
