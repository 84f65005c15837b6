/*
 * Feeds a list view with Game entries, showing each game's name with either a logo loaded by URL
 * plus an arrow, or a local icon plus a status label. The list is fixed at construction. getView
 * chooses between the two row forms from the game's status code.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Game;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.List;

public class TouzheleListAdapter extends BaseAdapter {

    private List<Game> list;
    private Context context;
    /**
     * Configured in the constructor with setRoundImgUseful(false) and setIsUseOriginalImg(true)
     * before any row is bound, so every logo load here uses those settings.
     */
    private ImageLoader mLoader = null;

    public TouzheleListAdapter(Context context, List<Game> list) {
        super();
        this.list = list;
        this.context = context;
        mLoader = new ImageLoader(context);
        mLoader.setRoundImgUseful(false);
        mLoader.setIsUseOriginalImg(true);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null. It
        // is read by reference, so later changes appear after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Game getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        private ImageView logo;
        private TextView tvName;
        private TextView tvStatus;
        private ImageView next;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.touzhele_list_item, null);
            holder = new Holder();
            holder.logo = (ImageView) convertView.findViewById(R.id.touzhele_list_item_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.touzhele_list_item_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.touzhele_list_item_tv_anzhuang);
            holder.next = (ImageView) convertView.findViewById(R.id.touzhele_list_item_img_next);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Game item = list.get(position);
        holder.tvName.setText(item.getGameName());
        String imgUrl = item.getGameLogo();
        String status = item.getGameStatus();
        // Status "0" and "3" load the logo by URL with img_display_1 as the fallback and show the
        // arrow. Status "1" and "2" use the entry's own drawable and show the label instead. Both
        // branches set both visibilities because a recycled row may come from the other form.
        if (status.equals("0") || status.equals("3")) {
            mLoader.DisplayImage(imgUrl, holder.logo, R.drawable.img_display_1);
            holder.tvStatus.setVisibility(View.GONE);
            holder.next.setVisibility(View.VISIBLE);
        } else if (status.equals("1") || status.equals("2")) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.next.setVisibility(View.GONE);
            holder.logo.setImageDrawable(item.getLogoIcon());
            // Status "1" labels the row 安装 and status "2" labels it 打开.
            if (status.equals("1")) {
                holder.tvStatus.setText("安装");
            } else if (status.equals("2")) {
                holder.tvStatus.setText("打开");
            }
        }

        return convertView;
    }

}
