/*
 * Feeds a list view with the user's own Passing entries, showing start time, start place,
 * destination, a type icon and a toggle for the public flag. The caller supplies the list with
 * setDataList and a callback with setListener. getView binds each row and wires the toggle so that
 * a click flips the entry's public flag in place and passes that same Passing object to
 * onChangePublic. The toggle is visible only for passing way codes "2" and "3".
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Passing;

import java.util.List;

public class MyPassingListAdapter extends BaseAdapter {

    private List<Passing> mPassingList = null;
    private Context mContext = null;

    /**
     * Optional callback. While it is null, toggle clicks leave the Passing entry unchanged.
     */
    private IMyPassingListListener mListener = null;

    public MyPassingListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Keeps the list by reference without notifying the view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDataList(List<Passing> mPassingList) {
        this.mPassingList = mPassingList;
    }

    public void setListener(IMyPassingListListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // Returns zero for a null list, which keeps getView from indexing into a list that is not
        // there.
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
     * Receives the entry after its public flag has already been updated.
     */
    public interface IMyPassingListListener {
        public void onChangePublic(Passing info);
    }

    private class ViewHolder {
        private TextView mStartTime;
        private TextView mStartPlace;
        private TextView mEndPlace;
        private ImageView mPassingWay;
        private ToggleButton mTbPublic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_passing_my_list_item, null);
            holder.mStartTime = (TextView) convertView.findViewById(R.id.passing_start_time);
            holder.mStartPlace = (TextView) convertView.findViewById(R.id.passing_start_place);
            holder.mEndPlace = (TextView) convertView.findViewById(R.id.passing_end_place);
            holder.mPassingWay = (ImageView) convertView.findViewById(R.id.passing_way);
            holder.mTbPublic = (ToggleButton) convertView.findViewById(R.id.passing_public);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture the entry bound to this row.
        final Passing info = mPassingList.get(position);
        holder.mStartTime.setText("出发时间：" + info.getStartTime());
        holder.mStartPlace.setText("出发地：" + info.getStartPlace());
        holder.mEndPlace.setText("目的地：" + info.getEndPlace());
        // The toggle is set from the model on every bind because a recycled row keeps the state of
        // its previous entry.
        holder.mTbPublic.setChecked(info.isPublic());
        // A new listener is attached on every bind and replaces the one left from the row's
        // previous entry, so a click always acts on the entry currently shown.
        holder.mTbPublic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Flips the model value rather than reading the button. For example, clicking
                    // an entry whose isPublic is true stores false, and the listener sees false.
                    boolean isPublic = !info.isPublic();

                    info.setPublic(isPublic);

                    mListener.onChangePublic(info);
                }
            }
        });

        // Code "0" and any unrecognised code hide the toggle. INVISIBLE, unlike GONE, keeps its
        // space in the layout.
        if (info.getPassingWay().equals("0")) {
            holder.mTbPublic.setVisibility(View.INVISIBLE);
            holder.mPassingWay.setImageResource(R.drawable.img_guoqi);
        } else if (info.getPassingWay().equals("1")) {
            // 单次
            holder.mTbPublic.setVisibility(View.INVISIBLE);
            holder.mPassingWay.setImageResource(R.drawable.img_danci);
        } else if (info.getPassingWay().equals("2")) {
            // 上班
            holder.mTbPublic.setVisibility(View.VISIBLE);
            holder.mPassingWay.setImageResource(R.drawable.img_shangban);
        } else if (info.getPassingWay().equals("3")) {
            // 下班
            holder.mTbPublic.setVisibility(View.VISIBLE);
            holder.mPassingWay.setImageResource(R.drawable.img_xiaban);
        } else {
            holder.mTbPublic.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
