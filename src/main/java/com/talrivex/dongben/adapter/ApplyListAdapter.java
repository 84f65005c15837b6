package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队申请列表。Each News is one request: author the apply id, title the text, date the time,
 * content the state text and targetURL the state code. A request in state "0" is still open and
 * shows the agree and refuse buttons; any other state shows its state text.
 */
public class ApplyListAdapter extends BaseAdapter {
	private List<News> list = new ArrayList<News>();
	private Context context;
	private IApplyListAdapterListener mListener;

	public ApplyListAdapter(Context context) {
		this.context = context;
	}

	public void setDataList(List<News> mList) {
		this.list = mList;
	}

	public void setIListener(IApplyListAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_apply_list_item, null);
			h = new Holder();
			h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			h.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			h.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			h.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			h.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		News item = list.get(position);
		h.tvTitle.setText(item.getNewsTitle());
		h.tvDate.setText(item.getNewsDate());
		if ("0".equals(item.getTargetURL())) {
			h.tv_state.setVisibility(View.GONE);
			h.tv_agree.setVisibility(View.VISIBLE);
			h.tv_refuse.setVisibility(View.VISIBLE);
		} else {
			h.tv_state.setVisibility(View.VISIBLE);
			h.tv_state.setText(item.getNewsContent());
			h.tv_agree.setVisibility(View.GONE);
			h.tv_refuse.setVisibility(View.GONE);
		}
		// The apply id goes in the tags, so a recycled row always acts on the request it shows.
		h.tv_agree.setTag(item.getNewsAuthor());
		h.tv_refuse.setTag(item.getNewsAuthor());
		h.tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.agreeApply((String) v.getTag());
				}
			}
		});
		h.tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.refuseApply((String) v.getTag());
				}
			}
		});
		return convertView;
	}

	class Holder {
		private TextView tvTitle, tvDate, tv_state, tv_agree, tv_refuse;
	}

	public interface IApplyListAdapterListener {
		void agreeApply(String applyId);

		void refuseApply(String applyId);
	}
}
