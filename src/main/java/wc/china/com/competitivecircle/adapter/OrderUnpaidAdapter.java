/*
 * Binds a list of OrderInfo records to rows built from the myorderlist_item layout. Each row's
 * TextViews are looked up once and kept in a Holder stored as the view's tag, so recycled rows
 * skip findViewById. getView fills a row from one order's code, status text, competition name,
 * venue and balance. A missing venue clears the address. A balance of exactly "0.0" shows a free
 * label and a sign-up action in place of a formatted price and a pay action.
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

public class OrderUnpaidAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context c;
    /**
     * Held by reference, not copied. getCount and getItem read it live, so changes the caller
     * makes to this list show up in later calls.
     */
    private ArrayList<OrderInfo> orderAll;

    public OrderUnpaidAdapter(Context context,
                                ArrayList<OrderInfo> orderAll) {
        this.c = context;
        this.orderAll = orderAll;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderAll.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return orderAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when orders are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a fresh row is inflated and wired to a new Holder. A recycled row already carries
        // its Holder in the tag.
        if (convertView == null) {
            // Inflating with a null parent means the root's XML layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.myorderlist_item, null);
            holder = new Holder();

            holder.myorder_num = (TextView) convertView.findViewById(R.id.myorder_num); //订单号
            holder.myorder_status = (TextView) convertView.findViewById(R.id.myorder_status); //支付状态
            holder.myorder_name = (TextView) convertView.findViewById(R.id.myorder_name); //赛事名称
            holder.myorder_addr = (TextView) convertView.findViewById(R.id.myorder_addr); //赛事地点
            holder.myorder_dollor = (TextView) convertView.findViewById(R.id.myorder_dollor); //金额
            holder.myorder_gopay = (TextView) convertView.findViewById(R.id.myorder_gopay); //去支付
            holder.myorder_detail = (TextView) convertView.findViewById(R.id.myorder_detail); //查看详情
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.myorder_num.setText("订单号 | " + getItem(position).getCode());
        holder.myorder_status.setText(getItem(position).getOrderStatusDisplay());
        holder.myorder_name.setText(getItem(position).getCompetitionName());
        // A Java null and the literal text "null" both count as no venue. The else branch clears
        // the text so a recycled row doesn't keep the previous order's address.
        if(getItem(position).getVenue() != null && !getItem(position).getVenue().equals("null")){
            holder.myorder_addr.setText(getItem(position).getVenue());
        }else{
            holder.myorder_addr.setText("");
        }
        // This is an exact string match. A balance of "0.0" shows 免费 and 去报名, while "0" or "0.00"
        // take the paid branch. For "12.5" the row shows ¥ plus NetRequestUrl.getformal2's result
        // and 去付款.
        if(getItem(position).getBalance().equals("0.0")){
            holder.myorder_dollor.setText("免费");
            holder.myorder_gopay.setText("去报名");
        }else{
           holder.myorder_dollor.setText("¥" + NetRequestUrl.getformal2(getItem(position).getBalance()));
            holder.myorder_gopay.setText("去付款");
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
