/*
 * Two phone entries share one row view. The row built for position 0 is passed back as the
 * convertView for position 1, as a scrolling ListView would do. Afterwards each PhoneNumber must
 * still hold its own number.
 */
package com.talrivex.dongben.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editable phone numbers: a row recycled for another number while scrolling leaves each number as it was. */
@RunWith(RobolectricTestRunner.class)
public class TextNumberAdapterTest {

	@Test
	public void aRecycledRowKeepsTheNumbers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
		for (String number : new String[] { "13800000001", "01088886666" }) {
			PhoneNumber phone = new PhoneNumber();
			phone.setNumberText("手机");
			phone.setPhoneNumber(number);
			numbers.add(phone);
		}
		TextNumberAdapter adapter = new TextNumberAdapter(activity, R.layout.custom_text_number_item, numbers);
		FrameLayout parent = new FrameLayout(activity);

		View row = adapter.getView(0, null, parent);
		// The result is discarded, because the assertions read the backing PhoneNumber objects
		// rather than the views. They therefore catch any write to the list made while the row is
		// rebound.
		adapter.getView(1, row, parent);
		assertEquals("13800000001", numbers.get(0).getPhoneNumber());
		assertEquals("01088886666", numbers.get(1).getPhoneNumber());
	}
}
