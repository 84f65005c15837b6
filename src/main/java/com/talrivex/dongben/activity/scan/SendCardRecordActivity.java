/*
 * Shows the locally stored records of sent name cards in a pull-to-refresh list, 20 per page, and
 * lets the user call, rename, view or delete a record. Each action goes through runLoadThread with
 * a message id; loadData builds a Msg for that id, and refresh treats its data as that Msg and
 * updates the list, the adapter and the loading dialog. A pull-to-refresh resets the page to 1 and
 * first fetches 插一 data; its refresh then starts the page query (id 999). Renaming and deleting
 * call the server first and touch the local database only on success.
 */
package com.talrivex.dongben.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.adapter.SendCardRecordAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XListView.IXListViewListener;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.dialog.EditContentDialog;
import com.talrivex.dongben.dialog.ListViewDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCard.SendCardRecordItem;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.entity.NameCardInfo.SendCardRecordBean;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ComparatorNameCardItem;
import com.talrivex.dongben.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 名片发送记录
 * 
 */
public class SendCardRecordActivity extends BaseActivity implements OnItemClickListener, OnClickListener, IXListViewListener {

    private XListView listview = null; // 发送记录 列表
    private LinearLayout ll_no_data_container = null; // 无数据时的容器
    /**
     * Shared by the adapter and the delete handler; on page 1 it is replaced by the freshly loaded
     * list object, and later pages are appended to it.
     */
    private List<SendCardRecordBean> list = new ArrayList<SendCardRecordBean>();
    private SendCardRecordAdapter mAdapter; // 发送记录adapter
    private ListViewDialog dlgAddType = null; // item 点击弹框
    private TextButtonDialog deleteDialog = null; // 删除发送记录 dialog
    private EditContentDialog editRemarkDialog = null; // 修改备注名

    /**
     * One-based page to load next; onRefresh resets it to 1 and onLoadMore advances it while it is
     * below mTotalPage.
     */
    private int mPageIndex = 1;// 发送名片 列表页码
    /**
     * Set by the page query from the database count; stays 0 until the first query runs.
     */
    private int mTotalPage = 0;// 发送名片 列表总页码

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_card_record);

        TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
        TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);

        View v_divider = findViewById(R.id.v_divider);// 分割线
        v_divider.setVisibility(View.VISIBLE);

        ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);
        listview = (XListView) findViewById(R.id.lv_send_record);

        nav_txt_title.setText("发送记录");

        nav_img_back.setOnClickListener(this);
        // Enables the footer load-more gesture, which calls onLoadMore below.
        listview.setPullLoadEnable(true); // 加载更多
        listview.setCacheColorHint(0);
        listview.setXListViewListener(this);// 设置监听函数
        listview.setOnItemClickListener(this); // item点击事件

        listview.setHeaderBackGround(0);

        // 列表初始化不刷新
        onLoaded();

        // The listener fields are assigned during construction, so they are already set when these
        // dialogs are built. Both dialogs are built once and reused for every record.
        deleteDialog = new TextButtonDialog(this, R.style.progress_dialog, deleteContactListener);
        editRemarkDialog = new EditContentDialog(this, R.style.progress_dialog, editRemarkListener, "设置备注名");
    }

    @Override
    protected void initData() {
        // The adapter starts on the empty list; the first load replaces its data through
        // setDataList in refresh.
        mAdapter = new SendCardRecordAdapter(this, list);
        listview.setAdapter(mAdapter);
        listview.startRefresh();// 刷新
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the record through the parent's adapter, not through list, so any header rows the
        // list view wraps around the adapter do not shift the position.
        SendCardRecordBean bean = (SendCardRecordBean) parent.getAdapter().getItem(position);
        showTypeDlg(bean, view);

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
    protected Object loadData(int messageId, Object data) {
        // Starts as an empty Msg; the server cases replace it with the server result, and an
        // unmatched id returns it unchanged.
        Msg msg = new Msg();
        Preferences pre = new Preferences(this);
        switch (messageId) {
        // 获取发送名片
        case 999:

            List<SendCardRecordItem> itemList = new ArrayList<SendCardRecordItem>();
            int totalCount = NameCardManager.getInstance(this).getSendRecordListCount();// 数据库的发送记录数目
            // Rounds up so a partial last page counts, e.g. 45 records give 45/20 = 2.25, so 3
            // pages; 0 records give 0 pages. The divisor must match the page size of 20 passed on
            // the next line.
            mTotalPage = (int) Math.ceil((double) totalCount / 20);

            List<SendCardRecordItem> tempList = NameCardManager.getInstance(this).getSendCardRecord(mPageIndex, 20);
            if (tempList != null && tempList.size() > 0) {
                ComparatorNameCardItem comparator = new ComparatorNameCardItem();
                // Sorting happens only within the 20 rows of this page, so order across pages
                // still follows the database query.
                Collections.sort(tempList, comparator);
                itemList.addAll(tempList);
            }
            // 将查询到的数据 转化为 接口请求格式 ，用于界面刷新
            List<SendCardRecordBean> cardList = new ArrayList<SendCardRecordBean>();
            // itemList is never null here, and both branches put cardList in the Msg, so an empty
            // page yields an empty list rather than null data.
            if (itemList != null && itemList.size() != 0) {

                for (SendCardRecordItem item : itemList) {// 转化为 接口请求默认的 类型
                    SendCardRecordBean cardInfo = new SendCardRecordBean();
                    SendCardRecordBean cardInfo1 = (SendCardRecordBean) NameCardConvert.convertItemToCardInfo(item, cardInfo);
                    // Records that fail to convert are dropped, so a page can hold fewer than 20
                    // beans.
                    if (cardInfo1 != null) {
                        cardList.add(cardInfo1);
                    }
                }
                msg.setData(cardList);

            } else {
                msg.setData(cardList);
            }
            break;

        // 查询插一数据
        case Constants.MESSAGE_ID_GET_CHAYI_DATA:

            // msg is replaced by the server result. The stored data is updated only on success,
            // but refresh reloads the page either way.
            msg = com.talrivex.dongben.component.manager.NameCardManager.getChayiCardInfo(pre.getToken(), pre.getTimesPanOnCard());
            // 获取 插一数据 解析 存储
            if (msg.isSuccess()) {
                ObjectEntity objectEntities = (ObjectEntity) msg.getData();
                ChaYiDataControl.dealChaYiDataOnNameCard(this, objectEntities);
            }
            break;

        // 修改备注
        case Constants.MESSAGE_ID_UPDATE_CARD_SEND_RECORD_REMARK:
            // data is the {remark, bean} array built by editRemarkListener; the order of its two
            // elements must match.
            if (data != null && data instanceof Object[]) {
                Object[] object = (Object[]) data;
                String remarkName = (String) object[0];
                SendCardRecordBean bean = (SendCardRecordBean) object[1];
                String tempRemark = bean.sendRemark; // 暂时保存原先的备注名
                // The bean is changed before the conversion because convertCardInfoToItem reads
                // the new remark from it. It is the same object the adapter shows, so a failure
                // must restore it (see below).
                bean.sendRemark = remarkName; // 先修改， 若修改接口调用失败 再设置回来

                SendCardRecordItem item = new SendCardRecordItem();

                // 将需要发送的名片 转化为 vcard_save_v_3_2_1 的item
                NameCard.SendCardRecordItem item1 = (NameCard.SendCardRecordItem) NameCardConvert.convertCardInfoToItem(bean, item);

                // userId comes from the first member matching the login phone and book id, or else
                // from the stored id; if anything throws, it stays at whatever it held then,
                // possibly "".
                String userId = "";
                try {
                    String phone = new Preferences(this).getLoginPhone();
                    String bookId = new Preferences(this).getBookId();
                    List<Member> list = MemberManager.getInstance(this).getMemberInfo(phone, bookId);
                    if (list != null && list.size() > 0) {
                        userId = list.get(0).getId();
                    } else {
                        userId = new Preferences(this).getId();
                    }
                } catch (Exception e) {
                }

                msg = com.talrivex.dongben.component.manager.NameCardManager.vcard_save_v_3_2_1(pre.getToken(), userId, item1);
                // 修改失败 需要设置回来
                if (msg.isSuccess()) {
                    // The local record changes only after the server accepted the new remark; on
                    // failure the in-memory bean goes back to its old remark.
                    NameCardManager.getInstance(this).updateRecordRemark(bean.id, bean.sendRemark);
                } else {
                    bean.sendRemark = tempRemark;
                }
            }
            break;

        // 删除发送记录
        case Constants.MESSAGE_ID_DELETE_CARD_SEND_RECORD:
            if (data != null && data instanceof SendCardRecordBean) {
                SendCardRecordBean bean = (SendCardRecordBean) data;
                // On success the local row is deleted and the bean goes back as the Msg data, so
                // refresh can find the matching list entry; on failure the list is left alone.
                msg = com.talrivex.dongben.component.manager.NameCardManager.vcard_delete(pre.getToken(), bean.id, "2");
                if (msg.isSuccess()) {// 删除本地
                    NameCardManager.getInstance(this).deleteRecord(bean.id);
                    // 列表在界面线程中移除
                    msg.setData(bean);
                }
            }
            break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object data) {
        // Every case reads this Msg, and only the page case checks it for null; the rename and
        // delete cases call msg.getMsg() directly.
        Msg msg = (Msg) data;
        switch (messageId) {

        // 获取发送名片
        case 999:
            // Stops both the refresh and load-more indicators before the null check, so they also
            // stop when the query returned nothing.
            onLoaded();
            if (msg == null || msg.getData() == null) {
                break;
            }

            List<SendCardRecordBean> tempList = (List<NameCardInfo.SendCardRecordBean>) msg.getData();

            // Page 1 makes list point at the loaded list itself, which drops the old rows after a
            // refresh; later pages append to that same object.
            if (mPageIndex == 1) {
                list = tempList;
            } else {
                list.addAll(tempList);
            }

            if (mAdapter == null) {
                mAdapter = new SendCardRecordAdapter(this, list);
                listview.setAdapter(mAdapter);
            } else {
                mAdapter.setDataList(list);
            }

            // The empty-state container is shown only when no record is loaded at all, across all
            // pages.
            if (list.size() > 0) {
                ll_no_data_container.setVisibility(View.GONE);
            } else {
                ll_no_data_container.setVisibility(View.VISIBLE);
            }
            break;

        // 查询插一数据
        case Constants.MESSAGE_ID_GET_CHAYI_DATA:
            // Runs whether or not the 插一 request succeeded, so the local list is still reloaded
            // from page 1.
            runLoadThread(999, null);// 重新查询数据
            break;

        // 修改备注
        case Constants.MESSAGE_ID_UPDATE_CARD_SEND_RECORD_REMARK:
            // Closes the loading dialog opened by startLoad in the confirm listener and shows the
            // server's message.
            mDialog.endLoad(msg.getMsg(), null);
            if (msg.isSuccess()) {
                // The bean in the list was already changed in loadData, so the adapter only needs
                // a redraw.
                mAdapter.notifyDataSetChanged();
            }
            break;

        // 删除发送记录
        case Constants.MESSAGE_ID_DELETE_CARD_SEND_RECORD:
            mDialog.endLoad(msg.getMsg(), null);
            if (msg.isSuccess()) {
                if (msg.getData() instanceof SendCardRecordBean) {
                    SendCardRecordBean bean = (SendCardRecordBean) msg.getData();
                    // 遍历 详细 数据 列表， 判断存在 同id的item ，并移除
                    for (SendCardRecordBean item : list) {
                        // Only the first record with the same id is removed. The break is needed
                        // because removing while the for-each iteration continues would throw
                        // ConcurrentModificationException.
                        if (item.id.equals(bean.id)) {
                            list.remove(item);
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            break;
        }

    }

    @Override
    public void onRefresh() {
        // mPageIndex is reset before the 插一 request so that the page query chained from its
        // refresh replaces the list instead of appending.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPageIndex = 1;
                runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);// 请求插一数据
            }
        }, 300);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // E.g. with mTotalPage 3 the index goes 1 to 2 to 3 and the next pull shows the
                // toast; with 0 records mTotalPage is 0 and the toast shows at once.
                if (mPageIndex < mTotalPage) {
                    mPageIndex++;
                    runLoadThread(999, null);
                } else {
                    Toast.makeText(SendCardRecordActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
                    onLoaded();
                }
            }
        }, 500);
    }

    /**
     * Stops both indicators and stamps the list header with the current local time.
     */
    private void onLoaded() {
        listview.stopRefresh();
        listview.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = formatter.format(curDate);
        listview.setRefreshTime(strDate);
    }

    /**
     * 显示dialog
     * 
     * @param bean 点击的发送记录
     * @param itemView 点击的列表项
     */
    private void showTypeDlg(final SendCardRecordBean bean, final View itemView) {
        // 设置底色
        if (itemView != null) {
            // Greys the tapped row while the action dialog is open; the dismiss listener below
            // restores its normal background.
            View backView = itemView.findViewById(R.id.ll_item_container);
            if (backView != null) {
                backView.setBackgroundColor(Color.argb(150, 220, 220, 220));
            }
        }

        // The order of the four entries fixes the positions 0 to 3 handled in the dialog's click
        // switch.
        List<ListViewDialog.ListDataEntity> dataList = new ArrayList<ListViewDialog.ListDataEntity>();
        // 拨打电话
        ListViewDialog.ListDataEntity item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_send_card_record_call;
        item.text = "拨打电话";
        dataList.add(item);

        // 设置备注名
        item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_card_edit;
        item.text = "设置备注名";
        dataList.add(item);

        // 查看已发名片
        item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_send_card_record_see;
        item.text = "查看已发名片";
        dataList.add(item);

        item = new ListViewDialog.ListDataEntity();
        item.drawableId = R.drawable.img_rubbish_cask;
        item.text = "删除发送记录";
        dataList.add(item);

        // The dialog is created only on the first tap; dataList built on later taps is not passed
        // anywhere, so the entries from the first call stay.
        if (dlgAddType == null) {
            dlgAddType = new ListViewDialog(this, R.style.MyDialogStyle, "", dataList, new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog's data is the bean set just before show at the end of
                    // showTypeDlg, so it always refers to the last tapped record.
                    if (dlgAddType.getData() != null) {
                        SendCardRecordBean itemData = (SendCardRecordBean) dlgAddType.getData();
                        switch (position) {
                        case 0:// 拨打电话

                            if (!TextUtils.isEmpty(itemData.sendPhone)) {
                                // 用intent启动拨打电话
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemData.sendPhone));
                                try {
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                                }
                            }
                            break;

                        case 1:// 设置备注名
                            // The bean is stored on the dialog so editRemarkListener can retrieve
                            // it, and the current remark is pre-filled.
                            editRemarkDialog.setData(itemData);
                            editRemarkDialog.setContent(itemData.sendRemark);
                            editRemarkDialog.show();
                            break;

                        case 2:// 查看已发名片
                            Intent intent = new Intent(SendCardRecordActivity.this, NameCardDetailActivity.class);
                            // Opens the detail screen in mode 2 with the record as the detail
                            // extra.
                            intent.putExtra("name_card_detail_startMode", 2);
                            if (itemData != null) {
                                intent.putExtra("name_card_detail_info", itemData);
                                startActivity(intent);
                            }
                            break;

                        case 3:// 删除发送记录
                            deleteDialog.setDialogContent("是否删除该条发送记录？");
                            // The bean is stored on the dialog so deleteContactListener can pass
                            // it to the delete request.
                            deleteDialog.setData(itemData);
                            deleteDialog.show();// 显示
                            deleteDialog.setButtonText("否", "是");
                            break;
                        }
                    }
                }
            }) {
                @Override
                protected void setLocation(Context context, LayoutParams lP) {
                    // Keeps the base placement, then sets a half dim and a width of 220 dp in
                    // pixels, e.g. density 2.0 gives 440 px.
                    super.setLocation(context, lP);
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    lP.dimAmount = 0.5f;
                    lP.width = (int) (220 * dm.density);
                }
            };
            // Icon size and left margin are converted from dp to pixels; the text size is passed
            // as 17 unchanged.
            dlgAddType.setIconSize(DensityUtil.dip2px(this, 20));
            dlgAddType.setTextSize(17);
            dlgAddType.setCancelable(true);
            dlgAddType.setLeftMargin(DensityUtil.dip2px(this, 41));
            dlgAddType.setCanceledOnTouchOutside(true);
        }

        // 消失监听
        dlgAddType.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // 设置底色
                if (itemView != null) {
                    View backView = itemView.findViewById(R.id.ll_item_container);
                    if (backView != null) {
                        backView.setBackgroundResource(R.drawable.select_listview_color_2);
                    }
                }
            }
        });

        dlgAddType.setData(bean);

        dlgAddType.show();
    }

    /** 删除发送记录 弹框 点击监听器 **/
    private OnClickListener deleteContactListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_confirm_cancel:
                // Cancel only closes the dialog; no request is made.
                deleteDialog.dismiss();
                break;

            case R.id.btn_confirm_ok:
                deleteDialog.dismiss();
                // 删除该条发送记录
                mDialog.startLoad();
                // Passes the bean stored by setData when the dialog was opened; loadData ignores
                // data that is not a SendCardRecordBean.
                runLoadThread(Constants.MESSAGE_ID_DELETE_CARD_SEND_RECORD, deleteDialog.getData());

                break;
            }
        }
    };

    /** 备注名 弹框 点击监听器 **/
    private OnClickListener editRemarkListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_confirm_cancel:
                editRemarkDialog.dismiss();
                break;

            case R.id.btn_confirm_ok:
                // An empty remark shows a toast and leaves the dialog open; otherwise the dialog
                // closes, the loading dialog starts, and the {text, bean} array goes to loadData.
                String text = editRemarkDialog.getContent();

                // 修改备注名
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(SendCardRecordActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    editRemarkDialog.dismiss();
                    mDialog.startLoad();
                    Object[] data = new Object[] { text, editRemarkDialog.getData() };
                    runLoadThread(Constants.MESSAGE_ID_UPDATE_CARD_SEND_RECORD_REMARK, data);
                }
                break;
            }
        }
    };

}
