/*
 * Lists the user's cloud contact backups and restores a chosen one onto the phone. initData counts
 * local contacts and groups on a separate thread for the header, then starts request 999, which
 * fetches the backup list that refresh puts into the adapter. Tapping a row stores that row's
 * String[] on the confirm dialog, and confirming starts request 1000 with it. Request 1000 first
 * uploads the current contacts as a new backup through doBackup. It then pages through the chosen
 * backup's detail, deletes the local contacts and writes the downloaded ones. loadData and refresh
 * switch on the same ids, and refresh reads its params as the Msg built for that id.
 */
package com.talrivex.dongben.activity.backup;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.BackupHistoryListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BackupContactsManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupHistoryListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
    private ListView mListView = null;
    private BackupHistoryListAdapter  mAdapter = null;
    /**
     * Rows from the backup list response; element 0 of a row is sent as the backup id when that
     * row is restored.
     */
    private List<String []> mDataList = null; 
    /**
     * Single-button help dialog opened by the right nav button; its OK only dismisses it.
     */
    private TextButtonDialog    tipsDialog = null;
    /**
     * Asks before restoring and carries the selected row through setData, so its OK handler can
     * pass it to request 1000.
     */
    private TextButtonDialog    confirmDialog = null ;
    
    private TextView tv_num_info = null ;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_back_up_history_list);
        mListView = (ListView)findViewById(R.id.lv_history);
        // A cache color hint of 0 makes the list draw with a transparent background while
        // scrolling instead of a solid fill.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        TextView navTitle = ((TextView) findViewById(R.id.nav_txt_title));
        navTitle.setText("恢复时间点");

        /** set nav background white */
        View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
        rl_nav_bar_container.setBackgroundColor(getResources().getColor(R.color.skin_bg_color_4_white));

        TextView imgLeft = ((TextView) findViewById(R.id.nav_img_back));
        imgLeft.setOnClickListener(this);
        
        TextView imgRight = ((TextView) findViewById(R.id.nav_img_finish));
        Drawable drawable = getResources().getDrawable(R.drawable.skin_img_back_up_history_tips_white);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set first: a
            // 17dp square converted to pixels for this screen.
            drawable.setBounds(0, 0, DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 17));
            imgRight.setCompoundDrawables(null, null, drawable, null);
        }
        imgRight.setOnClickListener(this);
        
        tipsDialog = new TextButtonDialog(this, R.style.progress_dialog, new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.btn_confirm_ok:
                        tipsDialog.dismiss();
                        break ;
                }
                
            }});
        tipsDialog.isSingleButton(true);
        
        confirmDialog = new TextButtonDialog(this, R.style.progress_dialog, new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.btn_confirm_ok:
                        confirmDialog.dismiss();
                        // The loading dialog opens before the restore starts and is closed by
                        // refresh for id 1000 with the result message.
                        mDialog.startLoad();
                        runLoadThread(1000, confirmDialog.getData());
                        break ;
                        
                    case R.id.btn_confirm_cancel:
                        confirmDialog.dismiss();
                        break ;
                }
            }});
        confirmDialog.setDialogContent("是否还原到这里？");

        tv_num_info = (TextView) findViewById(R.id.tv_num_info);
        
    }

    @Override
    public void initData()
    {
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // Runs off the UI thread because querying contacts and groups can be slow; the
                    // cursor is used only for its row count and is closed at once.
                    Cursor mCursor = TelePhoneUtil.getAllContactsCursor(BackupHistoryListActivity.this);
                    if (mCursor != null)
                    {
                        final int contactCount = mCursor.getCount();
                        mCursor.close();

                        final int groupCount = TelePhoneUtil.getGroupList(BackupHistoryListActivity.this).size();

                        // Views may only be touched on the UI thread, so the counts are posted
                        // back with runOnUiThread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tv_num_info.setText("联系人" + contactCount + " , 分组" + groupCount);
                            }
                        });
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
        }
        // Starts fetching the backup list; refresh for id 999 stops only the loading animation.
        mDialog.startLoad();
        runLoadThread(999, null);
    }

    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg msg = new Msg();
        
        switch(messageId)
        {
            case 999: // 查询某用户名下的历史备份信息列表
                // Uses the stored login token; on success the returned Msg carries the rows as a
                // List<String[]> in its data.
                msg = BackupContactsManager.get_user_back_up_list(
                        new Preferences(this).getToken());
                break ;
            case 1000:  // 还原历史通讯录到本地
                // Params must be the String[] row taken from the list; any other value returns the
                // empty new Msg unchanged.
                if(null != params && params instanceof String[])
                {
                    String [] mInfo = (String [])params ;
                    int totalPageNum = 0;
                    int curPageNum = 0;
                    
                    // The restore only goes ahead when the backup upload succeeded.
                    msg = doBackup(mInfo[0]);
                    if(!msg.isSuccess())
                    {
                        // Replaces the upload's own message so the user sees a restore failure.
                        msg.setMsg("还原失败");
                        break;
                    }
                    
                    List<String> jsonList = new ArrayList<String>();
                    curPageNum = 1 ;
                    totalPageNum = 1;
                    // Pages are fetched starting at 1 while curPageNum is within totalPageNum, and
                    // each reply's result can change the total. Example: page 1 reports 3, so
                    // pages 2 and 3 follow and the loop ends with curPageNum at 4.
                    while(curPageNum <= totalPageNum)
                    {
                        msg = BackupContactsManager.get_back_up_detail(
                                new Preferences(this).getToken(), 
                                mInfo[0], 
                                curPageNum++, 
                                false);
                        
                        if(!TextUtils.isEmpty(msg.getResult()))
                        {
                            totalPageNum = Integer.valueOf(msg.getResult());
                        }
                        
                        if(msg.isSuccess() && null != msg.getData())
                        {
                            jsonList.addAll((List<String>)msg.getData());
                        }
                        else
                        {
                            // A failed page leaves msg unsuccessful, so the local contacts are not
                            // touched; a successful page with null data also ends the loop but
                            // keeps the pages already collected.
                            break;
                        }
                    }
                    
                    
                    if(msg.isSuccess() && jsonList.size() > 0)
                    {
                        try
                        {
                            boolean isSuccess = false;
                            // Local contacts are cleared first, and the download is written only
                            // when the delete reports success; otherwise isSuccess stays false.
                            if(TelePhoneUtil.deleteLocalContacts(this))
                            {
                                isSuccess = TelePhoneUtil.addContactsToLocal(this, jsonList, true);
                            }
                                
                            msg.setSuccess(isSuccess);
                            msg.setMsg((isSuccess) ? "还原成功" : "还原失败");
                                
                            if(isSuccess)
                            {
                                // Announces that the address book changed; the detail screen sends
                                // the same action after adding a contact.
                                Intent intent = new Intent("intent_filter_string_after_back_up_contact_book");
                                sendBroadcast(intent);
                            }
                        }
                        catch(Exception e)
                        {
                            // Any exception while deleting or writing becomes a failed restore
                            // message.
                            e.printStackTrace();
                            msg.setSuccess(false);
                            msg.setMsg("还原失败");
                        } 
                    }
                }
                break ;
        }
        
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params)
    {
        Msg msg = (Msg)params;
        switch(messageId)
        {
            case 999:
                // Only the animation stops; on failure the list keeps its previous rows.
                mDialog.onlyEndLoadAnimation();
                if(msg.isSuccess() && msg.getData() != null)
                {
                    mDataList = (List<String[]>)msg.getData();
                    // The adapter is created on the first successful load; later loads replace its
                    // list and notify it.
                    if(mAdapter == null)
                    {
                        mAdapter = new BackupHistoryListAdapter(BackupHistoryListActivity.this);
                        mAdapter.setDataList(mDataList);
                        mListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break ;
            case 1000:
                // Shows the restore message and leaves the screen only when the restore succeeded.
                mDialog.endLoad(msg.getMsg(), null);
                if(msg.isSuccess())
                {
                    back();
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.nav_img_back: // 返回
                back();
                break ;
            case R.id.nav_img_finish: // 右侧点击事件
                tipsDialog.show();
                tipsDialog.setDialogContent("提示\n手机备份最多可以保存五次 , 您可以选择将通讯录恢复到这些时间", 16f);
                tipsDialog.setSingleButtonText("知道了");
                break ;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int index = (int)id;
        String [] infoItem = mAdapter.getItem(index);
        // The chosen row stays on confirmDialog until the user answers, and getData returns it as
        // the params for request 1000.
        confirmDialog.setData(infoItem);
        confirmDialog.show();
    }
    
    /**
     * Uploads the current local contacts as a new cloud backup. It returns a fresh successful Msg
     * when there are no local contacts, the create result if no batch id comes back, or otherwise
     * the result of the first failed or the last chunk upload.
     */
    private Msg doBackup(String revertBatchId)
    {
        Msg msg = new Msg();
        msg.setSuccess(true);
        
        // The same cursor supplies both the contact list and the raw contact count.
        Cursor mCursor = TelePhoneUtil.getAllContactsCursor(this);
        List<String> contactList = TelePhoneUtil.getContactsFromLocal(this, mCursor, false);
        if(contactList.size() > 0)
        {
            // call rest api to back up cloud
            int groupCount = TelePhoneUtil.getGroupList(this).size();
            int contactCount = mCursor.getCount();
            
            Preferences pre = new Preferences(this);
            
            String token = pre.getToken();
            
            // Creates the backup record before any contacts are sent; its result is the batch id
            // that every chunk below is uploaded under.
            msg = BackupContactsManager.create_back_up(token,
                    "2", groupCount,
                    contactCount, Build.MODEL, contactList.size());
            String batchId = msg.getResult();
            
            /** 返回备份时间  */
            if(msg.getData() != null && msg.getData() instanceof String)
            {
                String time = (String) msg.getData();
                pre.setLastBackupTime(time);
            }
            
            if (msg.isSuccess() && !TextUtils.isEmpty(batchId))
            {
                pre.setLastBackupBatchId(revertBatchId);
                
                // Contacts are sent as JSON arrays kept under 51200 bytes, counting each item's
                // bytes in the platform default charset.
                int maxSize = 50 * 1024;
                try
                {
                    int curSize = 0;
                    int curCount = 0;
                    JSONArray curArray = new JSONArray();
                    
                    for (String item : contactList)
                    {
                        int itemSize = item.getBytes().length;
                        // Before an item that would bring the chunk to 51200 bytes or more is
                        // added, the non-empty chunk is uploaded and reset. Example: items of
                        // 30000 and 25000 bytes total 55000, so the first goes alone and the
                        // second starts a new chunk; an item of 51200 bytes or more always ends up
                        // alone in its chunk.
                        if (itemSize >= maxSize || (curSize + itemSize) >= maxSize)
                        {
                            if (curCount > 0)
                            {
                                msg = BackupContactsManager.set_back_up_detail(
                                        token, batchId,
                                        curArray.toString(), curCount);
                                if (!msg.isSuccess())
                                {
                                    // A failed upload ends the loop; its msg is returned and also
                                    // blocks the final upload below.
                                    break;
                                }

                                curArray = new JSONArray();
                                curSize = 0;
                                curCount = 0;
                            }
                        }
                        // new JSONObject throws if an item is not valid JSON, and the catch below
                        // then marks the whole backup failed.
                        curArray.put(new JSONObject(item));
                        curSize += itemSize;
                        curCount++;
                    }
                    // Sends the leftover partial chunk unless an earlier chunk failed.
                    if (curCount > 0 && msg.isSuccess())
                    {
                        msg = BackupContactsManager.set_back_up_detail(
                                token, batchId,
                                curArray.toString(), curCount);
                    }
                }
                catch (Exception e)
                {
                    msg.setSuccess(false);
                }
            }
        }
        // Closed on every path, including when there were no local contacts.
        if (mCursor != null)
        {
            mCursor.close();
        }
        return msg;
    }
}
