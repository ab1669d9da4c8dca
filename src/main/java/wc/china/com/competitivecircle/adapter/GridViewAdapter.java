package wc.china.com.competitivecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.entityClass.MatchItemInfo;

/**
 * 赛事详情报名弹窗的项目网格，每格显示项目名，选中的一格换色。
 */
public class GridViewAdapter extends BaseAdapter {

	private ArrayList<MatchItemInfo> itemList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 选中的位置，-1为没有选中
	 */
	private int selection = -1;

	public GridViewAdapter(ArrayList<MatchItemInfo> itemList, Context context) {
		this.itemList = itemList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSeclection(int position) {
		selection = position;
	}

	public int getCount() {
		return itemList.size();
	}

	public MatchItemInfo getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_option_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.grid_option_text);
		text.setText(getItem(position).getValue());
		text.setTextColor(position == selection ? context.getResources().getColor(R.color.shooseselected) : Color.GRAY);
		return convertView;
	}
}
