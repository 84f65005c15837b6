/*
 * Lets the user type a place name and pick an address from live suggestions. Each text change
 * starts an asynchronous Inputtips query scoped to the city passed in the launching intent under
 * "city", and its callback refills the list behind the adapter. Tapping a suggestion wraps its
 * name in a PoiContent and returns it to the caller as the "poi" extra with RESULT_OK. The cancel
 * button leaves through back().
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WifiAddressSearchAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.PoiContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择定位地址的Activity
 */
public class WifiAddressSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.et_search_content)
    private EditText et_search_content;
    /**
     * City from the launching intent, used to scope every suggestion query; it is null when the
     * "city" extra is absent.
     */
    private String city;

    @ViewInject(R.id.listview_search_content)
    private ListView listview_search_content;


    /**
     * Selection to be returned: reset on each non-empty text change and rebuilt from the tapped
     * entry in onItemClick.
     */
    private PoiContent poiContent;

    /**
     * Suggestion names shown in the list; passed to the adapter once, then only cleared and
     * refilled in place and signalled with notifyDataSetChanged.
     */
    private ArrayList<String> list;

    private WifiAddressSearchAdapter mAdapter;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_wifi_address_search);
        // Injection runs after setContentView so the @ViewInject fields find their views in the
        // inflated layout.
        ViewUtils.inject(this);
        city = getIntent().getStringExtra("city");

        list = new ArrayList<String>();
        mAdapter = new WifiAddressSearchAdapter(WifiAddressSearchActivity.this, list);
        listview_search_content.setAdapter(mAdapter);
        listview_search_content.setOnItemClickListener(this);

        final TextView mIvLogo = (TextView) findViewById(R.id.search_logo);
        final ImageView mIvDelete = (ImageView) findViewById(R.id.search_delete);
        mIvDelete.setOnClickListener(this);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        //监听输入
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The trimmed text only drives the icons: whitespace-only input shows the logo and
                // hides the delete button, while the raw text is still used for the query below.
                String str = cs.toString().trim();
                if (str == null || str.equals("")) {
                    mIvLogo.setVisibility(View.VISIBLE);
                    mIvDelete.setVisibility(View.GONE);
                } else {

                    mIvLogo.setVisibility(View.GONE);
                    mIvDelete.setVisibility(View.VISIBLE);
                }

                // Uses the untrimmed length, so a single typed space still sends a query, while an
                // emptied box sends none and leaves the last results on screen.
                if (cs.length() > 0) {
                    try {
                        // Captured for the callback so a late reply can be compared with the box's
                        // current text.
                        final String keyword = cs.toString();
                        InputtipsQuery inputquery = new InputtipsQuery(keyword, city);
                        Inputtips inputTips = new Inputtips(WifiAddressSearchActivity.this, inputquery);
                        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                            @Override
                            public void onGetInputtips(List<Tip> tipList, int rCode) {
                                // Replies for text that is no longer in the box are ignored.
                                // Results are cleared on every other callback and filled only for code
                                // 1000. Any other code leaves the list empty, so tips from an
                                // earlier query never stay on screen.
                                if (!keyword.equals(et_search_content.getText().toString())) {
                                    return;
                                }
                                list.clear();
                                if (rCode == 1000) {
                                    for (int i = 0; i < tipList.size(); i++) {
                                        list.add(tipList.get(i).getName());
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        // Returns at once; results arrive later in onGetInputtips, possibly after
                        // further keystrokes have started newer requests.
                        inputTips.requestInputtipsAsyn();
                    } catch (Exception e) {

                    }
                    // Any earlier pick is discarded once the text changes.
                    poiContent = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                back();
                break;
            case R.id.search_delete:
                // Clearing the text fires onTextChanged with empty text, which shows the search
                // logo again and hides this button.
                et_search_content.setText("");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the suggestion name at the tapped position, taken from the adapter.
        String info = (String) parent.getAdapter().getItem(position);
        createReturnDate(info);
        if(null ==  poiContent ){
            if(list != null&&list.size()!=0){
                Toast.makeText(WifiAddressSearchActivity.this,"请选择一条搜索结果",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(WifiAddressSearchActivity.this,"没有查询到具体的地址",Toast.LENGTH_SHORT).show();
            }

        }else{
            // The caller receives the PoiContent under "poi" with RESULT_OK, and the activity
            // closes.
            Intent intent = new Intent();
            intent.putExtra("poi", poiContent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 创建返回数据
     *
     * @param info 返回的地址信息
     */
    private void createReturnDate(String info) {
        // Only the address is set from the chosen suggestion name.
        poiContent = new PoiContent();
        poiContent.setAddress(info);
    }


}
