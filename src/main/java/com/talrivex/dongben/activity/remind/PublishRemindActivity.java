/*
 * Lets the user create a reminder or edit an existing one. The user writes up to 3000 characters
 * of text and may attach up to three images. They can also switch on a timed reminder with a date,
 * time, repeat frequency and audience, and pick recipients on a multi-select screen. initView
 * wires the views and registers a receiver for recipient-selection and image-deletion broadcasts.
 * initData fills the form from a Notice passed in the intent, or from the current time, then runs
 * load task 999 to check that at least one book exists. Publishing goes through loadData with
 * MESSAGE_ID_PUBLISH_NOTICE, which builds a JSON payload and sends it through RemindManager;
 * refresh then reports the outcome. The recipient selection is shared with MulSelectBookActivity
 * through its static selectSendMapData map, which this screen fills before use and sets to null in
 * onDestroy.
 */
package com.talrivex.dongben.activity.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MulSelectBookActivity;
import com.talrivex.dongben.activity.msg.ViewPagerActivity;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomImage;
import com.talrivex.dongben.component.datetimepicker.SingleDatePickerActivity;
import com.talrivex.dongben.component.datetimepicker.SingleTimePickerActivity;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.whellpic.dialog.ChangeTextSingleDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：发布提醒
 */

public class PublishRemindActivity extends BaseActivity implements
        View.OnClickListener, CustomImage.DeleteImgListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fallback name for the camera output file, used only when savePath is empty; the file is then
     * written at the external storage root instead of the publish image folder.
     */
    private static String fileName = "faceImage.jpg"; // 相机拍照保存名

    private RelativeLayout mTitleLayout = null;
    private LinearLayout mPhotoLayout = null;
    private TextView mGroupName = null;
    private EditText mContent = null;
    private ImageView mAddImageView = null;
    /**
     * Registered in initView and unregistered in onDestroy; it handles both the recipient-choice
     * action and the image-deletion action.
     */
    private MyBroadCastReceiver receiver = null;
    /**
     * Folder for photos taken with the camera; initData creates it when missing, and each capture
     * writes a file named after the current time in milliseconds.
     */
    public String savePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + Constants.PUBLISH_NOTICE_IMAGE_FILE_PATH;
    /**
     * Name of the file most recently handed to the camera; onActivityResult rebuilds the file from
     * savePath and this name, so it must not change between starting the camera and getting its
     * result.
     */
    private String mCaptureImageName = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView tvTitletTextView;
    private TextView tvRighTextView;
    private ImageView ivCamera;
    private ImageView ivPicture;
    private ImageView ivPicCount;
    private TextView tvPicCount;
    private RelativeLayout layRemindTime;
    private RelativeLayout layRemindRepeat;
    private RelativeLayout layRemindMem;
    private TextView tvRemindTime;
    private TextView tvRemindRepeat;
    private TextView tvRemindMem;
    private RelativeLayout layRemindDate;
    private TextView tvRemindDate;

    /**
     * Rebuilt by the receiver from the selection map: bookId ends as the last book visited, and
     * the other three are comma-terminated lists such as "12,15,"; an empty bookId is sent as "0".
     */
    private String bookId = "";
    private String groupIds = "";
    private String groupTag = "";
    private String contactIds = "";

    private DisplayImageOptions options;
    /**
     * Image paths, newest first: addImgToView inserts at index 0 here and in mPhotoLayout, so
     * position n in this list and child n of the layout refer to the same image, which the delete
     * broadcast relies on.
     */
    private List<String> addImgPath = new ArrayList<String>();
    /**
     * Shown when no book exists; its dismiss listener calls back(), so either button leaves the
     * screen.
     */
    private TextButtonDialog tipsDialog = null;

    /**
     * Filled by the receiver from map entries whose state is 2 and reset on each selection
     * broadcast.
     */
    private String bookNamestr, groupNamestr, contactNamestr;

    // 已选择的群发成员数据
    private Map<String, Object> mSelectSendMapData = new HashMap<String, Object>();

    /**
     * Shows how many characters remain out of 3000; it goes negative once the text is longer.
     */
    private TextView tv_word_num;

    /**
     * Turns timed reminding on or off; its checked state is sent as is_timing and shows or hides
     * laySetRemindInfo through onCheckedChanged.
     */
    private ToggleButton tb_address_is_set = null;

    /**
     * Reminder date as year/month/day with a 1-based month and no zero padding, e.g.
     * Calendar.MONTH 0 becomes "1"; the date picker is seeded by splitting it on "/".
     */
    private String sendRedDate = "";
    /**
     * Reminder time as "HH:mm", split on ":" to seed the time picker and required before
     * publishing a timed reminder.
     */
    private String overTime = "";
    private LinearLayout laySetRemindInfo;

    /**
     * Non-null only in edit mode, when the launching intent carried a "notification_entity" extra.
     */
    private Notice mNotice = null;

    /**
     * Sent as the "id" field: "0" for a new reminder, otherwise the edited notice's id.
     */
    private String noticeId = "0";

    /**
     * The array order is part of the payload: loadData sends the position of the displayed text,
     * so reordering these entries changes the meaning of the frequency and people values.
     */
    private String[] repeatStrs;
    private String[] peopleStrs;

    @Override
    protected void initView() {
        // Views are looked up first because initData, which writes into them, depends on them
        // being set.
        setContentView(R.layout.activity_publish_remind);
        mTitleLayout = (RelativeLayout) findViewById(R.id.public_notice_book_layout);
        mGroupName = (TextView) findViewById(R.id.iv_show_group_book);
        mContent = (EditText) findViewById(R.id.public_notic_edit);
        tv_word_num = (TextView) findViewById(R.id.tv_word_num);
        // On every edit, updates the publish button and the remaining count; e.g. 120 characters
        // typed shows 2880.
        mContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                setNavFinishEnable();
                int length = mContent.getText().length();
                if (length >= 0) {
                    tv_word_num.setText(String.valueOf(3000 - length));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // mPhotoLayout holds the image thumbnails, which addImgToView inserts at its front.
        mPhotoLayout = (LinearLayout) findViewById(R.id.send_notice_linearlayout);
        mAddImageView = (ImageView) findViewById(R.id.public_notic_img_add);
        mTitleLayout.setOnClickListener(this);
        mAddImageView.setOnClickListener(this);
        TextView tvLeftTextView = (TextView) findViewById(R.id.nav_img_back);
        tvLeftTextView.setOnClickListener(this);
        tvTitletTextView = (TextView) findViewById(R.id.nav_txt_title);

        tvRighTextView = (TextView) findViewById(R.id.nav_img_finish);
        // The right navigation text acts as the publish button; setNavFinishEnable enables it only
        // while there is non-blank content.
        tvRighTextView.setText("发布");
        tvRighTextView.setOnClickListener(this);
        findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

        // 注册选择通信录联系人数据监听广播
        receiver = new MyBroadCastReceiver();
        // This activity also sends the first action itself from initSelectPeopleData, so in edit
        // mode the receiver rebuilds the id lists from the prefilled selection.
        IntentFilter filter = new IntentFilter("intent_filter_string_choice_book"); // 选择通讯录数据广播
        filter.addAction("intent_filter_string_after_delete_upload_image"); // 删除上传图片
        // Must be matched by unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        this.registerReceiver(receiver, filter);

        tipsDialog = new TextButtonDialog(PublishRemindActivity.this,
                R.style.progress_dialog, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm_cancel:
                        tipsDialog.dismiss();
                        break;
                    case R.id.btn_confirm_ok:
                        tipsDialog.dismiss();
                        break;
                }
            }
        });
        // Any dismissal, from either button or otherwise, runs back(), so the screen cannot be
        // used without a book.
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                back();
            }
        });
        // Single-button mode with a message saying no list has been created yet.
        tipsDialog.isSingleButton(true);
        tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");

        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(this);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        ivPicture.setOnClickListener(this);
        ivPicCount = (ImageView) findViewById(R.id.ivPicCount);
        ivPicCount.setOnClickListener(this);
        tvPicCount = (TextView) findViewById(R.id.tvPicCount);

        // Toggle changes go to onCheckedChanged, which fills or clears the reminder fields.
        tb_address_is_set = (ToggleButton) findViewById(R.id.tb_address_is_set);
        tb_address_is_set.setOnCheckedChangeListener(this);
        laySetRemindInfo = (LinearLayout) findViewById(R.id.laySetRemindInfo);

        // Each reminder row opens a picker or dialog from onClick, and the chosen value lands in
        // the matching TextView.
        layRemindTime = (RelativeLayout) findViewById(R.id.layRemindTime);
        layRemindTime.setOnClickListener(this);
        layRemindRepeat = (RelativeLayout) findViewById(R.id.layRemindRepeat);
        layRemindRepeat.setOnClickListener(this);
        layRemindMem = (RelativeLayout) findViewById(R.id.layRemindMem);
        layRemindMem.setOnClickListener(this);
        tvRemindTime = (TextView) findViewById(R.id.tvRemindTime);
        tvRemindRepeat = (TextView) findViewById(R.id.tvRemindRepeat);
        tvRemindMem = (TextView) findViewById(R.id.tvRemindMem);

        layRemindDate = (RelativeLayout) findViewById(R.id.layRemindDate);
        layRemindDate.setOnClickListener(this);
        tvRemindDate = (TextView) findViewById(R.id.tvRemindDate);

    }

    /**
     * Uses trimmed text, so content of only spaces keeps publishing disabled, while the length
     * check in onClick counts untrimmed characters.
     */
    private void setNavFinishEnable() {
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            tvRighTextView.setEnabled(false);
        } else {
            tvRighTextView.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // A serializable "notification_entity" extra switches the screen to edit mode; without it
        // mNotice stays null and the form starts empty.
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            if (null != bundle.getSerializable("notification_entity")) {
                mNotice = (Notice) bundle
                        .getSerializable("notification_entity");
            }
        }

        // Must be set before any branch below, because both modes and onCheckedChanged index into
        // these arrays.
        repeatStrs = new String[]{"永不", "每天", "每周", "每月"};
        peopleStrs = new String[]{"本人", "全部共享人"};

        // Create mode: date and time default to now, repeat to the first entry and people to the
        // first entry.
        if (mNotice == null) {
            tvTitletTextView.setText("创建提醒");
            Calendar calOverTime = Calendar.getInstance();
            Date date = calOverTime.getTime();
            int year = calOverTime.get(Calendar.YEAR);
            int month = calOverTime.get(Calendar.MONTH) + 1;
            int day = calOverTime.get(Calendar.DAY_OF_MONTH);
            // Stored separately from the displayed "yyyy-MM-dd" text because the date picker reads
            // this year/month/day form.
            sendRedDate = year + "/" + month + "/" + day;
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
            String timeStr = new SimpleDateFormat("HH:mm").format(date);
            tvRemindDate.setText(dateStr);
            tvRemindTime.setText(timeStr);
            overTime = timeStr;
            tvRemindRepeat.setText(repeatStrs[0]);
            tvRemindMem.setText(peopleStrs[0]);
        } else {
            noticeId = mNotice.getId();
            tvTitletTextView.setText("编辑提醒");
            mContent.setText(mNotice.getContent());
            String imgUrl = mNotice.getImgUrls();
            // imgUrls is a comma-separated list whose entries hold a path before a '|'. Only the
            // first three entries are used, each as NEW_IMG_URL plus that path; e.g. "a|x,b|y"
            // adds the URLs for "a" then "b". Because each image is inserted at the front, "b"
            // ends up first.
            if (!TextUtils.isEmpty(imgUrl)) {
                String[] imgUrlList = imgUrl.split(",");
                int listLength = imgUrlList.length;
                if (listLength > 3) {
                    listLength = 3;
                }
                for (int i = 0; i < listLength; i++) {
                    String img = imgUrlList[i];
                    if (!TextUtils.isEmpty(img)) {
                        String[] imgUrlItems = imgUrlList[i].split("\\|");
                        addImgToView(Constants.NEW_IMG_URL + imgUrlItems[0]);
                    }
                }
            }

            // If the toggle was unchecked, setChecked(true) fires onCheckedChanged, which fills
            // now-based defaults and shows the panel. The parsed begin time then overwrites them,
            // and if parsing throws, those defaults remain.
            if (mNotice.getIsTiming().equalsIgnoreCase("true")) {
                tb_address_is_set.setChecked(true);
                try {
                    // Begin time from the server is expected as "yyyy/MM/dd HH:mm:ss" and is split
                    // back into the same date and time forms that create mode produces.
                    Date beginDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                            .parse(mNotice.getBeginTime());
                    Calendar beginCal = Calendar.getInstance();
                    beginCal.setTime(beginDate);
                    sendRedDate = beginCal.get(Calendar.YEAR) + "/" + (beginCal.get(Calendar.MONTH) + 1) + "/"
                            + beginCal.get(Calendar.DAY_OF_MONTH);
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(beginDate);
                    String timeStr = new SimpleDateFormat("HH:mm").format(beginDate);

                    tvRemindDate.setText(dateStr);
                    tvRemindTime.setText(timeStr);
                    overTime = timeStr;
                    // Frequency is an index into repeatStrs, from 0 to 3. For people, "0" shows
                    // the first entry; any other value n shows entry n.
                    int index = Integer.valueOf(mNotice.getFrequency());
                    tvRemindRepeat.setText(repeatStrs[index]);
                    if (!mNotice.getPeople().equals("0")) {
                        int indexPeople = Integer.valueOf(mNotice.getPeople());
                        tvRemindMem.setText(peopleStrs[indexPeople]);
                    } else {
                        tvRemindMem.setText(peopleStrs[0]);
                    }
                } catch (ParseException e) {
                    // On a parse failure only the date, time, repeat and people fields are left
                    // unchanged; the rest of edit mode still runs.
                    e.printStackTrace();
                }
            }

            // mcIds is the comma-separated member id list; its entry count is shown, e.g. "3,7,9"
            // shows 3人, and the same ids seed the selection map.
            if (!TextUtils.isEmpty(mNotice.getMcIds())) {
                String[] splitStrs = mNotice.getMcIds().split(",");
                mGroupName.setText(splitStrs.length + "人");
                initSelectPeopleData(mNotice.getMcIds());
            }
        }
        // Runs after the content may have been filled in edit mode, so an edited reminder starts
        // with publishing enabled.
        setNavFinishEnable();
        // Add-image tile is a square of (screen width − 70dp) / 3; e.g. 1080 px wide at density 3
        // gives (1080 − 210) / 3 = 290 px, with a 30 px right margin.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                (int) ((dm.widthPixels - 70 * dm.density) / 3),
                (int) ((dm.widthPixels - 70 * dm.density) / 3));
        lParams.rightMargin = (int) (10 * dm.density);
        mAddImageView.setLayoutParams(lParams);

        // Display options for thumbnails: no placeholder images, reset before loading, disk cache,
        // exact scaling, RGB_565 and a 300 ms fade.
        imageLoader.init(MainApplication.instance.mImageLoaderConfig);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // The camera needs this folder to exist before it can write into it.
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // Task 999 checks for books; refresh shows tipsDialog when none exist.
        runLoadThread(999, null);
    }

    /**
     * Rebuilds the nested selection map from saved member ids, with the layout book id → {id,
     * name, state, data: group id → {id, name, tag, state, data: relation id → {id, name}}}. State
     * starts at 1 and becomes 2 when the selected count matches the stored total. Names and tags
     * are left empty.
     */
    private void initSelectPeopleData(String selectPeopleStrs) {
        if (!TextUtils.isEmpty(selectPeopleStrs)) {
            // Members of one group are expected to arrive consecutively: mapItemMember is only
            // replaced when a group id is not yet in the current group map, and each member goes
            // into the current mapItemMember.
            List<Member> listMember = MemberManager.getInstance(this).getMemberInfoByIds(
                    mNotice.getCompanyId(), selectPeopleStrs
            );
            Map<String, Object> groupMap;
            Map<String, Object> memMap;
            Map<String, Object> mapItemBook = new HashMap<String, Object>();
            Map<String, Object> mapItemGroup = new HashMap<String, Object>();
            Map<String, Object> mapItemMember = new HashMap<String, Object>();
            // The "0" starting values mean the first completion check looks up key "0" in a new,
            // empty group map and finds nothing.
            String lastBookId = "0";
            String lastGroupId = "0";
            for (int i = 0; i < listMember.size(); i++) {
                Member memberItem = listMember.get(i);
                groupMap = new HashMap<String, Object>();
                groupMap.put("id", memberItem.getGroupId());
                groupMap.put("name", "");
                groupMap.put("tag", "");
                groupMap.put("state", 1);
                memMap = new HashMap<String, Object>();
                memMap.put("id", memberItem.getRelationId());
                memMap.put("name", "");
                // A new group id closes the previous group: if its selected member count equals
                // the total from getMemberCountByGroupId, e.g. 4 of 4, its state becomes 2.
                if (!mapItemGroup.containsKey(memberItem.getGroupId())) {
                    int num = MemberManager.
                            getInstance(this)
                            .getMemberCountByGroupId(
                                    memberItem.getBookId(),
                                    lastGroupId,
                                    false
                            );
                    Map<String, Object> groupMapPre = (Map<String, Object>) mapItemGroup.get(lastGroupId);
                    if (groupMapPre != null && groupMapPre.get("data") != null) {
                        int groupMapPreCount = ((Map<String, Object>) groupMapPre.get("data")).size();
                        if (groupMapPreCount == num) {
                            groupMapPre.put("state", 2);
                        }
                    }
                    // A fresh member map for the new group, so its members are not mixed into the
                    // previous group's map.
                    mapItemMember = new HashMap<String, Object>();

                }
                lastGroupId = memberItem.getGroupId();
                // An existing book entry is reused so that groups from several members of the same
                // book accumulate under it; otherwise both maps start fresh.
                mapItemBook = (Map<String, Object>) mSelectSendMapData.get(memberItem.getBookId());
                if (mapItemBook == null) {
                    mapItemBook = new HashMap<String, Object>();
                    mapItemGroup = new HashMap<String, Object>();
                } else {
                    mapItemGroup = (Map<String, Object>) mapItemBook.get("data");
                }
                mapItemBook.put("id", memberItem.getBookId());
                mapItemBook.put("name", "");
                mapItemBook.put("state", 1);
                mapItemMember.put(memberItem.getRelationId(), memMap);
                groupMap.put("data", mapItemMember);
                mapItemGroup.put(memberItem.getGroupId(), groupMap);
                lastBookId = memberItem.getBookId();
                mapItemBook.put("data", mapItemGroup);
                // Written back on every member, so the map always holds the latest book entry.
                mSelectSendMapData.put(memberItem.getBookId(), mapItemBook);
            }

            // The loop only closes a group when the next one starts, so the last group gets the
            // same completion check here.
            int num = MemberManager.
                    getInstance(this)
                    .getMemberCountByGroupId(
                            lastBookId, lastGroupId,
                            false
                    );
            Map<String, Object> groupMapPre = (Map<String, Object>) mapItemGroup.get(lastGroupId);
            if (groupMapPre != null && groupMapPre.get("data") != null) {
                int groupMapPreCount = ((Map<String, Object>) groupMapPre.get("data")).size();
                if (groupMapPreCount == num) {
                    groupMapPre.put("state", 2);
                }
            }

            // Book-level completion: the book becomes state 2 when its group map holds as many
            // groups as the book has; only the book of the last member is checked.
            int groupNum = GroupManager
                    .getInstance(this)
                    .getGroupCountByBookId(lastBookId);

            Map<String, Object> bookMapPre = (Map<String, Object>) mSelectSendMapData.get(lastBookId);
            if (bookMapPre != null && bookMapPre.get("data") != null) {
                int bookMapPreCount = ((Map<String, Object>) bookMapPre.get("data")).size();
                if (bookMapPreCount == groupNum) {
                    bookMapPre.put("state", 2);
                }
            }

            // Hands the rebuilt selection to MulSelectBookActivity's static map, then broadcasts
            // the choice action. The empty Bundle is attached because the receiver ignores intents
            // whose extras are null.
            if (MulSelectBookActivity.selectSendMapData == null) {
                MulSelectBookActivity.selectSendMapData = new HashMap<String, Object>();
            } else {
                MulSelectBookActivity.selectSendMapData.clear();
            }
            MulSelectBookActivity.selectSendMapData.putAll(mSelectSendMapData);

            Intent intent = new Intent("intent_filter_string_choice_book");
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    /**
     * Handles the message ids given to runLoadThread and returns a Msg, which refresh receives
     * with the same id.
     */
    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        boolean isHasBook = false;
        switch (messageId) {
            // Success and data are both true only when at least one book is stored locally.
            case 999:
                List<Book> bookList = BookManager.getInstance(
                        PublishRemindActivity.this).getAllBook();
                isHasBook = false;
                if (null != bookList && bookList.size() > 0) {
                    isHasBook = true;
                }
                if (isHasBook) {
                    msg.setData(true);
                    msg.setSuccess(true);
                } else {
                    msg.setData(false);
                    msg.setSuccess(false);
                }
                break;
            case Constants.MESSAGE_ID_PUBLISH_NOTICE:
                Preferences pre = new Preferences(this);
                // Three image slots, each empty when there is no image, sent as img_byte_str1..3.
                String[] imgsStrings = new String[]{"", "", ""};
                // Reads children 0 to count − 2, the images inserted at the front, and leaves the
                // last child out; e.g. 3 children fill slots 0 and 1. Counts outside 2..4 send no
                // images.
                int count = mPhotoLayout.getChildCount();
                if (count >= 2 && count <= 4) {
                    for (int i = 0; i < count - 1; i++) {
                        CustomImage item = (CustomImage) mPhotoLayout.getChildAt(i);
                        // If the Base64 string is not yet ready, it waits one second once and
                        // takes whatever the image holds then, which may still be empty.
                        if (!StringUtil.isStringEmpty(item.getBase64ImgStr())) {
                            imgsStrings[i] = item.getBase64ImgStr();
                        } else {
                            try {
                                Thread.sleep(1000);
                                imgsStrings[i] = item.getBase64ImgStr();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The sender's own member record is found by login phone and book id; without one,
                // the new Msg is returned and nothing is published.
                String minePhone = pre.getLoginPhone();
                String mineBookId = pre.getBookId();
                List<Member> list = MemberManager.getInstance(this)
                        .getMemberInfo(minePhone, mineBookId);
                Member member = null;
                if (null != list && list.size() > 0) {
                    member = list.get(0);
                }
                if (null == member) {
                    return msg;
                }
                JSONObject srcJsonAddr = new JSONObject();
                try {
                    srcJsonAddr.put("id", noticeId);
                    // An empty bookId, e.g. when no recipient was chosen, is sent as "0".
                    srcJsonAddr.put("book_id", (TextUtils.isEmpty(bookId) ? "0" : bookId));
                    srcJsonAddr.put("content", mContent.getText().toString());

                    // The sender always comes first; contactIds ends with a comma, so choosing
                    // contacts gives e.g. "5,12,15,".
                    String sendMcIds = member.getRelationId();
                    if (!TextUtils.isEmpty(contactIds)) {
                        sendMcIds += "," + contactIds;
                    }

                    srcJsonAddr.put("mc_ids", sendMcIds);
                    // Sent as the text "true" or "false", matching how initData reads getIsTiming
                    // back.
                    srcJsonAddr.put("is_timing", String.valueOf(tb_address_is_set.isChecked()));
                    // Built from the displayed "yyyy-MM-dd" and "HH:mm" texts; after the toggle is
                    // switched off both are empty, so a single space is sent.
                    srcJsonAddr.put("begin_time", tvRemindDate.getText().toString() + " " + tvRemindTime.getText().toString());

                    // Maps the displayed text back to its array position; text that matches no
                    // entry, such as the empty text after switching off, gives 0.
                    int repeatIndex = 0;
                    for (int i = 0; i < repeatStrs.length; i++) {
                        if (repeatStrs[i].equals(tvRemindRepeat.getText())) {
                            repeatIndex = i;
                            break;
                        }
                    }
                    srcJsonAddr.put("frequency", repeatIndex + "");

                    // Same lookup for people, also falling back to 0.
                    int peopleIndex = 0;
                    for (int i = 0; i < peopleStrs.length; i++) {
                        if (peopleStrs[i].equals(tvRemindMem.getText())) {
                            peopleIndex = i;
                            break;
                        }
                    }
                    srcJsonAddr.put("people", peopleIndex + "");

                    srcJsonAddr.put("img_byte_str1", imgsStrings[0]);
                    srcJsonAddr.put("img_byte_str2", imgsStrings[1]);
                    srcJsonAddr.put("img_byte_str3", imgsStrings[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success the data is taken as the new or edited notice id, as a String.
                msg = RemindManager
                        .publishNotice(pre.getToken(), srcJsonAddr.toString());
                if (msg.isSuccess()) {
                    String notice_id = (String) msg.getData();

                    // Fetches the list from the stored timestamp to get the saved notice back by
                    // id, then broadcasts it twice: once with its book id and text, and once as
                    // the full entity for edit listeners.
                    long startTimeStamp = pre.getTimesPanOnRemind();
                    Msg newMsg = RemindManager
                            .getNoticeList(this, pre.getToken(), startTimeStamp + "");
                    if (newMsg.isSuccess()) {
                        List<Notice> listData = (List<Notice>) newMsg.getData();
                        Notice notice = null;
                        if (null != list) {
                            for (Notice item : listData) {
                                if (item.getId().equals(notice_id)) {
                                    notice = item;
                                    break;
                                }
                            }
                        }
                        if (null != notice) {
                            Intent intent = new Intent("intent_filter_string_receive_remind");
                            intent.putExtra("book_id", notice.getCompanyId());
                            intent.putExtra("notice_text", notice.getContent());
                            sendBroadcast(intent);
                            Intent intentEidt = new Intent("intent_filter_string_edit_remind");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("notification_entity", notice);
                            intentEidt.putExtras(bundle);
                            sendBroadcast(intentEidt);
                        }
                    }
                }
                break;
        }
        return msg;
    }

    @Override
    public void refresh(int messageId, Object params) {
        // A null result is treated as a network failure, and the loading dialog ends with that
        // message.
        if (null == params) {
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
            }
        } else {
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.onlyEndLoadAnimation();
            }
            Msg msg = (Msg) params;
            switch (messageId) {
                case 999:
                    // No book means the tips dialog, whose dismissal leaves the screen.
                    if (!msg.isSuccess()) {
                        tipsDialog.show();
                    }
                    break;
                case Constants.MESSAGE_ID_PUBLISH_NOTICE:
                    // The server message is shown either way; the screen closes only on success,
                    // so the user can retry after a failure.
                    Toast.makeText(PublishRemindActivity.this, msg.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                    if (msg.isSuccess()) {

                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the add tile only hides the keyboard; images are added through the camera
            // and gallery icons.
            case R.id.public_notic_img_add:
                hideKeyboard();
                break;
            case R.id.nav_img_back:
                finish();
                break;
            // Checks run in order (empty, over 3000 characters, missing date or time for a timed
            // reminder, no network), and any failure stops before the loading dialog starts.
            case R.id.nav_img_finish:
                // 判断发送内容
                String content = mContent.getText().toString();
                if (null == content || "".equals(content)) {
                    Toast.makeText(PublishRemindActivity.this, "动态内容不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    int length = mContent.getText().length();
                    if (length > 3000) {
                        Toast.makeText(this, "发送提醒内容超出,请分条发送!",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        if (tb_address_is_set.isChecked()) {
                            if (TextUtils.isEmpty(sendRedDate) || TextUtils.isEmpty(overTime)) {
                                Toast.makeText(this, "请选择提醒日期和时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (!ConnectionUtil.isConnection(this)) {
                            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mDialog.setShowMessage("正在发布");
                        mDialog.startLoad();
                        runLoadThread(Constants.MESSAGE_ID_PUBLISH_NOTICE, null);
                    }

                }
                break;
            case R.id.public_notice_book_layout:

                // Copies this screen's selection into the static map so the picker starts from it;
                // the result comes back through the choice broadcast.
                if (MulSelectBookActivity.selectSendMapData == null) {
                    MulSelectBookActivity.selectSendMapData = new HashMap<String, Object>();
                } else {
                    MulSelectBookActivity.selectSendMapData.clear();
                }
                MulSelectBookActivity.selectSendMapData.putAll(mSelectSendMapData);

                Intent intent = new Intent(PublishRemindActivity.this,
                        MulSelectBookActivity.class);
                startActivity(intent);
                break;
            case R.id.ivCamera:
                // A size above 2 means three images are already attached, the maximum.
                if (addImgPath.size() > 2) {
                    Toast.makeText(PublishRemindActivity.this, "最多只支持上传三张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                Intent intentFromGapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                if (SDCardUtil.hasSDcard()) {
                    File fileImg;
                    // Each capture gets a new "<millis>.jpg" name, so earlier photos in savePath
                    // are not overwritten.
                    if (!savePath.equals("")) {
                        mCaptureImageName = System.currentTimeMillis() + ".jpg";
                        fileImg = new File(savePath, mCaptureImageName);
                    } else {
                        fileImg = new File(Environment.getExternalStorageDirectory(),
                                fileName);
                    }
                    // With EXTRA_OUTPUT the camera writes to this file, which is why
                    // onActivityResult rebuilds the path instead of reading the returned intent.
                    intentFromGapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(fileImg));
                    startActivityForResult(intentFromGapture,
                            Constants.REQUEST_CODE_IMAGE_CAPTURE);
                } else {
                    Toast.makeText(PublishRemindActivity.this,
                            "内存卡被拔出：头像图片等功能将暂时不可用！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivPicture:
                if (addImgPath.size() > 2) {
                    Toast.makeText(PublishRemindActivity.this, "最多只支持上传三张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                // Below API 19 the picker uses ACTION_GET_CONTENT, otherwise ACTION_PICK; both
                // return a URI that getImg resolves to a path.
                if (Build.VERSION.SDK_INT < 19) {
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intentFromGallery.setAction(Intent.ACTION_PICK);
                }
                startActivityForResult(intentFromGallery,
                        Constants.REQUEST_CODE_GET_LOCAL_IMAGE);
                break;
            // Opens the image viewer at the first image with deletion allowed; all paths are
            // passed as img1, img2, ... in newest-first order.
            case R.id.ivPicCount:
                Intent intentPic = new Intent(this, ViewPagerActivity.class);
                int selectIndex = 1;
                for (int i = 0; i < addImgPath.size(); i++) {
                    intentPic.putExtra("img" + (i + 1), addImgPath.get(i));
                }
                intentPic.putExtra("index", selectIndex);
                intentPic.putExtra("isCanDelOperate", true);
                startActivity(intentPic);
                break;
            case R.id.layRemindDate:
                int year = 0;
                int month = 0;
                int day = 0;
                // Seeds the date picker from sendRedDate; if it does not split into exactly three
                // parts, year, month and day are all sent as 0.
                if (StringUtil.isStringEmpty(sendRedDate)) {
                    Calendar calOverTime = Calendar.getInstance();
                    year = calOverTime.get(Calendar.YEAR);
                    month = calOverTime.get(Calendar.MONTH) + 1;
                    day = calOverTime.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] arrayTime = sendRedDate.split("/");
                    if (null != arrayTime && arrayTime.length == 3) {
                        year = Integer.parseInt(arrayTime[0]);
                        month = Integer.parseInt(arrayTime[1]);
                        day = Integer.parseInt(arrayTime[2]);
                    }
                }
                Intent intent1 = new Intent(this, SingleDatePickerActivity.class);
                intent1.putExtra("initial_title", "");
                intent1.putExtra("request_code", 2008);
                intent1.putExtra("initial_year", year);
                intent1.putExtra("initial_month", month);
                intent1.putExtra("initial_day", day);
                // Request code 2008 routes the picked date to onActivityResult.
                startActivityForResult(intent1, 2008);
                break;
            case R.id.layRemindTime:
                int hour = 0;
                int minute = 0;
                // Seeds the time picker from overTime, or from now when it is empty; an
                // unsplittable value sends 0:00.
                if (StringUtil.isStringEmpty(overTime)) {
                    Calendar calOverTime = Calendar.getInstance();
                    hour = calOverTime.get(Calendar.HOUR_OF_DAY);
                    minute = calOverTime.get(Calendar.MINUTE);
                } else {
                    String[] arrayTime = overTime.split(":");
                    if (null != arrayTime && arrayTime.length == 2) {
                        hour = Integer.parseInt(arrayTime[0]);
                        minute = Integer.parseInt(arrayTime[1]);
                    }
                }
                Intent intentTime = new Intent(this, SingleTimePickerActivity.class);
                intentTime.putExtra("initial_title", "");
                intentTime.putExtra("request_code", 2005);
                intentTime.putExtra("initial_hour", hour);
                intentTime.putExtra("initial_minute", minute);
                // Request code 2005 routes the picked time to onActivityResult.
                startActivityForResult(intentTime, 2005);
                break;
            case R.id.layRemindRepeat:
                ChangeTextSingleDialog mChangeTextSingleDialog = new ChangeTextSingleDialog(this);
                mChangeTextSingleDialog.setDialogTitle("重复频率");
                // The dialog writes the chosen entry text into the view; loadData turns it back
                // into an index, so it must match a repeatStrs entry exactly.
                mChangeTextSingleDialog.setDate(repeatStrs, tvRemindRepeat.getText().toString());
                mChangeTextSingleDialog.show();
                mChangeTextSingleDialog.setOnTextSingleListener(new ChangeTextSingleDialog.OnTextSingleListener() {

                    @Override
                    public void onClick(String year) {
                        tvRemindRepeat.setText(year);
                    }
                });
                break;
            case R.id.layRemindMem:
                ChangeTextSingleDialog mChangeTextSingleDialog2 = new ChangeTextSingleDialog(this);
                mChangeTextSingleDialog2.setDialogTitle("提醒人员");
                // Same scheme for the people choice, matched against peopleStrs.
                mChangeTextSingleDialog2.setDate(peopleStrs, tvRemindMem.getText().toString());
                mChangeTextSingleDialog2.show();
                mChangeTextSingleDialog2.setOnTextSingleListener(new ChangeTextSingleDialog.OnTextSingleListener() {

                    @Override
                    public void onClick(String year) {
                        tvRemindMem.setText(year);
                    }
                });
                break;
        }

    }

    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds every id list from scratch from the static selection map, but only when the
            // intent carries extras.
            if (intent.getAction().equals("intent_filter_string_choice_book")) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {

                    bookNamestr = "";
                    groupNamestr = "";
                    contactNamestr = "";
                    bookId = "";
                    groupIds = "";
                    groupTag = "";
                    contactIds = "";
                    int memberCount = 0;
                    // The local copy is replaced, not merged, so deselections made in the picker
                    // take effect.
                    mSelectSendMapData.clear();
                    if (MulSelectBookActivity.selectSendMapData != null) {
                        mSelectSendMapData.putAll(MulSelectBookActivity.selectSendMapData);
                    }

                    Map<String, Object> bookItem;
                    Map<String, Object> groupMap;
                    Map<String, Object> groupItem;
                    Map<String, Object> memMap;
                    Map<String, Object> memItem;
                    // HashMap iteration order is not defined, so with several books bookId ends as
                    // whichever is visited last.
                    for (Object bookMapItem : mSelectSendMapData.values()) {
                        bookItem = (Map<String, Object>) bookMapItem;
                        bookId = (String) bookItem.get("id");
                        int stateBook = (Integer) bookItem.get("state");
                        // Only a book in state 2 supplies a name, and each one replaces the
                        // previous value.
                        if (stateBook == 2) {
                            bookNamestr = bookItem.get("name") + " ";
                        }
                        groupMap = (Map<String, Object>) bookItem.get("data");
                        for (Object groupMapItem : groupMap.values()) {
                            groupItem = (Map<String, Object>) groupMapItem;
                            int stateGroup = (Integer) groupItem.get("state");
                            // A fully selected group adds its id and tag; its name is added only
                            // when the whole book is not already fully selected.
                            if (stateGroup == 2) {
                                groupIds = groupIds + groupItem.get("id") + ",";
                                groupTag = groupTag + groupItem.get("tag") + ",";
                                if (stateBook != 2) {
                                    groupNamestr = groupNamestr + groupItem.get("name")
                                            + " ";
                                }
                            }
                            memMap = (Map<String, Object>) groupItem
                                    .get("data");
                            // Every member in the map is counted and added to contactIds, whatever
                            // the state of its group.
                            for (Object memMapItem : memMap.values()) {
                                memItem = (Map<String, Object>) memMapItem;
                                memberCount++;
                                contactIds = contactIds
                                        + memItem.get("id")
                                        + ",";
                            }
                        }

                    }
                    setNavFinishEnable();
                    mGroupName.setText(memberCount + "人");

                }
            } else if (intent
                    .getAction()
                    .equals("intent_filter_string_after_delete_upload_image")) {
                // The index counts from the newest image, matching both the layout children and
                // addImgPath; -1 or a missing extra is ignored.
                int deleteIndex = intent.getIntExtra("deleteIndex", -1);
                if (deleteIndex >= 0) {
                    mPhotoLayout.getChildCount();
                    mPhotoLayout.removeViewAt(deleteIndex);
                    deleteImg(addImgPath.get(deleteIndex));
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        // 取消返回时不做处理
        if (arg1 == 0) {
            return;
        }
        switch (arg0) {
            case Constants.REQUEST_CODE_IMAGE_CAPTURE:
                if (SDCardUtil.hasSDcard()) {
                    // Rebuilds the file the camera was told to write, using mCaptureImageName from
                    // the launch.
                    File tempFile = new File(savePath, mCaptureImageName);
                    Uri uri = Uri.fromFile(tempFile);
                    getImg(uri);
                }

                break;
            case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
                // The gallery result carries the chosen image's URI in its data.
                getImg(data.getData());
                break;
            case 2005: //选择时间回调
                if (null != data) {
                    // The picked time is combined with the displayed date and parsed as
                    // "yyyy-MM-dd HH:mm"; a result earlier than now shows a toast and leaves the
                    // displayed time unchanged.
                    overTime = data.getStringExtra("select_single_time");
                    try {
                        String selectDateTime = tvRemindDate.getText().toString() + " " + overTime;
                        Date selectDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(selectDateTime);
                        if (selectDate.getTime() < new Date().getTime()) {
                            Toast.makeText(this, "选择时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                        } else {
                            tvRemindTime.setText(overTime);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 2008: //选择日期回调
                if (null != data) {
                    // The picker's date string is parsed with Date(String) and displayed as
                    // "yyyy-MM-dd"; unlike the time, it is not checked against now.
                    sendRedDate = data.getStringExtra("select_single_date");
                    if (!StringUtil.isStringEmpty(sendRedDate)) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.getDefault());
                        Date curDate = new Date(sendRedDate);
                        String strDate = formatter.format(curDate);
                        tvRemindDate.setText(strDate);
                    }
                }
                break;
        }
    }

    /**
     * A file URI gives its path directly; any other URI is resolved through the MediaStore DATA
     * column. If the query returns a null cursor, no image is added.
     */
    private void getImg(Uri url) {
        String imgPath = "";
        if (url.toString().startsWith("file")) {
            imgPath = url.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor imageCursor = getContentResolver().query(url, proj, null, null, null);
            if (imageCursor == null) {
                return;
            }
            // The cursor is closed in finally even if the column lookup throws.
            try {
                int column_index = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imageCursor.moveToFirst();

                imgPath = imageCursor.getString(column_index);
            } finally {
                imageCursor.close();
            }
        }

        addImgToView(imgPath);
    }

    private void addImgToView(String imgPath) {
        final CustomImage imageView = new CustomImage(this);
        if (!imgPath.equals("") && !imgPath.startsWith("file://") && !imgPath.startsWith("http://")) {
            imgPath = "file://" + imgPath;
        }
        imageView.displayImage(imageLoader, options, imgPath);
        // Inserted at the front to keep the same newest-first order as the layout insert below.
        addImgPath.add(0, imgPath);
        // The thumbnail's own delete icon is hidden, so images are removed through the viewer and
        // its delete broadcast.
        imageView.mDelete.setVisibility(View.GONE);
        imageView.setDeleteImgListener(this);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishRemindActivity.this,
                        ViewPagerActivity.class);
                // The viewer index is 1-based: the tapped image's position plus one, or 1 if its
                // path is not found.
                int selectIndex = 1;
                for (int i = 0; i < addImgPath.size(); i++) {
                    intent.putExtra("img" + (i + 1), addImgPath.get(i));
                    if (addImgPath.get(i).equals(imageView.getPath())) {
                        selectIndex = i + 1;
                    }
                }
                intent.putExtra("index", selectIndex);
                intent.putExtra("isCanDelOperate", true);
                startActivity(intent);
            }
        });

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                (int) ((dm.widthPixels - 70 * dm.density) / 3),
                (int) ((dm.widthPixels - 70 * dm.density) / 3));
        lParams.rightMargin = (int) (10 * dm.density);
        imageView.setLayoutParams(lParams);
        mPhotoLayout.addView(imageView, 0);

        // Four children means three images plus the add tile, so the tile is hidden at the limit.
        if (mPhotoLayout.getChildCount() == 4) {
            mAddImageView.setVisibility(View.GONE);
        }

        // The badge shows the number of attached images and is hidden when there are none.
        if (addImgPath.size() > 0) {
            tvPicCount.setText(addImgPath.size() + "");
            ivPicCount.setVisibility(View.VISIBLE);
        } else {
            tvPicCount.setText("");
            ivPicCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        // Clears the shared selection so the next screen that uses MulSelectBookActivity does not
        // inherit it.
        if (MulSelectBookActivity.selectSendMapData != null) {
            MulSelectBookActivity.selectSendMapData = null;
        }
    }

    @Override
    public void deleteImg(String path) {
        // Removes by path; the receiver has already removed the matching view, so the child count
        // reflects the deletion.
        addImgPath.remove(path);
        // Three or fewer children means fewer than three images, so the add tile is shown again.
        if (mPhotoLayout.getChildCount() <= 3
                && mAddImageView.getVisibility() == View.GONE) {
            mAddImageView.setVisibility(View.VISIBLE);
        }

        if (addImgPath.size() > 0) {
            tvPicCount.setText(addImgPath.size() + "");
            ivPicCount.setVisibility(View.VISIBLE);
        } else {
            tvPicCount.setText("");
            ivPicCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_address_is_set:
                // Switching off hides the panel and empties all four fields, so loadData then
                // sends index 0 for repeat and people and an empty begin time.
                if (!isChecked) {
                    laySetRemindInfo.setVisibility(View.GONE);
                    tvRemindDate.setText("");
                    tvRemindTime.setText("");
                    tvRemindRepeat.setText("");
                    tvRemindMem.setText("");

                } else {
                    // Switching on resets date and time to now and repeat and people to their
                    // first entries, discarding earlier choices.
                    Calendar calOverTime = Calendar.getInstance();
                    Date date = calOverTime.getTime();
                    int year = calOverTime.get(Calendar.YEAR);
                    int month = calOverTime.get(Calendar.MONTH) + 1;
                    int day = calOverTime.get(Calendar.DAY_OF_MONTH);
                    sendRedDate = year + "/" + month + "/" + day;
                    if (!StringUtil.isStringEmpty(sendRedDate)) {
                        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        String timeStr = new SimpleDateFormat("HH:mm").format(date);
                        tvRemindDate.setText(dateStr);
                        tvRemindTime.setText(timeStr);
                        overTime = timeStr;
                    }
                    tvRemindRepeat.setText(repeatStrs[0]);
                    tvRemindMem.setText(peopleStrs[0]);
                    laySetRemindInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
