/*
 * Replaces TextView's own line layout with a break made character by character into mLines,
 * measured with the view's paint. Measuring, line counting and drawing all use that list. The
 * break is cached together with the width it was made for. A text change marks it stale, so the
 * next onDraw, or a getLineCount once the view has a width, rebuilds it. Drawing places lines at
 * the left padding, or centres each one when the horizontal gravity is CENTER_HORIZONTAL.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 中英文混排的多行文本: breaks its text character by character, so mixed Chinese and Latin text
 * fills every line to the edge instead of wrapping at word boundaries. setMaxLines(0) means no
 * limit; getLineCount() gives every line of the text, also those past the limit.
 */
public class MTextView extends TextView {

	/**
	 * Lines are stored without their '\n'; mLinesWidth is the width they were broken for, and -1
	 * means stale.
	 */
	private final List<CharSequence> mLines = new ArrayList<CharSequence>();
	private int mLinesWidth = -1;

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}

	@Override
	public void setMaxLines(int maxLines) {
		// A limit of 0 or less becomes Integer.MAX_VALUE, so the min in shownLines keeps every
		// line.
		super.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mLinesWidth = -1;
	}

	private void breakLines(int width) {
		mLines.clear();
		mLinesWidth = width;
		CharSequence text = getText();
		TextPaint paint = getPaint();
		int lineStart = 0;
		float lineWidth = 0;
		int i = 0;
		while (i < text.length()) {
			// Steps by code point, so a surrogate pair is measured as one glyph and never split
			// across two lines.
			int next = i + Character.charCount(Character.codePointAt(text, i));
			if (text.charAt(i) == '\n') {
				mLines.add(text.subSequence(lineStart, i));
				lineStart = next;
				lineWidth = 0;
			} else {
				float w = paint.measureText(text, i, next);
				// The check i > lineStart keeps at least one character on every line, even one
				// wider than the whole width. Example: width 100 and glyphs 30 wide each; the
				// fourth glyph makes 120 > 100, so the line ends after three.
				if (lineWidth + w > width && i > lineStart) {
					mLines.add(text.subSequence(lineStart, i));
					lineStart = i;
					lineWidth = 0;
				}
				lineWidth += w;
			}
			i = next;
		}
		// Adds the last line. Empty text gives one empty line, and "a\n" gives "a" and "", so a
		// trailing newline still takes up height.
		if (lineStart < text.length() || text.length() == 0 || text.charAt(text.length() - 1) == '\n') {
			mLines.add(text.subSequence(lineStart, text.length()));
		}
	}

	private int shownLines() {
		int max = getMaxLines();
		return max > 0 ? Math.min(max, mLines.size()) : mLines.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The max with 1 keeps the width positive when the padding is wider than the view.
		breakLines(Math.max(1, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
		int height = shownLines() * getLineHeight() + getPaddingTop() + getPaddingBottom();
		// resolveSize honours the parent's spec: EXACTLY keeps the parent's height, and AT_MOST
		// caps the computed height.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	public int getLineCount() {
		// Before the first layout the width is 0, so the count falls back to TextView's own.
		if (mLinesWidth < 0 && getWidth() > 0) {
			breakLines(getWidth() - getPaddingLeft() - getPaddingRight());
		}
		return mLinesWidth < 0 ? super.getLineCount() : mLines.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int avail = getWidth() - getPaddingLeft() - getPaddingRight();
		// Breaks the text again when the width differs from the cached one, which includes the -1
		// left by a text change.
		if (mLinesWidth != avail) {
			breakLines(avail);
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		boolean center = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
		// fontMetrics.top is negative, so this puts the first baseline low enough that the tallest
		// glyph starts at the top padding.
		float y = getPaddingTop() - paint.getFontMetrics().top;
		for (int i = 0; i < shownLines(); i++) {
			CharSequence line = mLines.get(i);
			float x = getPaddingLeft();
			if (center) {
				x += (avail - paint.measureText(line, 0, line.length())) / 2;
			}
			canvas.drawText(line, 0, line.length(), x, y, paint);
			y += getLineHeight();
		}
	}
}
