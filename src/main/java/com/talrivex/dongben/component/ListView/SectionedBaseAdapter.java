/*
 * Maps a flat list position to a section and an index in it, where each section takes one header
 * row plus getCountForSection(section) item rows. Subclasses supply counts and views; getCount,
 * getItem, getItemId, getItemViewType and getView route through getSectionForPosition and
 * getPositionInSectionForPosition. Each lookup walks the sections from 0, so its cost grows with
 * the section index.
 */
package com.talrivex.dongben.component.ListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each shown as its header row followed by its items. The flat list
 * position of section s's header is getPositionBySection(s).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	/**
	 * View types must be 0-based and below getViewTypeCount(), so headers and items are recycled
	 * apart.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return getPositionBySection(getSectionCount());
	}

	/** The flat position of the section's header; for getSectionCount() it is the row count. */
	public int getPositionBySection(int section) {
		int position = 0;
		for (int i = 0; i < section; i++) {
			// E.g. sections of 3 and 2 items: section 0's header at 0, section 1's at 4, and 7
			// rows in all.
			position += getCountForSection(i) + 1;
		}
		return position;
	}

	public int getSectionForPosition(int position) {
		int section = 0;
		int start = 0;
		// Steps over whole sections while the position lies past the current one's last row; the
		// last section takes every later position. With counts 3 and 2, position 5 skips rows 0 to
		// 3 and lands in section 1.
		while (section < getSectionCount() - 1 && position >= start + getCountForSection(section) + 1) {
			start += getCountForSection(section) + 1;
			section++;
		}
		return section;
	}

	/** The item's index in its section, or -1 for the section's header. */
	public int getPositionInSectionForPosition(int position) {
		int section = getSectionForPosition(position);
		// In that example position 5 gives 5 - 4 - 1 = 0, the first item of section 1; position 4
		// gives -1, its header.
		return position - getPositionBySection(section) - 1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection == -1 ? null : getItem(section, inSection);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// Header rows use the section index as their id.
		return inSection == -1 ? section : getItemId(section, inSection);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection == -1 ? getSectionHeaderView(section, convertView, parent)
				: getItemView(section, inSection, convertView, parent);
	}
}
