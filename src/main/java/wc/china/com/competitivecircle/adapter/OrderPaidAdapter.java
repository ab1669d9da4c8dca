/*
 * Lists orders in the same myorderlist_item layout as OrderAllAdapter, but gives every row one
 * treatment with no branch on order status. The action view always shows the view-details label,
 * and the detail view is kept invisible. The venue and free-price rules match OrderAllAdapter, and
 * here every nonzero balance goes through NetRequestUrl.getformal2.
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
import wc.china.com.competitivecircle.entityClass.OrderInfo;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class OrderPaidAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<OrderInfo> orderAll;

	public OrderPaidAdapter(Context context,ArrayList<OrderInfo> orderAll) {
		this.context = context;
		this.orderAll = orderAll;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return orderAll.size();
	}

	public OrderInfo getItem(int position) {
		return orderAll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myorderlist_item, null);
			holder = new Holder();
			holder.myorder_num = (TextView) convertView.findViewById(R.id.myorder_num);
			holder.myorder_status = (TextView) convertView.findViewById(R.id.myorder_status);
			holder.myorder_name = (TextView) convertView.findViewById(R.id.myorder_name);
			holder.myorder_addr = (TextView) convertView.findViewById(R.id.myorder_addr);
			holder.myorder_dollor = (TextView) convertView.findViewById(R.id.myorder_dollor);
			holder.myorder_gopay = (TextView) convertView.findViewById(R.id.myorder_gopay);
			holder.myorder_detail = (TextView) convertView.findViewById(R.id.myorder_detail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.myorder_num.setText("订单号 | "+getItem(position).getCode());
		holder.myorder_status.setText(getItem(position).getOrderStatusDisplay());
		holder.myorder_name.setText(getItem(position).getCompetitionName());
		// A null venue or the text "null" empties the field.
		if(getItem(position).getVenue()==null || getItem(position).getVenue().equals("null")){
			holder.myorder_addr.setText("");
		}else{
			holder.myorder_addr.setText(getItem(position).getVenue());
		}
		// Only the exact text "0.0" counts as free; getBalance() must be non-null.
		if(getItem(position).getBalance().equals("0.0")){
			holder.myorder_dollor.setText("免费");
		}else{
			holder.myorder_dollor.setText("¥"+NetRequestUrl.getformal2(getItem(position).getBalance()));
		}
		holder.myorder_gopay.setText("查看详情");
		// The detail view gets the same text but stays INVISIBLE, so it still takes up its space
		// in the row, unlike the GONE used by OrderAllAdapter.
		holder.myorder_detail.setText("查看详情");
		holder.myorder_detail.setVisibility(View.INVISIBLE);
		return convertView;
	}

	static class Holder {
		TextView myorder_num;
		TextView myorder_status;
		TextView myorder_name;
		TextView myorder_addr;
		TextView myorder_dollor;
		TextView myorder_gopay;
		TextView myorder_detail;
	}
}
