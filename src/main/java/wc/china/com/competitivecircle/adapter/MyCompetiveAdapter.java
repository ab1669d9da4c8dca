/*
 * Lists competitions from a caller-held list of MyCompetitionInfo, one row per entry, showing the
 * name, project names, start date and a status badge. Each field is reformatted from its raw text
 * in getView, and views are cached through a Holder on the row tag. Every field is set on every
 * bind, so a reused row keeps no text from its previous entry.
 */
package wc.china.com.competitivecircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.entityClass.MyCompetitionInfo;

public class MyCompetiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<MyCompetitionInfo> myCompetitionInfos;

	public MyCompetiveAdapter(Context context, ArrayList<MyCompetitionInfo> myCompetitionInfos) {
		this.context = context;
		this.myCompetitionInfos = myCompetitionInfos;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return myCompetitionInfos.size();
	}

	public MyCompetitionInfo getItem(int position) {
		return myCompetitionInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_matchlist_item, null);
			holder = new Holder();
			holder.mymatch_title = (TextView) convertView.findViewById(R.id.mymatch_title);
			holder.mymatch_type = (TextView) convertView.findViewById(R.id.mymatch_type);
			holder.mymatch_time = (TextView) convertView.findViewById(R.id.mymatch_time);
			holder.my_detial = (TextView) convertView.findViewById(R.id.my_detial);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.mymatch_title.setText(getItem(position).getCompetitionName());
		// Null or empty project names clear the field. Otherwise the first and last characters are
		// cut off and all double quotes removed: ["Run","Swim"] becomes "Run","Swim" and then
		// Run,Swim.
		if (getItem(position).getProjectNames() != null && !getItem(position).getProjectNames().equals("")) {
			String progect = getItem(position).getProjectNames().trim();
			progect = progect.substring(1, progect.length() - 1).replaceAll("\"", "");
			holder.mymatch_type.setText(progect);
		} else {
			holder.mymatch_type.setText("");
		}
		// Keeps the text before the first T, so a timestamp of the form dateTtime shows only its
		// date part. A value with no T is shown whole.
		holder.mymatch_time.setText(getItem(position).getStartTime().split("T")[0]);
		// "Finish" maps to the ended style and "Pass" to the in-progress style; any other status
		// shows no badge, so a reused row keeps none of its previous one. getStatus() must be
		// non-null.
		if (getItem(position).getStatus().equals("Finish")) {
			holder.my_detial.setText("已结束");
			holder.my_detial.setBackgroundResource(R.drawable.button_overjoin);
		} else if (getItem(position).getStatus().equals("Pass")) {
			holder.my_detial.setText("进行中");
			holder.my_detial.setBackgroundResource(R.drawable.mycompetive_but);
		} else {
			holder.my_detial.setText("");
			holder.my_detial.setBackgroundResource(0);
		}
		return convertView;
	}

	static class Holder {
		TextView mymatch_title;
		TextView mymatch_type;
		TextView mymatch_time;
		TextView my_detial;
	}
}
