/*
 * Drop-down panel under the home screen's time label that shows month options in a grid and
 * applies the choice as a shared filter. The constructor builds the panel, highlights the month
 * already in NetRequestUrl.timeCode and wires every listener. Picking a cell or the whole-year row
 * writes timeCode and the static monthName, updates the label, and asks HomeActivity to reload
 * from 0. Both handlers cast the context to HomeActivity, so it must be one. showPopupWindow opens
 * the panel or closes it if it is already open.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.HomeActivity;
import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.adapter.OptionsGridAdapter;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class MonthPopupwindow extends PopupWindow {
	public Context context;
	public View contentView;
	private ImageView upView;
	private OptionsGridAdapter gridViewOptionAdapter;
	private GridView addrGridView;
	private TextView allprogram;
	/**
	 * Static, so the chosen month name outlives this popup when a new one is built; the whole-year
	 * row resets it to this default.
	 */
	public static String monthName="时间";
	private RelativeLayout all_relative;
	private List<HashMap<String, String>> optionsList;
	/**
	 * Grid index to highlight when the panel opens; -1 means no month is highlighted.
	 */
	public int section=-1;
	
	public MonthPopupwindow(Context context, final List<HashMap<String, String>> optionsList,final TextView home_time) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_program, null);
		
		upView = (ImageView)contentView.findViewById(R.id.pop_up);
		LinearLayout linear_out = (LinearLayout)contentView.findViewById(R.id.linear_out);
		addrGridView = (GridView)contentView.findViewById(R.id.pop_gridview);
		all_relative=(RelativeLayout)contentView.findViewById(R.id.relative);
		
		allprogram = (TextView)contentView.findViewById(R.id.allprogram);
		// Shows the current four-digit year followed by "全年赛事"; choosing this row clears the month
		// filter rather than storing a year.
		String showAllMatch = NetRequestUrl.getDateYear()+"全年赛事";
		allprogram.setText(showAllMatch);
		
		setContentView(contentView);
		// 设置高度
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置宽度
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow可获得焦点
		setFocusable(true);
		// 设置PopupWindow外部可触摸
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopAniminout);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
				

		// With an empty list no adapter is created, so the grid stays blank and
		// gridViewOptionAdapter stays null; the whole-year handler checks for that null.
		if (optionsList.size()>0) {
			gridViewOptionAdapter = new OptionsGridAdapter(optionsList,context);
			addrGridView.setAdapter(gridViewOptionAdapter);
			// 回显已选中的月份
			if (!NetRequestUrl.timeCode.equals("")) {
				for (int i = 0; i < optionsList.size(); i++) {
					// Example: timeCode "3" matches the entry whose codeName is "3", index 2 in
					// the list from getTimeListData; the scan does not stop early, so with
					// duplicate codes the last one wins.
					if (NetRequestUrl.timeCode.equals(optionsList.get(i).get("codeName"))) {
						section=i;
					}
				}
			}
			gridViewOptionAdapter.setSeclection(section);
		}else {
			addrGridView.setAdapter(null);
		}
		
		addrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gridViewOptionAdapter.setSeclection(position);
				gridViewOptionAdapter.notifyDataSetChanged();
				monthName=optionsList.get(position).get("valueName");
				// The code is stored before loadData is called just after, so the reload already
				// uses the new month filter.
				NetRequestUrl.timeCode=optionsList.get(position).get("codeName");
				home_time.setText(optionsList.get(position).get("valueName"));
				home_time.setTextColor(Color.GRAY);
				((HomeActivity)context).loadData(0);
				dismiss();
				
			}
		});
		allprogram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home_time.setText(R.string.home_date);
				home_time.setTextColor(Color.GRAY);
				if (gridViewOptionAdapter != null) {
					gridViewOptionAdapter.setSeclection(-1);
					gridViewOptionAdapter.notifyDataSetChanged();
				}
				monthName="时间";
				// Setting "" turns the month filter off, and the label goes back to the home_date
				// string.
				NetRequestUrl.timeCode="";
				dismiss();
				((HomeActivity)context).loadData(0);
			}
		});
		
		upView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow and the outer area only close the panel; the month filter and the
				// label text stay as they were.
				dismiss();
				home_time.setTextColor(Color.GRAY);
			}
		});
		linear_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				home_time.setTextColor(Color.GRAY);			}
		});		
	}
	
	
	// 获取背景
	@Override
	public Drawable getBackground() {
		// These overrides only pass the call on to PopupWindow; showPopupWindow uses the
		// three-argument showAsDropDown instead.
		return super.getBackground();
	}
	// 设置显示的视图
	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);
	}
	/** 设置弹出窗体显示时的动画 */
	@Override
	public void setAnimationStyle(int animationStyle) {
		super.setAnimationStyle(animationStyle);
	}
	// anchor则表示在哪个控件上显示
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The x offset is half the anchor's layout width, e.g. 300 px gives 150, and the y
			// offset is a fixed 18 px; a negative width from MATCH_PARENT or WRAP_CONTENT gives 0
			// or -1.
			showAsDropDown(parent,parent.getLayoutParams().width/2,18);
		} else {
			this.dismiss();
		}
	}
}
