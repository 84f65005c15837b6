/*
 * An ImageTitleTextCheckBox is built with a drawable resource id, a title and a phone number. The
 * adapter's row for position 0 must then carry all three into its image view and its two text
 * views.
 */
package com.talrivex.dongben.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.ImageTitleTextCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image, title and text rows: each row shows the image, title and text that its item was given. */
@RunWith(RobolectricTestRunner.class)
public class ImageTitleTextCheckBoxAdapterTest {

	@Test
	public void aRowShowsItsImageTitleAndText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageTitleTextCheckBox item = new ImageTitleTextCheckBox();
		item.setLeftImageUrl(R.drawable.img_add_contact);
		item.setTitle("张三");
		item.setText("13800000001");
		List<ImageTitleTextCheckBox> items = new ArrayList<ImageTitleTextCheckBox>();
		items.add(item);

		// With a null convertView the adapter builds a new row. The FrameLayout is only a parent
		// for that build; the row is never attached to it.
		View row = new ImageTitleTextCheckBoxAdapter(activity, items).getView(0, null, new FrameLayout(activity));
		// Only the presence of a drawable is checked, not which drawable was set.
		assertNotNull(((ImageView) row.findViewById(R.id.custom_iv_left_image)).getDrawable());
		assertEquals("张三", ((TextView) row.findViewById(R.id.custom_tv_title)).getText().toString());
		assertEquals("13800000001", ((TextView) row.findViewById(R.id.custom_tv_text)).getText().toString());
	}
}
