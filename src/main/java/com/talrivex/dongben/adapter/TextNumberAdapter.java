/*
 * Shows an editable list of phone numbers, each row holding a delete icon, a type label and a
 * number field. Taps on the icon and on the label are forwarded to an ITextNumberAdapter listener
 * with the row position. Edits to the number field are written straight back into the matching
 * PhoneNumber entry. Each position travels as the view's tag, so callbacks read it when they fire
 * instead of capturing it at bind time.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.PhoneNumber;

import java.util.List;

public class TextNumberAdapter extends ArrayAdapter<PhoneNumber> {
	private int resourceId;
	private List<PhoneNumber> phoneNumberList;
	/**
	 * This listener may be null, and both click handlers check for that before calling it.
	 */
	private ITextNumberAdapter mListener;
	class Holder {
		ImageView deleteIcon;
		TextView leftText;
		EditText phoneNumber;
	}

	/**
	 * Callbacks carry the row position: delete comes from the delete icon and selectType from the
	 * type label.
	 */
	public interface ITextNumberAdapter {
		void delete(int position);

		void selectType(int position);
	}

	public TextNumberAdapter(Context context, int resource,
			List<PhoneNumber> objects) {
		super(context, resource, objects);
		resourceId = resource;
		phoneNumberList = objects;
	}

	/**
	 * Changes only the list that edited numbers are written into. getItem still reads the list
	 * given to the ArrayAdapter constructor, and this method does not call notifyDataSetChanged.
	 */
	public void setDataList(List<PhoneNumber> objects) {
		phoneNumberList = objects;
	}

	public void setListener(ITextNumberAdapter listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneNumber phoneNumberItem = getItem(position);
		View view;
		final Holder holder;
		// A new row is inflated from resourceId, so that layout must contain the three custom_*
		// ids looked up below.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new Holder();

			holder.deleteIcon = (ImageView) view
					.findViewById(R.id.custom_iv_icon_delete);
			holder.leftText = (TextView) view
					.findViewById(R.id.custom_tv_text);
			holder.phoneNumber = (EditText) view
					.findViewById(R.id.custom_et_number);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		// Calling setOnClickListener replaces the previous listener, so a recycled icon holds only
		// one handler, which reads the position from the tag set just before.
		holder.deleteIcon.setTag(position);
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					int position = (Integer) v.getTag();
					mListener.delete(position);
				}
			}
		});

		holder.leftText.setText(phoneNumberItem.getNumberText());
		holder.leftText.setTag(position);
		holder.leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					int position = (Integer) v.getTag();
					mListener.selectType(position);
				}
			}
		});

		holder.phoneNumber.setTag(position);
		holder.phoneNumber.setText(phoneNumberItem.getPhoneNumber());
		// A watcher is added on every bind, so a recycled field carries several. Each one reads
		// the field's tag when fired and writes to that position; the tag is set before the text, so
		// the old watchers write the new row's number to the new row.
		holder.phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The position is read from the field's tag at the moment of the edit and used to
				// index phoneNumberList, so that list must have an entry at every bound position.
				int position = (Integer) holder.phoneNumber.getTag();
				phoneNumberList.get(position).setPhoneNumber(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}
}
