/*
 * Both chart views are rendered into bitmaps with native graphics, and the test checks single
 * pixels. TimeChartView gets three days in week mode, with the middle day set to -1. Its first and
 * last points must be drawn in the line color, with no line across the gap, and changing the
 * second setMap argument changes the drawing. HistogramView gets two bars. One pixel of the second
 * bar is checked, and taps at chosen x positions must report the bar under them.
 */
package com.talrivex.dongben.component.TimeChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The line chart draws its points and leaves a gap for -1; a tap on a bar reports its position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void lineChartDrawsPointsAndSkipsDaysWithoutRecord() {
		TimeChartView chart = new TimeChartView(activity);
		chart.setChartType(TimeChartView.TimeChartType.Week);
		chart.setLineColor(Color.RED);
		chart.setAxisColor(Color.BLUE);
		LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
		map.put("2024/03/03", 2.0);
		map.put("2024/03/04", -1.0);
		map.put("2024/03/05", 4.0);
		// With false as the second argument, the point pixels are red. The same map set with true,
		// further down, no longer draws red at (74, 70).
		chart.setMap(map, false);
		Bitmap bitmap = draw(chart, 300, 150);
		// 坐标区: 左30.5 右289.5 上10.5 下129.5 (density 1); 纵轴0..4
		assertEquals(Color.RED, bitmap.getPixel(74, 70));
		// The third point sits at 30.5 + 5 × 259 / 6 ≈ 246.5 horizontally, and the value 4 is the
		// top of the axis, at 10.5 ≈ 11.
		assertEquals(Color.RED, bitmap.getPixel(247, 11));
		// 04日无记录: 03日与05日之间不连线
		assertTrue(Color.red(bitmap.getPixel(160, 40)) < 100);

		chart.setMap(map, true);
		assertNotEquals(Color.RED, draw(chart, 300, 150).getPixel(74, 70));
	}

	@Test
	public void histogramReportsTheTappedBar() {
		HistogramView histogram = new HistogramView(activity, null);
		List<HistogramView.HistogramEntity> data = new ArrayList<HistogramView.HistogramEntity>();
		for (String x : Arrays.asList("09:00-18:00", "13:00-22:00")) {
			HistogramView.HistogramEntity e = new HistogramView.HistogramEntity();
			e.position = data.size();
			e.xValue = x;
			e.valueArray = new int[] { 2, 1 };
			data.add(e);
		}
		// Each bar holds the values {2, 1}, and setDataList is given 3 along with the axis title.
		histogram.setDataList(data, 3, "实时考勤(人)");
		histogram.start(false);
		final List<String> tapped = new ArrayList<String>();
		histogram.setOnHistogramViewListener(new HistogramView.OnHistogramViewListener() {
			@Override
			public void onClickHistogram(List<HistogramView.HistogramEntity> dataList, int position) {
				tapped.add(dataList.get(position).xValue);
			}
		});
		// 两个柱各占 (400 - 30 - 10) / 2 = 180 像素
		Bitmap bitmap = draw(histogram, 400, 300);
		// Bars start after the 30 px axis margin, so x = 300 falls in the second bar, between 210
		// and 390. It is checked near the bottom, at y = 270.
		assertEquals(Color.parseColor("#27d390"), bitmap.getPixel(300, 270));
		// x = 300 hits the second bar and x = 100 hits the first. x = 10 lies inside the 30 px
		// margin, so only two taps are reported.
		tap(histogram, 300);
		tap(histogram, 100);
		tap(histogram, 10);
		assertEquals("[13:00-22:00, 09:00-18:00]", tapped.toString());
	}

	private static Bitmap draw(View view, int width, int height) {
		// The view is measured exactly, laid out at the origin and drawn onto a canvas over a new
		// ARGB_8888 bitmap of the same size.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// A tap is a down and an up at the same point at half the 300 px height, with both events
		// recycled after dispatch.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 150, 0);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 150, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}
