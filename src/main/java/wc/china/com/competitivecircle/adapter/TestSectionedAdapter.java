/*
 * Supplies fixed sample data to SectionedBaseAdapter: four sections of six rows, each row and
 * header a plain text line naming its indices. With one header per section the list has 4 × 7 = 28
 * positions.
 */
package wc.china.com.competitivecircle.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import wc.china.com.competitivecircle.view.SectionedBaseAdapter;

/**
 * 分组列表原型界面的固定测试内容：几组、每组几行，只标出组号和行号。
 */
public class TestSectionedAdapter extends SectionedBaseAdapter {

	@Override
	public Object getItem(int section, int position) {
		// No data objects exist, so the base getItem hands back null for rows as well as for
		// headers.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return 4;
	}

	@Override
	public int getCountForSection(int section) {
		return 6;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows and headers inflate the same platform layout, but the base adapter's two view
			// types keep them from being recycled into each other.
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText("Section " + section + " Item " + position);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			// 组头不透明，固定在顶部时盖住下面的行
			convertView.setBackgroundColor(Color.LTGRAY);
		}
		((TextView) convertView).setText("Header for section " + section);
		return convertView;
	}
}
