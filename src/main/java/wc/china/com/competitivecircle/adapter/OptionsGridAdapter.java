/*
 * Feeds a grid of option maps: each cell shows its map's "valueName" text, the cell at the stored
 * selection index gets the selected color and all others are grey. Cells are recycled through
 * convertView.
 */
package wc.china.com.competitivecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.R;

/**
 * 选项网格（筛选弹窗的地区、时间、项目），每格显示选项的valueName，选中的一格换色。
 */
public class OptionsGridAdapter extends BaseAdapter {

	private List<HashMap<String, String>> optionsList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 选中的位置，-1为没有选中
	 */
	private int selection = -1;

	public OptionsGridAdapter(List<HashMap<String, String>> optionsList, Context context) {
		this.optionsList = optionsList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index, so callers must call notifyDataSetChanged afterwards if the grid is
	 * already drawn, as ProgramPopupwindow does on a click. Passing -1, or any index outside the
	 * list, leaves every cell grey.
	 */
	public void setSeclection(int position) {
		selection = position;
	}

	public int getCount() {
		return optionsList.size();
	}

	public HashMap<String, String> getItem(int position) {
		return optionsList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, since the maps carry no id of their own.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_option_item, parent, false);
		}
		// Text and color are set on every call, whether the view is new or recycled, so a reused
		// cell never keeps the previous option's highlight.
		TextView text = (TextView) convertView.findViewById(R.id.grid_option_text);
		text.setText(getItem(position).get("valueName"));
		text.setTextColor(position == selection ? context.getResources().getColor(R.color.shooseselected) : Color.GRAY);
		return convertView;
	}
}
