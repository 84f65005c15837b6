/*
 * Shows a static introduction page with an empty title, a hidden right button and a back button
 * that closes it; it loads no data.
 */
package com.talrivex.dongben.activity.contact;

import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

public class PCIntroductionActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_pc_introduction);
        // 标题
        TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
        txt_title.setText("");

        // 右边按钮
        TextView rightBtn = (TextView) findViewById(R.id.nav_img_finish);
        rightBtn.setVisibility(View.INVISIBLE);

        // 返回按钮
        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected Object loadData(int who, Object object)
    {
        // Returns an empty Msg and refresh does nothing, since this page never calls
        // runLoadThread.
        Msg msg=new Msg();
        return msg;
    }

    @Override
    protected void refresh(int who, Object object)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The back button is the only view wired to this listener, so it is the only case handled.
        case R.id.nav_img_back:
            this.back();
            break;
        }
    }
}
