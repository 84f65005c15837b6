package com.talrivex.dongben.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * D4: the groups a message goes to are the checked ones; the group list's box checks and unchecks
 * a whole group and reports it, which rebuilds the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupAdapterTest {

	@Test
	public void theBoxPicksAndDropsAWholeGroup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Group sales = new Group();
		sales.setId("g1");
		sales.setName("销售部");
		SelectGroupAdapter<Group> adapter = new SelectGroupAdapter<Group>(activity, Arrays.asList(sales));
		final List<String> reports = new ArrayList<String>();
		adapter.setOnBoxClickListener(new SelectGroupAdapter.checkBoxClickListener() {
			@Override
			public void onClick(boolean isChecked, String id) {
				reports.add(isChecked + ":" + id);
			}
		});
		FrameLayout parent = new FrameLayout(activity);

		View row = adapter.getView(0, null, parent);
		row.findViewById(R.id.layCheckbox).performClick();
		assertTrue(sales.isChecked());
		// A picked group needs no member picker, so its arrow hides.
		row = adapter.getView(0, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.ivMore).getVisibility());

		row.findViewById(R.id.layCheckbox).performClick();
		assertFalse(sales.isChecked());
		assertEquals(Arrays.asList("true:g1", "false:g1"), reports);
	}
}
