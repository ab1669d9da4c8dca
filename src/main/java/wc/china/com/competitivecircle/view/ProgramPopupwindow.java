/*
 * Builds a full-width drop-down with a grid of program options, an "all programs" entry and two
 * close targets. The chosen code and label live in static fields, so a new popup shows the
 * previous choice as selected. Choosing an option or "all" updates that state, relabels the passed
 * TextView, calls HomeActivity.loadData(0) and notifies the sectioned adapter; closing only greys
 * the label. The context must be a HomeActivity, or the casts in the click handlers throw.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.HomeActivity;
import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.adapter.HomeSectionedAdapter;
import wc.china.com.competitivecircle.adapter.OptionsGridAdapter;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

/**
 * Drop-down grid of program options. Picking one sets NetRequestUrl.programCode, relabels the
 * list header and asks HomeActivity to reload.
 */
public class ProgramPopupwindow extends PopupWindow {

	/**
	 * Stays null when the option list is empty, which is why the "all" handler checks it.
	 */
	private OptionsGridAdapter gridViewOptionAdapter;
	/**
	 * Static, so the label survives across instances. Clearing the filter restores "项目".
	 */
	public static String programName = "项目";
	/**
	 * Index of the highlighted option, where -1 means none.
	 */
	public int section = -1;

	public ProgramPopupwindow(final Context context, final List<HashMap<String, String>> optionsList, final TextView home_progrem, final HomeSectionedAdapter sectionedAdapter) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the PopupWindow supplies its own container.
		View contentView = inflater.inflate(R.layout.popwindow_program, null);

		ImageView upView = (ImageView) contentView.findViewById(R.id.pop_up);
		LinearLayout linear_out = (LinearLayout) contentView.findViewById(R.id.linear_out);
		GridView programGridView = (GridView) contentView.findViewById(R.id.pop_gridview);
		TextView allprogram = (TextView) contentView.findViewById(R.id.allprogram);
		allprogram.setText(R.string.pop_allprogram);

		setContentView(contentView);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Focusable plus outside-touchable, with a background drawable set, makes a tap outside
		// the popup dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopAniminout);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		if (optionsList.size() > 0) {
			gridViewOptionAdapter = new OptionsGridAdapter(optionsList, context);
			programGridView.setAdapter(gridViewOptionAdapter);
			// 回显已选中的项目
			if (!NetRequestUrl.programCode.equals("")) {
				// Reached only for a non-empty code; with an empty code, section stays -1. Options
				// are matched by their "codeName" key, and if several share the code the last one
				// wins. programCode must not be null here.
				for (int i = 0; i < optionsList.size(); i++) {
					if (NetRequestUrl.programCode.equals(optionsList.get(i).get("codeName"))) {
						section = i;
					}
				}
			}
			// Set before the grid is first drawn, so no notifyDataSetChanged is needed.
			gridViewOptionAdapter.setSeclection(section);
		} else {
			programGridView.setAdapter(null);
		}

		programGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This listener can only fire when the grid has items, so the adapter exists here.
				gridViewOptionAdapter.setSeclection(position);
				gridViewOptionAdapter.notifyDataSetChanged();
				programName = optionsList.get(position).get("valueName");
				// Both values are static, so they outlive this popup and decide the selection
				// shown by the next one.
				NetRequestUrl.programCode = optionsList.get(position).get("codeName");
				home_progrem.setTextColor(Color.GRAY);
				home_progrem.setText(programName);
				((HomeActivity) context).loadData(0);
				sectionedAdapter.notifyDataSetChanged();
				dismiss();
			}
		});

		allprogram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gridViewOptionAdapter != null) {
					gridViewOptionAdapter.setSeclection(-1);
					gridViewOptionAdapter.notifyDataSetChanged();
				}
				// Restores the default label and empties the code, the same state in which the
				// constructor selects nothing.
				programName = "项目";
				NetRequestUrl.programCode = "";
				home_progrem.setTextColor(Color.GRAY);
				home_progrem.setText(programName);
				dismiss();
				((HomeActivity) context).loadData(0);
				sectionedAdapter.notifyDataSetChanged();
			}
		});

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing keeps the current filter; only the label color is reset.
				dismiss();
				home_progrem.setTextColor(Color.GRAY);
			}
		};
		upView.setOnClickListener(close);
		linear_out.setOnClickListener(close);
	}
}
