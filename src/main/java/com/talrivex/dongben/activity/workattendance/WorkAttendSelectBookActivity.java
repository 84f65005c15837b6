/*
 * Shows a screen for choosing which list to set attendance for, loading its data in two numbered
 * steps through the base class's runLoadThread, loadData and refresh. Step 999 checks local
 * storage for any list at all. If there is none, a single-button tip dialog appears, and closing
 * it leaves the screen. If lists exist, step 1012 fetches from the server, using the stored token,
 * the lists that can and cannot be configured, and shows them in two list views. Tapping a row in
 * the first list reads that full list from local storage, sets its attendance status to "0",
 * passes it to WorkAttendSetActivity and closes this screen.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设置考勤名单-选择名单页面
 */
public class WorkAttendSelectBookActivity extends BaseActivity implements OnClickListener, OnItemClickListener
{
    private ListView lv_can_select_book = null;
    private ListView lv_not_select_book = null;
    /**
     * Filled by step 1012 in loadData and bound by refresh. It is cleared and refilled in place,
     * so an adapter holding this same reference sees the new rows. onItemClick also indexes into
     * it.
     */
    private List<Book> canSelectBookList = new ArrayList<Book>();
    /**
     * Rows that cannot be configured. They are only displayed, because their list view gets no
     * click listener.
     */
    private List<Book> notSelectBookList = new ArrayList<Book>();
    private TextImageAdapter mAdapter = null;//可配置考勤名单的列表适配器
    private TextImageAdapter mNotAdapter = null;//不可配置考勤名单的列表适配器
    /**
     * Tip shown when no list exists locally. Dismissing it by either button or the back key runs
     * back().
     */
    private TextButtonDialog tipsDialog = null;
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_work_attend_select_book);
        ((TextView)findViewById(R.id.nav_txt_title)).setText("考勤名单");//导航标题
        TextView leftBtn = (TextView)findViewById(R.id.nav_img_back);//导航返回键
        leftBtn.setOnClickListener(this);
        ((TextView)findViewById(R.id.nav_img_finish)).setVisibility(View.INVISIBLE);//导航完成键
        lv_can_select_book = (ListView)findViewById(R.id.lv_can_select_book);
        lv_not_select_book = (ListView)findViewById(R.id.lv_not_select_book);
        // Only the selectable list reacts to taps; lv_not_select_book has no item listener.
        lv_can_select_book.setOnItemClickListener(this);
        // Both buttons just dismiss the dialog. Leaving the screen is left to the dismiss
        // listener, so every way of closing the dialog has the same result.
        tipsDialog = new TextButtonDialog(this , R.style.progress_dialog , new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.btn_confirm_cancel: // 取消
                        tipsDialog.dismiss();
                        break;

                    case R.id.btn_confirm_ok: // 确定
                        tipsDialog.dismiss();
                        break;
                }
            }
        });
        // A dialog cancelled with the back key is dismissed too, so this listener catches that
        // path as well.
        tipsDialog.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                back();
            }
        });
        tipsDialog.isSingleButton(true);//设置是单个按钮
        tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");
    }

    @Override
    protected void initData()
    {
        // Starts the loading indicator; refresh stops it when step 999 returns.
        mDialog.startLoad();
        runLoadThread(999, null);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.nav_img_back://返回键
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the work for a message id and returns the Msg that refresh then receives for the same
     * id. UI changes made here are posted with runOnUiThread.
     */
    @Override
    protected Object loadData(int messageId , Object params)
    {
        Msg msg = new Msg();
        switch(messageId)
        {
            case 999: // 从本地获取全部名单
                List<Book> bookList = BookManager.getInstance(this).getAllBook();//获取全部名单
                boolean isHasBook = false;//是否已有名单
                // A null result and an empty result both count as having no list.
                if(bookList != null && bookList.size() > 0)
                {
                    isHasBook = true;
                }
                if(isHasBook)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setNoBookLayoutVisible(false);
                        }
                    });
                    // The success flag is what makes refresh go on to step 1012.
                    msg = new Msg();
                    msg.setSuccess(true);
                }
                else
                {
                    // On failure, data is set to Boolean false rather than left empty. refresh
                    // needs that value to tell "no list" apart and show the tip dialog.
                    msg = new Msg();
                    msg.setData(isHasBook);
                }
                break;
            case 1012://获取可配置考勤名单的名单数据
                // On success the data is an Object[]: index 0 holds the selectable lists, index 1
                // the rest.
                msg = WorkAttendManager.get_user_mobile_list_for_set_attendance(new Preferences(this).getToken());
                if(msg.isSuccess() && msg.getData() != null)
                {
                    // Clearing first keeps repeated loads from adding duplicates. Both lists are
                    // replaced only when the call succeeds with data; otherwise their earlier
                    // contents stay and refresh shows those.
                    canSelectBookList.clear();
                    notSelectBookList.clear();
                    Object[] resultData = (Object[])msg.getData();
                    canSelectBookList.addAll((List<Book>)resultData[0]);
                    notSelectBookList.addAll((List<Book>)resultData[1]);
                }
                break;
            default:
                break;
        }
        return msg;
    }
    @Override
    protected void refresh(int messageId , Object params)
    {
        // params is the Msg returned by loadData for this messageId.
        Msg msg = (Msg)params;
        // The indicator is stopped for every step. The 999 success branch restarts it for the
        // server fetch.
        mDialog.onlyEndLoadAnimation();
        switch(messageId)
        {
            case 999: // 从本地获取全部名单
                if(msg.isSuccess())//已有名单
                {
                    setNoBookLayoutVisible(false);
                    mDialog.startLoad();
                    runLoadThread(1012, null);
                }
                else
                {
                    // Example: local storage holds no list, so loadData sets data to false. Here
                    // that false shows the tip dialog, and dismissing the dialog calls back().
                    if(msg.getData() != null)
                    {
                        if(msg.getData() instanceof Boolean)
                        {
                            boolean isHasBook = (Boolean)msg.getData();
                            if(!isHasBook)
                            {
                                setNoBookLayoutVisible(true);//显示没有名单提示页面
                            }
                        }
                        else
                        {
                            setNoBookLayoutVisible(false);
                        }
                    }
                }
                break;
            case 1012://获取可配置考勤名单的名单数据
                // Adapters are created on the first 1012 result only. Later results hand them the
                // same field lists and ask the list views to redraw.
                if(mAdapter == null)
                {
                    mAdapter = new TextImageAdapter(this , canSelectBookList);
                    lv_can_select_book.setAdapter(mAdapter);
                }
                else
                {
                    mAdapter.setData(canSelectBookList);
                    mAdapter.notifyDataSetChanged();
                }
                if(mNotAdapter == null)
                {
                    mNotAdapter = new TextImageAdapter(this , notSelectBookList);
                    lv_not_select_book.setAdapter(mNotAdapter);
                }
                else
                {
                    mNotAdapter.setData(notSelectBookList);
                    mNotAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent , View view , final int position , long id)
    {
        // id comes from getItemId, which returns the adapter position, so it indexes
        // canSelectBookList directly. The bounds check skips ids outside the current list.
        int index = (int)id;
        if(index >= 0 && index < canSelectBookList.size())
        {
            Book item = canSelectBookList.get(index);
            if(item != null)
            {
                final String bookId = item.getId();
                // The tapped row supplies only its id. The full list is read from local storage on
                // a separate thread, then the result is handled on the UI thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        final Book book = BookManager.getInstance(WorkAttendSelectBookActivity.this).getBookById(bookId);
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // If nothing is found for that id, nothing happens and the screen
                                // stays open.
                                if(book != null)
                                {
                                    // The status is set on the object that goes into the intent.
                                    // finish() removes this screen, so going back from the set
                                    // screen does not return here.
                                    book.setWorkAttendStatus("0");
                                    Intent intent = new Intent(WorkAttendSelectBookActivity.this , WorkAttendSetActivity.class);
                                    intent.putExtra("intent_bundle_key_select_group" , book);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }
    /**
     * 是否显示没有名单布局
     *
     * @param isShow
     */
    private void setNoBookLayoutVisible(boolean isShow)
    {
        // Only true has an effect: it shows the tip dialog. False does not hide anything.
        if(isShow)
        {
            tipsDialog.show();
        }
    }
    /**
     * 考勤名单列表的适配器
     */
    private class TextImageAdapter extends BaseAdapter
    {
        /**
         * Holds the same list object as the activity field, so clearing and refilling that field
         * changes what this adapter shows.
         */
        private List<Book> list;
        private Context context;

        public TextImageAdapter(Context context , List<Book> list)
        {
            this.list = list;
            this.context = context;
        }

        public void setData(List<Book> list)
        {
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id, which onItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position , View convertView , ViewGroup parent)
        {
            // A new view is inflated only when none is recycled. The holder stored as the tag
            // saves repeated findViewById calls.
            Holder holder;
            if(convertView == null)
            {
                convertView = View.inflate(context , R.layout.adapter_work_attend_select_book_item , null);
                holder = new Holder();
                holder.tvText = (TextView)convertView.findViewById(R.id.custom_ti_left_text);
                holder.view_divider_list_item = convertView.findViewById(R.id.view_divider_list_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder)convertView.getTag();
            }
            Book item = list.get(position);
            holder.tvText.setText(item.getName());
            // Checked lists use the skin font color resource; unchecked ones use a fixed gray.
            if(item.isChecked())
            {
                holder.tvText.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
            }
            else
            {
                holder.tvText.setTextColor(Color.parseColor("#9a9a9a"));
            }
            // The divider is hidden only under the last row. Visibility is set in both branches
            // because a recycled view keeps whatever it had before.
            if(position == (getCount() - 1))
            {
                holder.view_divider_list_item.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.view_divider_list_item.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class Holder
        {
            private TextView tvText;
            private View view_divider_list_item;
        }
    }
}
