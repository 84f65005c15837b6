/*
 * Feeds a list view with Member rows that each show a name, a phone number and a head image. The
 * caller hands over the list with setDataList, and the list view then calls getCount, getItem and
 * getView. getView reuses recycled rows through a ViewHolder kept in the view's tag. It passes
 * non-empty image URLs to the shared ImageLoader and otherwise sets a default head drawable.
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
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class FaceToFaceStepTwoListAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Member> mDataList = null;
    /**
     * One loader, created once with the adapter's context, serves every row.
     */
    private ImageLoader loader = null;

    public FaceToFaceStepTwoListAdapter(Context mContext) {
        super();
        this.mContext = mContext;

        loader = new ImageLoader(mContext);
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the caller
     * must call it after setting or changing the list.
     */
    public void setDataList(List<Member> mDataList) {
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view does not ask getView for a row before
        // setDataList has been called.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three child views of a row so that a recycled row skips findViewById.
     */
    class ViewHolder {
        private ImageView mLogo;
        private TextView mName;
        private TextView mPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_face_to_face_step_two_list_item, null);
            holder.mLogo = (ImageView) convertView.findViewById(R.id.face_to_face_step_two_lorid_logo);
            holder.mName = (TextView) convertView.findViewById(R.id.face_to_face_step_two_lorid_name);
            holder.mPhone = (TextView) convertView.findViewById(R.id.face_to_face_step_two_lorid_phone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text and image view is rewritten below because a recycled row still shows the
        // previous member's values.
        Member info = mDataList.get(position);
        holder.mName.setText(info.getName());
        holder.mPhone.setText(info.getPhone());

        String urlString = info.getImgurl();
        // An empty URL sets the default drawable directly instead of going through the loader,
        // which also replaces a recycled row's old picture.
        if (!StringUtil.isStringEmpty(urlString)) {
            loader.DisplayImage(urlString, holder.mLogo, R.drawable.img_head_default);
        } else {
            holder.mLogo.setImageResource(R.drawable.img_head_default);
        }

        return convertView;
    }

}
