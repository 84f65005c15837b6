/*
 * Shows one contact list (a Book passed in the launching intent under "book_info") and lets the
 * user view or change its logo, name and creation place, open its statistics or the PC
 * introduction, and dissolve or leave it. The isModify string, compared with "True" ignoring case,
 * decides which edits are offered and whether removal means dissolving or leaving. Clicks and
 * activity results start work through runLoadThread with an id: 1009 for the name, 1010 for the
 * place, 1025 for the logo, or the exit/delete constant. loadData handles that id by calling the
 * server through BookInfoManager, and on success it updates the local database and Preferences.
 * refresh, with the same id, closes the loading dialog and redraws. Successful changes are
 * announced by broadcast so other screens can reload.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.EditBookDialog;
import com.talrivex.dongben.dialog.EditContentDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.UploadUtil;

import java.io.File;
import java.util.List;

/**
 * Implements OnClickListener so the back button, the page rows and the confirmation dialog's
 * buttons all go through the single onClick below.
 */
public class ManageBookActivity extends BaseActivity implements View.OnClickListener
{
    // 当前名单的信息
    private Book mCurBook = null;

    // 名单的logo
    private ImageView iv_book_logo = null;

    // 名单的名称
    private TextView tv_book_name = null;

    // 名单创建的时间
    private TextView tv_time = null;
    
    // 名单创建的地点
    private TextView tv_book_location = null;

    // 编辑窗口
    private EditBookDialog editBookDialog = null;
    
    // 编辑地点
    private EditContentDialog editBookLocationDialog = null;

    // 确认解散或退出名单
    private TextButtonDialog tbDialog = null;

    // 删除或者退出名单
    private RelativeLayout rl_delete_book = null;

    // 存储文件
    private Preferences pre = null;

    // 上传图片，并获取其Base64编码
    private UploadUtil mUploadUtil = null;

    // 加载图片
    private ImageLoader imageLoader = null;

    // 编辑名称
    private LinearLayout ll_edit_book_name = null;
    
    // 编辑地点
    private LinearLayout ll_edit_book_location = null;

    // 编辑名称的小箭头
    private ImageView iv_book_name_arrow = null;
    
    // 编辑地点的小箭头
    private ImageView iv_book_location_arrow = null;

    // 删除或者退出名单的文字说明
    private TextView tv_delete_book = null;

    @Override
    protected void initView()
    {
        // The layout must be set before the findViewById calls below, otherwise each lookup finds
        // no view.
        setContentView(R.layout.activity_manage_book);
        // 标题
        TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
        txt_title.setVisibility(View.INVISIBLE);

        // 右边按钮
        TextView rightBtn = (TextView) findViewById(R.id.nav_img_finish);
        rightBtn.setVisibility(View.INVISIBLE);

        // 返回按钮
        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);

        // 名单logo
        iv_book_logo = (ImageView) findViewById(R.id.iv_book_logo);
        // The logo is clickable for every list; onClick decides between uploading a new logo and
        // viewing the current one full size.
        iv_book_logo.setOnClickListener(this);

        // 名单名称
        tv_book_name = (TextView) findViewById(R.id.tv_book_name);

        // 创建时间
        tv_time = (TextView) findViewById(R.id.tv_time);
        
        // 地点
        tv_book_location = (TextView) findViewById(R.id.tv_book_location);

        // 编辑名称
        ll_edit_book_name = (LinearLayout) findViewById(R.id.ll_edit_book_name);
        
        // 编辑地点
        ll_edit_book_location = (LinearLayout) findViewById(R.id.ll_edit_book_location);

        // 统计、二维码、PC管理按钮
        LinearLayout ll_book_statistics = (LinearLayout) findViewById(R.id.ll_book_statistics);
        ll_book_statistics.setOnClickListener(this);

        LinearLayout ll_book_erweima = (LinearLayout) findViewById(R.id.ll_book_erweima);
        ll_book_erweima.setOnClickListener(this);

        LinearLayout ll_book_pc_manage = (LinearLayout) findViewById(R.id.ll_book_pc_manage);
        ll_book_pc_manage.setOnClickListener(this);

        // 删除或者退出名单
        rl_delete_book = (RelativeLayout) findViewById(R.id.rl_delete_book);
        rl_delete_book.setOnClickListener(this);

        // 编辑名称的小箭头
        iv_book_name_arrow = (ImageView) findViewById(R.id.iv_book_name_arrow);
        
        // 编辑地点的小箭头
        iv_book_location_arrow = (ImageView) findViewById(R.id.iv_book_location_arrow);

        // 删除或者退出名单的文字说明
        tv_delete_book = (TextView) findViewById(R.id.tv_delete_book);

        // The activity itself is this dialog's listener, so the dialog's cancel and confirm
        // buttons arrive in this class's onClick as btn_confirm_cancel and btn_confirm_ok.
        tbDialog = new TextButtonDialog(this, R.style.progress_dialog, this);
    }

    @Override
    protected void initData()
    {
        pre = new Preferences(this);

        // UploadUtil is handed iv_book_logo, so it relies on initView having looked that view up
        // first.
        mUploadUtil = new UploadUtil(this, iv_book_logo);

        imageLoader = new ImageLoader(this);

        Intent intent = getIntent();
        if (intent != null)
        {
            // If the extra is missing, mCurBook stays null and none of the text or image views are
            // filled.
            mCurBook = (Book) intent.getSerializableExtra("book_info");
            if (mCurBook != null)
            {
                tv_book_name.setText(mCurBook.getName());
                imageLoader.DisplayImage(mCurBook.getImgUrl(), iv_book_logo, R.drawable.img_book_default_logo);
                tv_time.setText("创建于：  " + mCurBook.getCreateTime());
                tv_book_location.setText(mCurBook.getCreatLocation());
                // Only a list whose isModify equals "True" ignoring case (for example "true" or
                // "TRUE") gets listeners on the name and place rows and shows their arrows. Any
                // other value leaves those rows without a listener, so tapping them does nothing,
                // and the removal row reads leave instead of dissolve.
                if (mCurBook.getIsModify().equalsIgnoreCase("True"))
                {
                    ll_edit_book_name.setOnClickListener(this);
                    ll_edit_book_location.setOnClickListener(this);
                    iv_book_name_arrow.setVisibility(View.VISIBLE);
                    iv_book_location_arrow.setVisibility(View.VISIBLE);
                    tv_delete_book.setText("解散名单");
                }
                else
                {
                    ll_edit_book_name.setOnClickListener(null);
                    ll_edit_book_location.setOnClickListener(null);
                    iv_book_name_arrow.setVisibility(View.GONE);
                    iv_book_location_arrow.setVisibility(View.GONE);
                    tv_delete_book.setText("退出名单");
                }
            }
        }
    }

    /**
     * Returns a Msg for every id, and an unknown id gets a fresh Msg, because refresh casts its
     * argument to Msg. For example, runLoadThread(1009, "Sales") arrives here as who 1009 with
     * object "Sales".
     */
    @Override
    protected Object loadData(int who, Object object)
    {
        Msg msg = new Msg();
        switch (who)
        {
            // 解散或退出名单
            case Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK:
                // The Book comes from tbDialog.getData(), which was set to mCurBook when the
                // confirmation opened; any other object is ignored and the fresh Msg is returned.
                if (object != null && object instanceof Book)
                {
                    Book deleteBook = (Book) object;
                    // 如果是可以修改的名单，则是解散；否则是退出
                    if (deleteBook.getIsModify().equalsIgnoreCase("True"))
                    {
                        msg = BookInfoManager.deleteBook(pre.getToken(), deleteBook.getId(), deleteBook.getId());
                    }
                    else
                    {
                        // 根据手机号判断是否是该名单的成员，再去请求退出名单
                        List<Member> dataList = MemberManager.getInstance(this).getMemberInfo(pre.getLoginPhone(),
                                deleteBook.getId());
                        // The first member row stored for the logged-in phone in this list
                        // supplies the relation id the leave request needs. If no row is found, no
                        // request is sent and msg stays the freshly built Msg.
                        if (dataList != null && dataList.size() > 0)
                        {
                            msg = BookInfoManager.logoutBook(pre.getToken(), deleteBook.getId(),
                                    dataList.get(0).getRelationId(), pre.getXGToken());
                        }
                    }
                    // Local cleanup runs only after the server reports success, so a failed
                    // request leaves the list, its groups and its members in the local database.
                    if (msg.isSuccess())
                    {

                        // 删除这个名单已经同步的数据
                        BookManager.getInstance(this).delBook(deleteBook.getId());
                        // Groups and members stored under this list's id are removed along with
                        // the list itself, with the same false argument passed to both calls.
                        GroupManager.getInstance(this).delGroupInBook(deleteBook.getId(), false);
                        MemberManager.getInstance(this).delMemberByCompany(deleteBook.getId(), false);

                        // 清除这个名单下面一些相关的数据
                        pre.setTimesPanOnSingleBook(deleteBook.getId(), 0L);
                        // 如果是当前的名单，则清除当前名单的信息
                        if (deleteBook.getId().equals(pre.getBookId()))
                        {
                            // The stored current-list fields are reset to empty strings and false,
                            // so no later reader takes the removed list as the selected one.
                            pre.setBookId("");
                            pre.setBookName("");
                            pre.setBookState("");
                            pre.setIsmodify("");
                            pre.setBookImageUrl("");
                            pre.setBookIsSystem(false);
                        }

                        // 发送名单已删除或退出的广播
                        Intent intent = new Intent("intent_filter_string_delete_or_exit_book");
                        // Receivers registered for this exact action string are told the list is
                        // gone; the string must match their filter.
                        sendBroadcast(intent);
                    }
                }
                break;
                // 编辑名称
                case 1009:
                    if (object != null && object instanceof String)
                    {
                        String name = (String) object;
                        // The same edit call serves name, place and logo. Here it resends the
                        // unchanged owner name and place with the new name, and an empty last
                        // argument where case 1025 passes the logo data.
                        msg = BookInfoManager.addOrEditBook(pre.getToken(), mCurBook.getId(), name,
                                mCurBook.getLordName(), mCurBook.getCreatLocation(), "");
                        if (msg.isSuccess())
                        {
                            // 编辑成功，更新本地数据
                            mCurBook.setName(name);
                            // mCurBook is changed only after success, and refresh then shows
                            // mCurBook's name, so on failure the old name stays on screen.
                            BookManager.getInstance(this).updateBook(mCurBook);
                            // Preferences keeps its own copy of the selected list's name, so it is
                            // updated only when this list is the selected one.
                            if (mCurBook.getId().equals(pre.getBookId()))
                            {
                                pre.setBookName(mCurBook.getName());
                            }
                            Intent intent = new Intent("intent_filter_string_edit_book");
                            sendBroadcast(intent);
                        }
                    }
                    break;
                // 编辑地点
                case 1010:
                    if (object != null && object instanceof String)
                    {
                        String location = (String) object;
                        // Same request as 1009 but with the new place; unlike the name, the place
                        // is not copied into Preferences.
                        msg = BookInfoManager.addOrEditBook(pre.getToken(), mCurBook.getId(), mCurBook.getName(),
                                mCurBook.getLordName(), location, "");
                        if (msg.isSuccess())
                        {
                            // 编辑成功，更新本地数据
                            mCurBook.setCreatLocation(location);
                            BookManager.getInstance(this).updateBook(mCurBook);
                            Intent intent = new Intent("intent_filter_string_edit_book");
                            sendBroadcast(intent);
                        }
                    }
                    break;
                // 编辑logo
                case 1025:
                    // No object is passed for 1025; the image comes from mUploadUtil, which
                    // getImageToView filled in onActivityResult before this id was run.
                    msg = BookInfoManager.addOrEditBook(pre.getToken(), mCurBook.getId(), mCurBook.getName(),
                            mCurBook.getLordName(), mCurBook.getCreatLocation(), mUploadUtil.getPhotoBase64());
                    // The reply carries a book list, and the first entry's image URL replaces the
                    // local one, so the page shows the URL the server returned. An empty list
                    // leaves the old URL in place.
                    if (msg.isSuccess() && msg.getData() != null)
                    {
                        ObjectEntity oe = (ObjectEntity) msg.getData();
                        if (oe.getBookList() != null && oe.getBookList().size() > 0)
                        {
                            Book book = oe.getBookList().get(0);
                            mCurBook.setImgUrl(book.getImgUrl());
                            BookManager.getInstance(this).updateBook(mCurBook);
                            if (mCurBook.getId().equals(pre.getBookId()))
                            {
                                pre.setBookImageUrl(book.getImgUrl());
                            }
                            Intent intent = new Intent("intent_filter_string_edit_book");
                            sendBroadcast(intent);
                        }
                    }
                    break;
                }
            return msg;
        }

        @Override
        protected void refresh(int who, Object object)
        {
            // object is the Msg that loadData returned for the same who.
            Msg msg = (Msg) object;
            switch (who)
            {
                case Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK:
                    // The page closes after dissolving or leaving whatever the result, since
                    // back() runs without checking msg.isSuccess().
                    mDialog.endLoad(msg.getMsg(), null);
                    back();
                    break;
                case 1009:
                    mDialog.endLoad(msg.getMsg(), null);
                    // Shows mCurBook's name, which loadData changed only on success, so a failed
                    // edit redraws the old name.
                    tv_book_name.setText(mCurBook.getName());
                    break;
                case 1010:
                    mDialog.endLoad(msg.getMsg(), null);
                    tv_book_location.setText(mCurBook.getCreatLocation());
                    break;
                case 1025:
                    // Only the logo case passes the success flag to endLoad; the other cases pass
                    // null.
                    mDialog.endLoad(msg.getMsg(), msg.isSuccess());
                    if (msg.isSuccess())
                    {
                        imageLoader.DisplayImage(mCurBook.getImgUrl(), iv_book_logo, R.drawable.img_book_default_logo);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.nav_img_back:
                this.back();
                break;
            // 编辑logo
            case R.id.iv_book_logo:
                // Editable lists open UploadUtil's picker. Other lists open the logo in
                // ShowBigImageActivity as a one-element URL array at index 0, with the default
                // logo as the fallback resource.
                if (mCurBook.getIsModify().equalsIgnoreCase("True"))
                {
                    mUploadUtil.showDialog();
                }
                else
                {
                    Intent intent = new Intent(this, ShowBigImageActivity.class);
                    intent.putExtra("key_img_url_array", new String[]
                            { mCurBook.getImgUrl() });
                    intent.putExtra("key_default_res_id", R.drawable.img_book_default_logo);
                    intent.putExtra("key_current_index", 0);
                    startActivity(intent);
                }
                break;
                // 编辑名称
            case R.id.ll_edit_book_name:
                if (mCurBook != null)
                {
                    // The dialog is built once and reused, and its text is reset from mCurBook
                    // each time it opens so it shows the latest saved name.
                    if (editBookDialog == null)
                    {
                        // This dialog gets its own listener, so its confirm and cancel buttons
                        // share ids with tbDialog's but never reach the activity's btn_confirm
                        // cases.
                        editBookDialog = new EditBookDialog(this, R.style.progress_dialog, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                switch (v.getId())
                                {
                                case R.id.btn_confirm_cancel:
                                    // 隐藏键盘
                                    hideKeyboard();
                                    editBookDialog.dismiss();
                                    break;
                                case R.id.btn_confirm_ok:
                                    // 隐藏键盘
                                    hideKeyboard();
                                    String name = editBookDialog.getBookName();
                                    // An empty name is rejected with a toast and the dialog stays
                                    // open; only a non-empty name dismisses it and starts the 1009
                                    // load.
                                    if (StringUtil.isStringEmpty(name))
                                    {
                                        Toast.makeText(ManageBookActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        editBookDialog.dismiss();
                                        mDialog.startLoad();
                                        runLoadThread(1009, name);
                                    }
                                    break;
                                }
                            }
                        });
                    }
                    editBookDialog.setBookName(mCurBook.getName());
                    editBookDialog.show();
                }
                break;
                // 编辑地点
            case R.id.ll_edit_book_location:
                if (mCurBook != null)
                {
                    if (editBookLocationDialog == null)
                    {
                        // Built once like the name dialog, with its own listener, and reused with
                        // the current place filled in each time it opens.
                        editBookLocationDialog = new EditContentDialog(this, R.style.progress_dialog,new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                switch (v.getId())
                                {
                                case R.id.btn_confirm_cancel:
                                    // 隐藏键盘
                                    hideKeyboard();
                                    editBookLocationDialog.dismiss();
                                    break;
                                case R.id.btn_confirm_ok:
                                    // 隐藏键盘
                                    hideKeyboard();
                                    String content = editBookLocationDialog.getContent();
                                    // Same check as for the name: an empty place shows a toast and
                                    // keeps the dialog open.
                                    if (StringUtil.isStringEmpty(content))
                                    {
                                        Toast.makeText(ManageBookActivity.this, "地点不能为空", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        editBookLocationDialog.dismiss();
                                        mDialog.startLoad();
                                        runLoadThread(1010, content);
                                    }
                                    break;
                                }
                            }
                        },"创建地点");
                    }
                    editBookLocationDialog.setContent(mCurBook.getCreatLocation());
                    editBookLocationDialog.show();
                }
                break;
                // 名单统计
            case R.id.ll_book_statistics:
                if (mCurBook != null)
                {
                    Intent intent = new Intent(this, BookStatisticsActivity.class);
                    // The Book is passed as a Serializable extra under the same "book_info" key
                    // this activity reads.
                    intent.putExtra("book_info", mCurBook);
                    startActivity(intent);
                }
                break;
                // PC管理介绍
            case R.id.ll_book_pc_manage:
                Intent intent3 = new Intent(this, PCIntroductionActivity.class);
                startActivity(intent3);
                break;
                // 删除或者退出名单
            case R.id.rl_delete_book:
                // The confirmation text differs for dissolving and leaving. The Book itself is
                // stored in the dialog so the confirm click can hand it to loadData.
                if (mCurBook.getIsModify().equalsIgnoreCase("True"))
                {
                    tbDialog.setDialogContent("解散名单后您将失去和成员的联系。");
                }
                else
                {
                    tbDialog.setDialogContent("退出之后您将不在该企业名单内。");
                }
                tbDialog.setData(mCurBook);
                tbDialog.show();
                break;
            // These two ids come from tbDialog's buttons, because the activity is that dialog's
            // listener.
            case R.id.btn_confirm_cancel:
                tbDialog.dismiss();
                break;
            case R.id.btn_confirm_ok:
                tbDialog.dismiss();
                mDialog.startLoad();
                // The Book to remove is read back from the dialog rather than from mCurBook.
                runLoadThread(Constants.MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK, tbDialog.getData());
                break;
        }
    }

    /**
     * Continues the logo flow started by mUploadUtil.showDialog(). A camera or gallery result is
     * sent to cropping, and the crop result is loaded into the view and uploaded with id 1025.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        //取消，不操作
        if (resultCode != RESULT_CANCELED)
        {
            switch (requestCode)
            {
                //从相机中获取图片
                case Constants.REQUEST_CODE_IMAGE_CAPTURE:
                    //若有SD卡，则启动裁剪
                    if (SDCardUtil.hasSDcard())
                    {
                        // The camera result is read from faceImage.jpg in the external storage
                        // root, not from data. Without an SD card no crop is started and the photo
                        // is dropped.
                        File tempFile = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
                        mUploadUtil.startPhotoZoom(Uri.fromFile(tempFile));
                    }
                    break;
                    //启动图片裁剪
                case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
                    // For a gallery pick, the Uri of the chosen image arrives in data.
                    mUploadUtil.startPhotoZoom(data.getData());
                    break;
                    //将裁剪的图片上传到服务器
                case Constants.REQUEST_CODE_RESULT_IMAGE:
                    if (data != null)
                    {
                        //获得图片，及其压缩
                        if (mUploadUtil.getImageToView(data))
                        {
                            // A valid cropped image starts the upload; an invalid one only shows a
                            // toast and nothing is sent.
                            mDialog.startLoad();
                            runLoadThread(1025, null);
                        }
                        else
                        {
                            Toast.makeText(this, "无效的图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }
}
