/*
 * Shows one contact from a cloud backup, passed in the intent as a serialized Member, with an
 * optional button to add it to the phone. initView builds a list with the avatar as header, reads
 * the extras and adds the footer button when asked. initData sets the avatar and starts request
 * 999, which wraps the member in a one-item list for the adapter. While the list scrolls, the nav
 * bar switches between transparent and white depending on whether the avatar has moved up to the
 * divider. The add button starts request 1000, which writes the member through TelePhoneUtil and
 * broadcasts the change on success.
 */
package com.talrivex.dongben.activity.backup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.BackUpMemberDetailListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 显示云端备份的联系人的详细信息
 */
public class BackupMemberDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView navLeft = null ;   // 导航栏左侧按钮
    private TextView navTitle = null ;  // 导航栏标题信息按钮
    private ImageView ivMemberLogo = null ; // 联系人头像

    private ListView lvfs_detail_contact = null; //信息展示列表

    private BackUpMemberDetailListAdapter mMemberInfoAdapter = null ;
    
    private Member currentMember = null ;   // 当前显示的联系人信息
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_back_up_member_detail);
        navLeft = (TextView) findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.img_back);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            navLeft.setCompoundDrawables(drawable, null, null, null);
        }
        navTitle = (TextView) findViewById(R.id.nav_txt_title);
        
        View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
        // The nav bar starts transparent so the header shows through; dealScrollEvent then sets
        // the divider to INVISIBLE, which keeps it laid out so its window position can be read.
        rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.v_divider).setVisibility(View.GONE);

        lvfs_detail_contact = (ListView)findViewById(R.id.lvfs_detail_contact);
        // The avatar lives in the list header, so it scrolls with the rows and its position drives
        // the nav bar state.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_back_up_member_detail_top, null);
        lvfs_detail_contact.addHeaderView(headerView);
                
        ivMemberLogo = (ImageView)headerView.findViewById(R.id.btn_member_logo);
        
        navLeft.setOnClickListener(this);
        navTitle.setText("联系人详情");
        
        dealScrollEvent();
        
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null)
        {
            Bundle bundle = intent.getExtras();
            
            currentMember = (Member) bundle
                    .getSerializable("intent_bundle_key_single_member_item");
            
            // The footer and its add button exist only when the caller passes true for
            // "is_show_add_to_local"; otherwise btn_add is never clicked.
            boolean isShowAddBtn = bundle.getBoolean("is_show_add_to_local", false);
            if(isShowAddBtn)
            {
                View footerView = LayoutInflater.from(this).inflate(R.layout.view_back_up_member_detail_bottom, null);
                lvfs_detail_contact.addFooterView(footerView);
                
                Button btn_add = (Button) footerView.findViewById(R.id.btn_add);
                btn_add.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void initData()
    {
        // The intent must have carried the member, since initData reads currentMember directly.
        if(!TextUtils.isEmpty(currentMember.getImgurl()))
        {
            // getImgurl holds the avatar image as Base64 text; the decoded bytes go straight to
            // the loader, and the default head image is shown when it is empty.
            byte[] bt = Base64.decode(currentMember.getImgurl(), Base64.DEFAULT);
            ImageLoader mImageLoader = new ImageLoader(this);
            mImageLoader.setUseByteBmp();
            mImageLoader.DisplayImage(bt,
                    ivMemberLogo, R.drawable.img_head_default);
        }
        else
        {
            ivMemberLogo.setImageResource(R.drawable.img_head_default);
        }
        
        // Request 999 makes no network call; it only hands the member to refresh as a list.
        runLoadThread(999, null);
    }

    /** 处理滚动事件 */
    private void dealScrollEvent()
    {
        final RelativeLayout rl_nav_bar_container = (RelativeLayout) findViewById(R.id.rl_nav_bar_container);
        final View v_divider =  findViewById(R.id.v_divider);
        rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);
        v_divider.setVisibility(View.INVISIBLE);
        navTitle.setVisibility(View.INVISIBLE);
        lvfs_detail_contact.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // getLocationInWindow writes x then y, so index 1 is each view's top in window
                // coordinates.
                int[] logoLocation = new int[2];
                int[] dividerLocation = new int[2];
                ivMemberLogo.getLocationInWindow(logoLocation);
                v_divider.getLocationInWindow(dividerLocation);

                // Once the avatar's top reaches the divider's top or goes above it, the bar turns
                // white and the divider and title appear; when it drops back below, the bar
                // clears. Example: an avatar at y 120 and a divider at y 150 give white. The
                // visibility checks apply each change once instead of on every scroll callback.
                if (logoLocation[1] <= dividerLocation[1]
                        && v_divider.getVisibility() != View.VISIBLE)
                {
                    rl_nav_bar_container.setBackgroundColor(Color.WHITE);
                    v_divider.setVisibility(View.VISIBLE);
                    navTitle.setVisibility(View.VISIBLE);
                }
                else if (logoLocation[1] > dividerLocation[1]
                        && v_divider.getVisibility() == View.VISIBLE)
                {
                    rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);
                    v_divider.setVisibility(View.INVISIBLE);
                    navTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.btn_add:  // 添加本地联系人
                // Guarded so a missing member never starts the add request.
                if(currentMember != null)
                {
                    mDialog.startLoad();
                    runLoadThread(1000, null);
                }
                break ;
            default:
                break;
        }
    }

    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg msg = new Msg();
        
        switch(messageId)
        {
            case 999: // 显示当前联系人信息
                msg.setSuccess(true);
                // The adapter takes a list, so the single member is wrapped in one.
                List<Member> memList = new ArrayList<Member>();
                memList.add(currentMember);
                msg.setData(memList);
                break ;
            case 1000:  // 将此联系人的信息添加入本地联系人
                try
                {
                    // The member's getEmail value is the one string handed to addContactsToLocal;
                    // when it is empty nothing is written and the plain new Msg is returned.
                    if(!TextUtils.isEmpty(currentMember.getEmail()))
                    {
                        List<String> list = new ArrayList<String>();
                        list.add(currentMember.getEmail());
                        
                        boolean isSuccess = TelePhoneUtil.addContactsToLocal(this, list, false);
                        
                        msg.setSuccess(isSuccess);
                        msg.setMsg((isSuccess) ? "添加成功" : "添加失败");
                        
                        if(isSuccess)
                        {
                            // Same action string as after a full restore, announcing that the
                            // address book changed.
                            Intent intent = new Intent("intent_filter_string_after_back_up_contact_book");
                            sendBroadcast(intent);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    msg.setSuccess(false);
                    msg.setMsg("添加失败");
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
                if(msg.isSuccess())
                {
                    // A failed 999 leaves the list as it was; after the first load the adapter's
                    // data is replaced and refreshed.
                    List<Member> memList = (List<Member>)msg.getData();
                    if(mMemberInfoAdapter == null)
                    {
                        mMemberInfoAdapter = new BackUpMemberDetailListAdapter(this, memList);
                        lvfs_detail_contact.setAdapter(mMemberInfoAdapter);
                    }
                    else
                    {
                        mMemberInfoAdapter.setData(memList);
                        mMemberInfoAdapter.notifyDataSetChanged();
                    }
                }
                break ;
            case 1000:
                // Only shows the add result; the screen stays open whether or not the add
                // succeeded.
                mDialog.endLoad(msg.getMsg(), null);
                break ;
        }
    }

    
}
