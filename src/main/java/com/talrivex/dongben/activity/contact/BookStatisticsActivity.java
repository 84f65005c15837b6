/*
 * Shows how many members of the book passed in the intent are activated and how many are not, the
 * total and the activation rate. loadData reads both counts from MemberManager into fields, and
 * refresh turns them into text and a circle animation. When the animation reports it has stopped,
 * the row for each count of zero is hidden.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CircleProgress;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 企业数据汇总
 */
public class BookStatisticsActivity extends BaseActivity implements View.OnClickListener, CircleProgress.OnSeekChangeListener {
	
	private Book mCurBook = null;

	private CircleProgress cp_statistics = null;
	private TextView tv_exception_num = null;// 未激活
	private TextView tv_normal_num = null;// 已激活
	
	private RelativeLayout rl_exception = null;
	private RelativeLayout rl_normal = null;
	
	private int normalNum = 0;
	private int exceptionNum = 0;
	
	private TextView tv_tips = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_book_statistics);
		TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvTitle.setText("数据汇总");

		TextView tvRight = (TextView) findViewById(R.id.nav_img_finish);
		tvRight.setVisibility(View.INVISIBLE);

		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		
		tv_exception_num = (TextView) findViewById(R.id.tv_exception_num);
		tv_normal_num = (TextView) findViewById(R.id.tv_normal_num);
		
		rl_exception = (RelativeLayout) findViewById(R.id.rl_exception);
		rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);
		
		cp_statistics = (CircleProgress) findViewById(R.id.cp_statistics);
		cp_statistics.setmListener(this);
		
		tv_tips = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCurBook = (Book) intent.getSerializableExtra("book_info");
			if (mCurBook != null) {
				// Without a book nothing is loaded, so the labels and the circle keep their layout
				// state.
				runLoadThread(999, null);
			}
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg mMsg = new Msg();
		switch (messageId) {
		case 999:
			// true counts the activated members and false the others, matching the labels written
			// in refresh; the returned Msg carries nothing because refresh reads these fields.
			normalNum = MemberManager.getInstance(this).getMemberCount(mCurBook.getId(),true);
			exceptionNum = MemberManager.getInstance(this).getMemberCount(mCurBook.getId(),false);
			break;
		}
		return mMsg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		switch (messageId) {
		case 999:
			tv_normal_num.setText("已激活"+normalNum+"人");
			tv_exception_num.setText("未激活"+exceptionNum+"人");
			int totalNum = exceptionNum + normalNum;
			// The rate is activated over total times 100, e.g. 3 active and 1 inactive gives 75.0;
			// a total of zero gives 0 instead of dividing by zero.
			float proportion = totalNum > 0 ? (float)normalNum/(float)totalNum*100 : 0;
		    BigDecimal b   =   new   BigDecimal(proportion);   
		    // Rounds half-up to two decimals, e.g. 2 of 3 gives about 66.666664, shown as 66.67.
		    proportion   =   b.setScale(2,RoundingMode.HALF_UP).floatValue();
			tv_tips.setText("当前企业名单"+totalNum+"人 , 激活比率"+proportion+"%");
			
			// The full circle stands for all members and the animation ends at the activated
			// share.
			cp_statistics.setMaxProgress(normalNum + exceptionNum);
			cp_statistics.setEndProgress(normalNum);
			cp_statistics.startCartoom(2);
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		}
	}

	@Override
	public void onProgressChange(CircleProgress view, float newProgress, boolean userOp) {
		
	}

	@Override
	public void onStopProgressChangeCartoom() {
		// A row with a count of zero is hidden, and any other row is shown.
		if(exceptionNum<=0)
		{
			rl_exception.setVisibility(View.GONE);
		}else
		{
			rl_exception.setVisibility(View.VISIBLE);
		}
		if(normalNum<=0)
		{
			rl_normal.setVisibility(View.GONE);
		}else
		{
			rl_normal.setVisibility(View.VISIBLE);
		}
	}

}
