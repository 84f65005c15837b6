/*
 * Lists Notice items, and each row shows the send time, the content, the member name, an avatar, a
 * title, and a bell icon when the notice is timed. The type given to the constructor decides
 * whether the name and title views appear: type 1 hides both. This is decided once per inflated
 * row. getCount and getItem accept a null list before setDataList is called and return 0 and null.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 提醒列表Adapter
 */

public class RemindListAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Notice> mDataList = null;
    // 单位换算
    private final long D_SECOND = 1000 * 60;
    private final long D_HOUR = D_SECOND * 60;
    private final long D_DAY = D_HOUR * 24;
    private final long D_MONTH = D_DAY * 30;
    private final long D_YEAR = D_MONTH * 365;
    /**
     * Current time in milliseconds, captured once at construction.
     */
    private long localDateTemp;
    private ImageLoader mImageLoader;
    /**
     * Fixed for the whole lifetime of the adapter.
     */
    private int curType;

    public RemindListAdapter(Context context, int type) {
        super();
        this.mContext = context;
        mImageLoader = new ImageLoader(mContext);
        localDateTemp = new Date().getTime();
        curType = type;
    }

    public void setDataList(List<Notice> list) {
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until data arrives.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Notice getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_remind_item, null);
            h.ivImghead = (ImageView) convertView.findViewById(R.id.ivImghead);
            h.tvName = (TextView) convertView.findViewById(R.id.tvName);
            h.tvUnReadCount = (TextView) convertView
                    .findViewById(R.id.tvUnReadCount);
            h.layUnreadMsg = (RelativeLayout) convertView
                    .findViewById(R.id.layUnreadMsg);
            h.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            h.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            h.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
            h.ivRemindBell = (ImageView) convertView.findViewById(R.id.ivRemindBell);
            // Because curType never changes after construction, setting these visibilities at
            // inflation is enough for every later reuse of the row.
            if (curType == 1) {
                h.tvName.setVisibility(View.GONE);
                h.tvBookName.setVisibility(View.GONE);
            } else {
                h.tvName.setVisibility(View.VISIBLE);
                h.tvBookName.setVisibility(View.VISIBLE);
            }
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // mDataList is read directly here. The list view only asks for positions below getCount,
        // which stays 0 while the list is null.
        Notice member = mDataList.get(position);
        // 消息发送时间
        String time = member.getAddTime();
        // A time matching "yyyy/MM/dd HH:mm:ss" is rewritten into a year-month-day pattern without
        // seconds. On ParseException, time keeps the original string and that string is displayed.
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time);
            time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        h.tvTime.setText(time);
        // 消息内容
        h.tvContent.setText(member.getContent());
        // 成员名称
        h.tvName.setText(member.getMemberName());
        // 头像
        mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(member
                        .getUserImg()), h.ivImghead,
                R.drawable.img_head_default);
        // 是否是闹钟消息
        if (member.getIsTiming().equalsIgnoreCase("true")) {
            h.ivRemindBell.setVisibility(View.VISIBLE);
        } else {
            h.ivRemindBell.setVisibility(View.GONE);
        }
        h.tvBookName.setText(member.getTitle());

        return convertView;
    }


    /**
     * Stored in the row's tag, so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        private ImageView ivImghead, ivRemindBell;
        private TextView tvName, tvTime, tvContent, tvUnReadCount,tvBookName;
        private RelativeLayout layUnreadMsg;
    }

}
