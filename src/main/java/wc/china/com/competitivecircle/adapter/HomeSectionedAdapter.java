/*
 * Feeds a sectioned list that has one section: its header holds three filter tabs labelled from
 * programName, districtName and monthName, and each row shows one MatchQueryInfo from
 * matchQueryInfoArrayList. A tab click scrolls the XListView and opens a new popup under that tab.
 * It highlights that tab's label and dismisses the other two popups. The popups stay in public
 * fields, so the next header rebind can read their names back into the labels. A row bind fills
 * its text at once and fetches the image through HttpClientUtils, placing it only if the row still
 * shows the same item.
 */
package wc.china.com.competitivecircle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.entityClass.MatchQueryInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.view.DistrictPopupwindow;
import wc.china.com.competitivecircle.view.MonthPopupwindow;
import wc.china.com.competitivecircle.view.ProgramPopupwindow;
import wc.china.com.competitivecircle.view.SectionedBaseAdapter;
import wc.china.com.competitivecircle.view.XListView;

public class HomeSectionedAdapter extends SectionedBaseAdapter {
	private Context context;
	/**
	 * Held by reference from the constructor, not copied; the row count and every row bind read it
	 * directly, and null gives an empty section.
	 */
	public ArrayList<MatchQueryInfo> matchQueryInfoArrayList;
	private LayoutInflater inflater;
	/**
	 * This field, timePopupwindow and programPopupwindow are null until their tab is first clicked
	 * and get a new instance on every click. Header rebinds and the other tabs check them for null
	 * before reading or dismissing them.
	 */
	public DistrictPopupwindow addrPopupwindow;
	public MonthPopupwindow timePopupwindow;
	/**
	 * Header labels, starting from the popups' static names since the filters outlive a Home
	 * screen. Once a popup of that kind exists they are re-read on every header rebind.
	 */
	public String programName = ProgramPopupwindow.programName;
	public String districtName = DistrictPopupwindow.districtName;
	public String monthName = MonthPopupwindow.monthName;

	/**
	 * optionsList feeds the program popup and districtList the district popup; the month popup
	 * takes its list from NetRequestUrl.getTimeListData() instead.
	 */
	public List<HashMap<String, String>> optionsList;
	public List<HashMap<String, String>> districtList;
	public List<HashMap<String, String>> timeList;
	public ProgramPopupwindow programPopupwindow;
	/**
	 * Used only to scroll the list when a tab is clicked.
	 */
	private XListView xListView;

	public HomeSectionedAdapter(Context context, ArrayList<MatchQueryInfo> list, List<HashMap<String, String>> optionsList, List<HashMap<String, String>> districtList, XListView xListView) {
		this.context = context;
		matchQueryInfoArrayList = list;
		this.optionsList = optionsList;
		this.districtList = districtList;
		this.xListView = xListView;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Rows are read straight from matchQueryInfoArrayList in getItemView, so no item or id is
	 * exposed through these two methods.
	 */
	public Object getItem(int section, int position) {
		return null;
	}

	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// One section, so the filter header appears once, above every match row.
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
		return matchQueryInfoArrayList != null ? matchQueryInfoArrayList.size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {

		RelativeLayout layout = null;

		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root RelativeLayout itself is returned and later
			// comes back as convertView.
			layout = (RelativeLayout) inflator.inflate(R.layout.matchlist_item, null);
		} else {
			layout = (RelativeLayout) convertView;
		}
		// With an empty list the row is returned unbound, since there is no item to index.
		if (getCountForSection(section) == 0) {
			return layout;
		}
		final RelativeLayout finalLayout = layout;
		final MatchQueryInfo item = matchQueryInfoArrayList.get(position);
		// The image is decoded and set in the callback, after this method has returned. A reused
		// row is cleared at once and tagged with its item, so a late image of the row's previous
		// item is dropped.
		((ImageView) layout.findViewById(R.id.item_img)).setImageDrawable(null);
		layout.findViewById(R.id.item_img).setTag(item);
		// A new request is started on every bind of the row, including rebinding a row already
		// shown.
		HttpClientUtils.getImg(matchQueryInfoArrayList.get(position).getImgUrl(), new BinaryHttpResponseHandler() {

			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (finalLayout.findViewById(R.id.item_img).getTag() == item) {
					((ImageView) finalLayout.findViewById(R.id.item_img)).setImageBitmap(b);
				}
			}

			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Log.e("SSS", "");
			}
		});

		((TextView) layout.findViewById(R.id.item_name)).setText(matchQueryInfoArrayList.get(position).getMatchTitle());
		((TextView) layout.findViewById(R.id.item_type)).setText(matchQueryInfoArrayList.get(position).getMatchType());
		// The address can arrive as the text "null"; both that and a real null show the label with
		// nothing after it.
		if (matchQueryInfoArrayList.get(position).getMatchAddr() != null && !matchQueryInfoArrayList.get(position).getMatchAddr().equals("null")) {
			((TextView) layout.findViewById(R.id.item_addr)).setText(context.getString(R.string.match_item_addr) + matchQueryInfoArrayList.get(position).getMatchAddr());
		} else {
			((TextView) layout.findViewById(R.id.item_addr)).setText(context.getString(R.string.match_item_addr));
		}
		// The end date follows the same rule as the address.
		if (matchQueryInfoArrayList.get(position).getMatchEndData() != null && !matchQueryInfoArrayList.get(position).getMatchEndData().equals("null")) {
			((TextView) layout.findViewById(R.id.item_date)).setText(context.getString(R.string.match_item_date) + matchQueryInfoArrayList.get(position).getMatchEndData());
		} else {
			((TextView) layout.findViewById(R.id.item_date)).setText(context.getString(R.string.match_item_date));
		}
		// Only the status "SignUping" gets the join text and style; every other value gets the
		// finished text and style.
		if (matchQueryInfoArrayList.get(position).getIsFinish().equals("SignUping")) {
			((TextView) layout.findViewById(R.id.item_join)).setText(R.string.home_goMatch);
			((TextView) layout.findViewById(R.id.item_join)).setBackgroundResource(R.drawable.button_joinmatch);
		} else {
			((TextView) layout.findViewById(R.id.item_join)).setText(R.string.home_finishMatch);
			((TextView) layout.findViewById(R.id.item_join)).setBackgroundResource(R.drawable.button_overjoin);
		}

		return layout;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		final Holder holder;
		// The first bind inflates the header and caches its six views in a Holder on the tag;
		// later binds reuse them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.header_item, null);
			holder = new Holder();
			holder.home_progrem = (TextView) convertView.findViewById(R.id.home_progrem);
			holder.home_addr = (TextView) convertView.findViewById(R.id.home_addr);
			holder.home_date = (TextView) convertView.findViewById(R.id.home_date);
			holder.pop_program = (RelativeLayout) convertView.findViewById(R.id.pop_program);
			holder.pop_addr = (RelativeLayout) convertView.findViewById(R.id.pop_addr);
			holder.pop_time = (RelativeLayout) convertView.findViewById(R.id.pop_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (programPopupwindow != null) {
			programName = programPopupwindow.programName;
		}
		if (addrPopupwindow != null) {
			districtName = addrPopupwindow.districtName;
		}
		if (timePopupwindow != null) {
			monthName = timePopupwindow.monthName;
		}
		holder.home_progrem.setText(programName);
		holder.home_addr.setText(districtName);
		holder.home_date.setText(monthName);
		// Listeners are set again on each rebind and capture this call's holder, so they change
		// the labels of the header view being returned.
		holder.pop_program.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scrolls the list to position 2, then opens a new popup below the tab, offset 10
				// pixels right and down.
				xListView.setSelection(2);
				// Unlike the other two popups, this one also receives the adapter itself.
				programPopupwindow = new ProgramPopupwindow(context, optionsList, holder.home_progrem, HomeSectionedAdapter.this);
				programPopupwindow.showAsDropDown(holder.pop_program, 10, 10);
				// Highlights this tab and greys the other two, then closes whichever other popups
				// exist, so only this one stays open.
				holder.home_progrem.setTextColor(context.getResources().getColor(R.color.shooseselected));
				holder.home_addr.setTextColor(Color.GRAY);
				holder.home_date.setTextColor(Color.GRAY);
				if (addrPopupwindow != null) {
					addrPopupwindow.dismiss();
				}
				if (timePopupwindow != null) {
					timePopupwindow.dismiss();
				}
			}
		});
		holder.pop_addr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xListView.setSelection(2);
				// The district popup gets districtList and the address label.
				addrPopupwindow = new DistrictPopupwindow(context, districtList, holder.home_addr);
				addrPopupwindow.showAsDropDown(holder.pop_addr, 10, 10);
				holder.home_addr.setTextColor(context.getResources().getColor(R.color.shooseselected));
				holder.home_progrem.setTextColor(Color.GRAY);
				holder.home_date.setTextColor(Color.GRAY);
				if (programPopupwindow != null) {
					programPopupwindow.dismiss();
				}
				if (timePopupwindow != null) {
					timePopupwindow.dismiss();
				}
			}
		});

		holder.pop_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xListView.setSelection(2);
				// The month list comes from NetRequestUrl rather than from a constructor argument.
				timePopupwindow = new MonthPopupwindow(context, NetRequestUrl.getTimeListData(), holder.home_date);
				timePopupwindow.showAsDropDown(holder.pop_time, 10, 10);
				holder.home_date.setTextColor(context.getResources().getColor(R.color.shooseselected));
				holder.home_progrem.setTextColor(Color.GRAY);
				holder.home_addr.setTextColor(Color.GRAY);
				if (addrPopupwindow != null) {
					addrPopupwindow.dismiss();
				}
				if (programPopupwindow != null) {
					programPopupwindow.dismiss();
				}
			}
		});
		return convertView;
	}

	/**
	 * Public static so it can be cast back from the header's tag; it holds the three labels and
	 * the three clickable tab containers.
	 */
	public static class Holder {
		TextView home_progrem;
		TextView home_addr;
		TextView home_date;
		RelativeLayout pop_program;
		RelativeLayout pop_addr;
		RelativeLayout pop_time;
	}

}
