/*
 * Feeds a list view with other members' Passing entries. Each row shows the member's head image
 * and name, start time and places, an optional leave message, a vehicle label and a style chosen
 * by type. The caller sets the list with setDataList. getView reuses rows through a tag-held
 * ViewHolder and passes the head URL to the shared ImageLoader. It then picks the type icon, the
 * head background and the row background from the passing way code, and the vehicle label from the
 * car type code.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class PassingListAdapter extends BaseAdapter {

    private List<Passing> mPassingList = null;
    private Context mContext = null;
    /**
     * Created once with the adapter's context and shared by every row.
     */
    private ImageLoader mImageLoader = null;

    public PassingListAdapter(Context mContext) {
        super();
        this.mContext = mContext;

        mImageLoader = new ImageLoader(mContext);
    }

    /**
     * Stores the list by reference without notifying the view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDataList(List<Passing> mPassingList) {
        this.mPassingList = mPassingList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for a position before a list is
        // set.
        return mPassingList != null ? mPassingList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPassingList != null ? mPassingList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views, found once at inflation. mRlContent is the row container whose
     * background changes with the passing way.
     */
    private class ViewHolder {
        private ImageView mImageLogo;
        private TextView mName;
        private TextView mCarType;
        private TextView mStartTime;
        private TextView mStartPlace;
        private TextView mEndPlace;
        private TextView mLeaveMessage;
        private ImageView mPassingWay;
        private View mRlContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_passing_list_item, null);
            // 头像
            holder.mImageLogo = (ImageView) convertView.findViewById(R.id.passing_head_img);
            // 名字
            holder.mName = (TextView) convertView.findViewById(R.id.passing_name);
            // 交通工具
            holder.mCarType = (TextView) convertView.findViewById(R.id.passing_car_type);
            // 出发时间
            holder.mStartTime = (TextView) convertView.findViewById(R.id.passing_start_time);
            // 出发地
            holder.mStartPlace = (TextView) convertView.findViewById(R.id.passing_start_place);
            // 目的地
            holder.mEndPlace = (TextView) convertView.findViewById(R.id.passing_end_place);
            // 留言
            holder.mLeaveMessage = (TextView) convertView.findViewById(R.id.passing_leave_message);
            // 让路方式
            holder.mPassingWay = (ImageView) convertView.findViewById(R.id.passing_way);

            // Kept as a plain View because only its background is changed.
            holder.mRlContent = convertView.findViewById(R.id.rl_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Passing info = mPassingList.get(position);

        // The URL goes to the loader without an emptiness check here, with img_head_default handed
        // to the loader as the fallback drawable.
        mImageLoader.DisplayImage(info.getMemberHeadUrl(), holder.mImageLogo, R.drawable.img_head_default);
        holder.mName.setText(info.getMemberName());
        holder.mStartTime.setText("出发时间：" + info.getStartTime());
        holder.mStartPlace.setText("出发地：" + info.getStartPlace());
        holder.mEndPlace.setText("目的地：" + info.getEndPlace());

        // Visibility is set in both branches because a recycled row may carry the other state. An
        // empty message uses GONE, so the line takes no space.
        if (StringUtil.isStringEmpty(info.getLeaveMessage())) {
            holder.mLeaveMessage.setVisibility(View.GONE);
        } else {
            holder.mLeaveMessage.setVisibility(View.VISIBLE);
        }
        // The text is set even when the view is hidden, so its content always belongs to the
        // current entry.
        holder.mLeaveMessage.setText("留    言：" + info.getLeaveMessage());

        // Each known code sets three styles together: the background behind the head image, the
        // type icon and the row background selector. This way all three always come from the same
        // code.
        if (info.getPassingWay().equals("1")) {
            // 单次
            holder.mImageLogo.setBackgroundResource(R.drawable.shape_passing_circle_single_time);
            holder.mPassingWay.setImageResource(R.drawable.img_danci);
            holder.mRlContent.setBackgroundResource(R.drawable.select_listview_color_blue);
        } else if (info.getPassingWay().equals("2")) {
            // 上班
            holder.mImageLogo.setBackgroundResource(R.drawable.shape_passing_circle_start_work);
            holder.mPassingWay.setImageResource(R.drawable.img_shangban);
            holder.mRlContent.setBackgroundResource(R.drawable.select_listview_color_orange);
        } else if (info.getPassingWay().equals("3")) {
            // 下班
            holder.mImageLogo.setBackgroundResource(R.drawable.shape_passing_circle_end_work);
            holder.mPassingWay.setImageResource(R.drawable.img_xiaban);
            holder.mRlContent.setBackgroundResource(R.drawable.select_listview_color_green);
        }

        // 交通工具
        if (info.isHasCar()) {
            // Only rows where isHasCar is true read the car type. Codes "1" to "4" each map to a
            // fixed vehicle label.
            if (info.getCarType().equals("1")) {
                // 汽车
                holder.mCarType.setText("交通工具：汽车");
            } else if (info.getCarType().equals("2")) {
                holder.mCarType.setText("交通工具：摩托车");
            } else if (info.getCarType().equals("3")) {
                holder.mCarType.setText("交通工具：电动车");
            } else if (info.getCarType().equals("4")) {
                holder.mCarType.setText("交通工具：自行车");
            }

            // Rows without a car use INVISIBLE rather than GONE, which keeps the line's space so
            // the other fields do not shift.
            holder.mCarType.setVisibility(View.VISIBLE);
        } else {
            holder.mCarType.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
