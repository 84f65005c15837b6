/*
 * Lets the user complain about the current book by ticking one or more fixed reasons and sending
 * them. Each tap toggles a row and recounts checked rows through getTouSuReason; Send checks that
 * count before starting the upload. The upload joins the checked reasons with "#" and passes them,
 * together with the token, login phone and book id, to UserManager.complainBook. refresh then ends
 * the dialog with the server's message.
 */
package com.talrivex.dongben.activity.more;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextCheckBoxAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.TextCheckBox;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;

public class TousuBookActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Fixed reason labels; each becomes one row in this order, and these exact strings are what
	 * gets sent.
	 */
	private String tousuYuanyin[] = { "色情", "欺诈骗钱", "诅咒谩骂", "广告骚扰", "政治" };
	private ListView lvTousuReason = null;
	private TextCheckBoxAdapter reasonAdapter = null;
	private ArrayList<TextCheckBox> list = new ArrayList<TextCheckBox>();
	/**
	 * Number of checked rows as of the last getTouSuReason call; onItemClick calls it on every tap
	 * to keep it current.
	 */
	private int tousuReasonCount=0;

	private Preferences pre=null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_tousu_book);
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		TextView navFinish = (TextView) findViewById(R.id.nav_img_finish);
		lvTousuReason = (ListView) findViewById(R.id.lv_tousuyuanyin);

		navLeft.setOnClickListener(this);
		lvTousuReason.setOnItemClickListener(this);
		navTitle.setText("投诉电话本");
		navFinish.setText("发送");
		navFinish.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		for (int i = 0; i < tousuYuanyin.length; i++) {
			TextCheckBox reason = new TextCheckBox();
			reason.setReason(tousuYuanyin[i]);
			reason.setChecked(false);
			list.add(reason);
		}
		reasonAdapter = new TextCheckBoxAdapter(this, list);
		lvTousuReason.setAdapter(reasonAdapter);
		
		// pre is read only by the upload in loadData.
		pre=new Preferences(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			// Uses the count from the last tap, so with no row checked nothing is sent.
			if(tousuReasonCount<1){
				Toast.makeText(this, "请选择投诉原因", Toast.LENGTH_SHORT).show();
				break;
			}
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_UPLOAD_TOUSU_REASON, null);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean ischecked = list.get(position).isChecked();
		// Rows toggle independently here, so several reasons can be checked at once.
		list.get(position).setChecked(ischecked?false:true);
		getTouSuReason();
		reasonAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected Object loadData(int message, Object params) {
		Object object = null;
		switch (message) {
		case Constants.MESSAGE_ID_UPLOAD_TOUSU_REASON:
			Msg tousuMsg=new Msg();
			// Rebuilds the joined string from the current checks, which also resets and recounts
			// tousuReasonCount.
			String touSuReasons=getTouSuReason();
			 tousuMsg=UserManager.complainBook(pre.getToken(), pre.getLoginPhone(), pre.getBookId(), touSuReasons);
			object = tousuMsg;
			break;
		}
		return object;
	}

	@Override
	protected void refresh(int message, Object params) {
		Msg msg = (Msg) params;
		switch (message) {
		case Constants.MESSAGE_ID_UPLOAD_TOUSU_REASON:
			
			if (mDialog != null && mDialog.isShowing()) {
				// Unlike the success flag, the last argument is always true here.
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
			}
			break;
		}
	}
	/**
	 * 获取投诉的原因，返回如： 色情#欺诈骗钱
	 */
	private String getTouSuReason(){
		tousuReasonCount=0;
		String strTousuReason="";
		int counts=list.size();
		for(int i=0;i<counts;i++){
			TextCheckBox item=list.get(i);
			if(item.isChecked()){
				tousuReasonCount++;
				strTousuReason+=item.getReason()+"#";
			}
		}
		
		// Example: with 色情 and 政治 checked the loop builds "色情#政治#" and the trailing "#" is cut,
		// giving "色情#政治"; with none checked it returns "" before substring could run on an empty
		// string.
		return tousuReasonCount==0?"":strTousuReason.substring(0, strTousuReason.length()-1);
	}

	@Override
	public void onDialogFinish(Object obj) {
		// obj is cast to Boolean; only true goes back.
		if((Boolean) obj){
			back();
		}
	}

}
