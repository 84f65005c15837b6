// Stand-in for net.simonvt.datepicker.DatePickDialog: a dialog holding a year/month DatePicker (starting at this
// month) with a confirm and a cancel button; confirm hands the chosen year and 1-based month to the listener.
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickDialog extends AlertDialog {

	public interface OnDateSetListener {
		void onDateSet(int year, int month);
	}

	public DatePickDialog(Context context, final OnDateSetListener listener, String title, String okText,
			String cancelText) {
		super(context);
		final DatePicker picker = new DatePicker(context);
		picker.setDayVisible(false);
		setTitle(title);
		setView(picker);
		setButton(BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				picker.clearFocus();
				listener.onDateSet(picker.getYear(), picker.getMonth() + 1);
			}
		});
		setButton(BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
	}
}
