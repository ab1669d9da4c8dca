/*
 * Turns a list of MatchItemInfo into option maps that carry only a "valueName" key, then lets
 * OptionsGridAdapter draw the cells and highlight the selected one.
 */
package wc.china.com.competitivecircle.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.entityClass.MatchItemInfo;

/**
 * 赛事详情报名弹窗的项目网格，每格显示项目名，选中的一格换色。
 */
public class GridViewAdapter extends OptionsGridAdapter {

	public GridViewAdapter(ArrayList<MatchItemInfo> itemList, Context context) {
		super(toOptions(itemList), context);
	}

	/**
	 * Builds one map per item in list order, so grid position i is item i; no "codeName" entry is
	 * added.
	 */
	private static List<HashMap<String, String>> toOptions(ArrayList<MatchItemInfo> itemList) {
		List<HashMap<String, String>> options = new ArrayList<HashMap<String, String>>();
		for (MatchItemInfo item : itemList) {
			HashMap<String, String> option = new HashMap<String, String>();
			option.put("valueName", item.getValue());
			options.add(option);
		}
		return options;
	}
}
