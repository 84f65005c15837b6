/*
 * Lets the caller review and save a map address: initView creates the map fragment and initData
 * adds it to the container, so initView must run first. initData seeds the fragment with the
 * address, longitude, latitude and range read from intent extras. The save button stays disabled
 * until setFinishEnable is called. Pressing it returns those four values, read back from the
 * fragment, together with the caller's request_code. A place picked in another screen comes back
 * through onActivityResult and is handed to the fragment to redraw the map.
 */
package com.talrivex.dongben.activity.red;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.workattendance.MapAddressSettingFragment;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.PoiContent;

public class MapAddressSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The four initial values are read with getStringExtra, so each must be passed as a String; a
     * missing extra, or one of another type, reaches the fragment as null.
     */
    public static final String INTENT_BUNDLE_KEY_INITIAL_ADDRESS   = "initial_address";
    public static final String INTENT_BUNDLE_KEY_INITIAL_LONGTIUDE = "initial_longtiude";
    public static final String INTENT_BUNDLE_KEY_INITIAL_LATIUDE   = "initial_latiude";
    public static final String INTENT_BUNDLE_KEY_INITIAL_RANGE     = "initial_range";

    /**
     * Result extra key whose value is a String[4] ordered as address, longitude, latitude, range.
     */
    public static final String INTENT_BUNDLE_KEY_SET_DETAIL_ADDRESS = "set_detail_address";

    /**
     * Copied from the incoming "request_code" extra (0 when absent) and put back unchanged in the
     * result, so the caller can match the result to its request.
     */
    int                 request_code   = 0;
    private TextView    rightBtn;
    private MapAddressSettingFragment mMapFragment  = null;
    private TextView    txt_title      = null;

    @Override
    protected void initView()
    {
        this.setContentView(R.layout.activity_map_address_setting);
        txt_title = (TextView) findViewById(R.id.nav_txt_title);
        txt_title.setText("地址详情");

        TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
        leftBtn.setOnClickListener(this);

        rightBtn = (TextView) findViewById(R.id.nav_img_finish);
        rightBtn.setText("保存");
        rightBtn.setVisibility(View.VISIBLE);
        // Disabled at first: nothing can be saved until setFinishEnable has been called.
        rightBtn.setEnabled(false);
        rightBtn.setOnClickListener(this);

        mMapFragment = new MapAddressSettingFragment();
        // A recreated screen adds this new fragment, so the saved one must not come back too.
        setIsHasFragment(true);
    }

    /**
     * Only ever enables the save button; calling it when already enabled changes nothing.
     */
    public void setFinishEnable()
    {
        if (!rightBtn.isEnabled())
        {
            rightBtn.setEnabled(true);
        }
    }

    @Override
    protected void initData()
    {
        Intent intent = this.getIntent();
        if (null != intent)
        {
            String initial_address = intent.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_ADDRESS);
            String initial_longtiude = intent.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_LONGTIUDE);
            String initial_latiude = intent.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_LATIUDE);
            String initial_range = intent.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_RANGE);

            request_code =  intent.getIntExtra("request_code",0);

            // The values are passed as given, so the fragment must accept nulls.
            mMapFragment.setAddress(initial_address);
            mMapFragment.setLongitude(initial_longtiude);
            mMapFragment.setLatiude(initial_latiude);
            mMapFragment.setRange(initial_range);
            
            String title = intent.getStringExtra("address_title");
            if(!TextUtils.isEmpty(title))
            {
                txt_title.setText(title);
            }
        }

        // The fragment is added even when there is no intent; it then shows without initial
        // values.
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_main_container, mMapFragment);
        ft.commit();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.nav_img_finish:
                Intent data = new Intent();
                data.putExtra("request_code", request_code);
                // Every slot starts as "", so if a getter throws, that slot and the later ones
                // stay empty and the result is still returned.
                String[] addressDetail = new String[]{"", "", "", ""};
                try
                {
                    addressDetail[0] = mMapFragment.getAddress();
                    addressDetail[1] = String.valueOf(mMapFragment.getLongitude());
                    addressDetail[2] = String.valueOf(mMapFragment.getLatiude());
                    addressDetail[3] = mMapFragment.getRange();
                }
                catch (Exception e)
                {
                }

                data.putExtra(INTENT_BUNDLE_KEY_SET_DETAIL_ADDRESS, addressDetail);
                // setResult must come before finish for the caller to receive the array.
                setResult(Activity.RESULT_OK, data);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 2007:
                    // A 2007 result is read as a PoiContent under "poi" and passed to the fragment
                    // with a second argument of 0.
                    PoiContent poiContent = (PoiContent) data.getSerializableExtra("poi");
                    mMapFragment.refreshMap(poiContent, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
