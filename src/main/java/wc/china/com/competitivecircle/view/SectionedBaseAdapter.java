/*
 * Flattens sections into list positions and sends getCount, getItem, getItemId, getView and the
 * view types through linear scans over the sections. Subclasses supply only per-section counts,
 * items and views. With section sizes 2 and 3 the positions run: header 0, rows 0–1, header 1,
 * rows 0–2, for 7 in all.
 */
package wc.china.com.competitivecircle.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组适配器：每组先是组头一行，后面是该组的各行。
 * 列表位置换算成组号和组内行号，组头的组内行号为-1。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds one position for its header on top of its rows, so an empty
			// section still takes one position.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		// Headers have no data object, so they give null here and id 0 below without reaching the
		// subclass.
		return row < 0 ? null : getItem(section, row);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		return row < 0 ? 0 : getItemId(section, row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int row = getPositionInSectionForPosition(position);
		if (row < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, row, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle header views only into headers and row views only into
		// rows; isSectionHeader decides which type a position has.
		return 2;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}

	/**
	 * For position 4 with sizes 2 and 3, the first section ends at 3 and the second at 7, so this
	 * returns section 1. A position at or past getCount falls through to 0.
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		return 0;
	}

	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// Subtracting the header slot makes the header -1 and the first row 0, so position
				// 4 above gives 4 − 3 − 1 = 0.
				return position - start - 1;
			}
			start = end;
		}
		return 0;
	}
}
