/*
 * Lists orders from a list of OrderInfo, one row per order, showing the code, status text,
 * competition name, venue, price and an action label. Rows split on the order status. A Temporary
 * order shows its balance as received, with a sign-up label when free or a pay label otherwise,
 * and shows the detail view. Any other status hides the detail view, shows a view-details label
 * and passes a nonzero balance through NetRequestUrl.getformal2.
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

public class OrderAllAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<OrderInfo> orderAll;

	public OrderAllAdapter(Context context,ArrayList<OrderInfo> orderAll) {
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
		// A venue of null or the text "null" empties the field, which also clears what a reused
		// row showed.
		if(getItem(position).getVenue()==null || getItem(position).getVenue().equals("null")){
			holder.myorder_addr.setText("");
		}else{
			holder.myorder_addr.setText(getItem(position).getVenue());
		}
		// getOrderStatus() and getBalance() must be non-null here.
		if(getItem(position).getOrderStatus().equals("Temporary")){
			// Only the exact text "0.0" counts as free, so a balance of "0" or "0.00" is shown as
			// a price. In this branch the balance is printed as received, not through getformal2.
			if(getItem(position).getBalance().equals("0.0")){
				holder.myorder_dollor.setText("免费");
				holder.myorder_gopay.setText("去报名");
			}else{
				holder.myorder_dollor.setText("¥"+getItem(position).getBalance());
				holder.myorder_gopay.setText("去付款");
			}
			// Visibility is set in both branches because a row can be reused for an order with a
			// different status.
			holder.myorder_detail.setVisibility(View.VISIBLE);
		}else{
			holder.myorder_detail.setVisibility(View.GONE);
			holder.myorder_gopay.setText("查看详情");
			if(getItem(position).getBalance().equals("0.0")){
				holder.myorder_dollor.setText("免费");
			}else{
				holder.myorder_dollor.setText("¥"+NetRequestUrl.getformal2(getItem(position).getBalance()));
			}
		}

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
