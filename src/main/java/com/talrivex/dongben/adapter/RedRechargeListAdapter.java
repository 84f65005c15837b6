package com.talrivex.dongben.adapter;

import android.content.Context;

/**
 * 充值记录 of one red packet. Rows are [title, add_time, amount], the same shape as
 * RedRecordDateListAdapter's.
 */
public class RedRechargeListAdapter extends RedRecordDateListAdapter {

	public RedRechargeListAdapter(Context context) {
		super(context);
	}
}
