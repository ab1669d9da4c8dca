/*
 * Shows a fixed list of rows, each pairing the string at one index of contentItems with the
 * drawable resource at the same index of imgItems. The row count follows contentItems alone, so
 * imgItems must be at least as long. The row views are cached in a Holder on each row's tag.
 */
package wc.china.com.competitivecircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import wc.china.com.competitivecircle.R;

public class MemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] contentItems;
	private int[] imgItems;

	public MemberAdapter(Context context, String[] contentItems, int[] imgItems) {
		this.context = context;
		this.contentItems = contentItems;
		this.imgItems = imgItems;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return contentItems.length;
	}

	public String getItem(int position) {
		return contentItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			// The first bind inflates the row and stores its two views in a Holder; a reused row
			// skips the lookups.
			convertView = inflater.inflate(R.layout.memberlist_item, null);
			holder = new Holder();
			holder.member_text = (TextView) convertView.findViewById(R.id.member_text);
			holder.member_img = (ImageView) convertView.findViewById(R.id.member_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.member_text.setText(getItem(position));
		// Indexes imgItems with the same position as the text.
		holder.member_img.setImageResource(imgItems[position]);
		return convertView;
	}

	static class Holder {
		TextView member_text;
		ImageView member_img;
	}
}
