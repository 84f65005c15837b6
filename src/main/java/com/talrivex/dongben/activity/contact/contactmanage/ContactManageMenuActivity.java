/*
 * Shows a menu of three ways to add contacts to the current book: create one, import from the
 * phone, or read the help page for importing from a computer. The first two start their screens
 * with a Book built from the book id and name saved in Preferences. The third opens
 * CommonWebActivity on the help URL. Back, from the title bar or the system, returns to
 * MainTabActivity and finishes this screen.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.Preferences;

/**
 * 批量管理菜单类
 * 
 */
public class ContactManageMenuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * IconTextArrowLayout所用到的数据
     */
    private String contentList[] = { "新建联系人", "手机导入联系人", "电脑批量导入联系人" };

    /** 返回 */
    private TextView navLeft = null;
    /**
     * Menu rows; their icons, texts and click handlers are set in initData.
     */
    private IconTextArrowLayout italAddContact = null;
    private IconTextArrowLayout italImportContact = null;
    private IconTextArrowLayout italExcelImport = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_contact_manage_menu);
        navLeft = (TextView) findViewById(R.id.nav_img_back);
        italAddContact = (IconTextArrowLayout) findViewById(R.id.ital_add_contact);
        italImportContact = (IconTextArrowLayout) findViewById(R.id.ital_import_contact);
        italExcelImport = (IconTextArrowLayout) findViewById(R.id.ital_excel_import);
    }

    @Override
    protected void initData() {
        navLeft.setOnClickListener(this);

        // Each row takes its text from contentList by position: 0 new contact, 1 phone import, 2
        // computer import.
        italAddContact.setContent(R.drawable.img_add_phone_book, contentList[0], null, true);
        italAddContact.setOnClickListener(this);

        italImportContact.setContent(R.drawable.img_localimport, contentList[1], null, true);
        italImportContact.setOnClickListener(this);

        italExcelImport.setContent(R.drawable.img_excel_import, contentList[2], null, true);
        italExcelImport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ital_add_contact:
            Intent intent = new Intent(this, AddContactActivity.class);
            // Both the add and import screens receive the same kind of Book, each under its own
            // extra key.
            intent.putExtra("intent_bundle_key_add_member_on_book", currentBook());
            startActivity(intent);
            break;
        case R.id.ital_import_contact:
            Intent intent2 = new Intent(this, ImportContactsActivity.class);
            intent2.putExtra("intent_bundle_key_import_contact", currentBook());
            startActivity(intent2);
            break;
        case R.id.ital_excel_import:
            Intent intent3 = new Intent(this, CommonWebActivity.class);
            // The web screen gets the help URL and its title as extras.
            intent3.putExtra("intent_bundle_key_common_web_view_url", Constants.HELP_EXCEL_URL);
            intent3.putExtra("intent_bundle_key_common_web_view_title", "帮助中心");
            startActivity(intent3);
            break;
        case R.id.nav_img_back:
            onBackPressed();
            break;
        }

    }

    /** The book just created, which CreateEditBookActivity made the current one. */
    private Book currentBook() {
        // Only id and name are set from Preferences; the other Book fields keep their defaults.
        Preferences pre = new Preferences(this);
        Book book = new Book();
        book.setId(pre.getBookId());
        book.setName(pre.getBookName());
        return book;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, then opens MainTabActivity instead of returning to the screen below,
        // and finishes this one.
        hideKeyboard();
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        this.finish();
    }

}
