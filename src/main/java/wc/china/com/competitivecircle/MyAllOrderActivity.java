/*
 * Shows the user's orders in one pull-to-refresh list, with a radio group that switches between
 * all, unpaid and paid tabs. Each tab has its own row list and page counter. A fetch method per
 * tab sends the token and page index, writes the returned rows into that tab's list in ten-row
 * slots, trims the tail and binds a fresh adapter. Refresh and load-more from the list view go
 * through loadData, which either resets or keeps the active tab's page counter before fetching.
 * Tapping a row opens OrderDetailActivity with that row's key.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.adapter.OrderAllAdapter;
import wc.china.com.competitivecircle.adapter.OrderPaidAdapter;
import wc.china.com.competitivecircle.adapter.OrderUnpaidAdapter;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.OrderInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.view.MyXListView;

public class MyAllOrderActivity extends BaseActivity implements MyXListView.IXListViewListener{

	private RadioGroup group;
	private RadioButton order_paid,order_unpaid,order_all;
	private MyXListView mylistViewRefesh;
	private OrderAllAdapter orderAllAdapter;
	private OrderPaidAdapter orderPaidAdapter;
	private OrderUnpaidAdapter orderUnpaidAdapter;
	private TextView nodatashow;
	String title;
	/**
	 * Index of the active tab, read by both the click handler and loadData. initView sets it to 1,
	 * and the group listener sets it on each change.
	 */
	private int checkedTab = 0;
	/**
	 * Next page to request for each tab, starting at 1. A fetch advances it only when ten or more
	 * rows come back, so after a short page the next load-more asks for that same page again and
	 * overwrites its slots.
	 */
	private int allInt = 1,unPaidInt=1,paidInt=1;
	private int currentPosition = -1;
	private String tokenString = null;
	/**
	 * Row lists per tab. The paid and all lists stay null until their tab is first checked, and
	 * each check creates a new list.
	 */
	private ArrayList<OrderInfo> listOrderPaid = null;
	private ArrayList<OrderInfo> listOrderAll = null;
	private ArrayList<OrderInfo> listOrderUnpaid = null;
	/**
	 * Session token sent with every order request. It is read from SharedService in onCreate and
	 * again in onResume, and is left unchanged when getInfo returns null.
	 */
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_all_order);
		this.setHeaderTitle(this, "我的订单");
		sharedService = new SharedService(this);
		if(sharedService.getInfo()!=null){
			token = sharedService.getInfo().getToken();
		}
		// initView replaces this list with another empty one before the first fetch.
		listOrderUnpaid = new ArrayList<OrderInfo>();
		initView();
		mylistViewRefesh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				Intent intent = new Intent();
				intent.setClass(MyAllOrderActivity.this, OrderDetailActivity.class);
				// checkedTab picks the tab: 0 is all orders, 1 is unpaid, 2 is paid. It must match the
				// list the current adapter was built from.
				switch(checkedTab){
				case 0:
					if(listOrderAll.size()>0){
						// The list index is position minus one, so position 1 maps to the first
						// order. If the list is empty, the detail screen still starts, just with
						// no orderDetail extra.
						intent.putExtra("orderDetail", listOrderAll.get(position-1).getKey());
					}
					startActivity(intent);
					break;
				case 1:
					if(listOrderUnpaid.size()>0){
						intent.putExtra("orderDetail", listOrderUnpaid.get(position-1).getKey());
					}
					startActivity(intent);
					break;
				case 2:
					if(listOrderPaid.size()>0){
						intent.putExtra("orderDetail", listOrderPaid.get(position-1).getKey());
					}
					startActivity(intent);
					break;
				}
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case sets checkedTab before fetching, so the response handler and later
				// clicks work on the newly chosen tab's list.
				switch (checkedId) {
				case R.id.order_all:
					checkedTab = 0;
					allInt = 1;
					// A fresh list together with page 1 means the fetch fills it from slot 0.
					listOrderAll = new ArrayList<OrderInfo>();
					getOrderDataAll();
					break;
				case R.id.order_unpaid:
					checkedTab = 1;
					// Unlike the other tabs, the unpaid list is kept here. Page 1 overwrites its
					// first slots and drops the rest.
					unPaidInt = 1;
					getOrderDataUnpaid();
					break;
				case R.id.order_paid:
					checkedTab = 2;
					paidInt = 1;
					listOrderPaid = new ArrayList<OrderInfo>();
					getOrderDataPaid();
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Stops both the refresh and the load-more states, whichever one was started.
	 */
	private void onLoadComplete() {
		mylistViewRefesh.stopRefresh();
		mylistViewRefesh.stopLoadMore();
        mylistViewRefesh.setRefreshTime("");
    }
	@Override
	public void onRefresh() {
		// Type 0 is a refresh, which resets the page counter to 1; type 1 is a load-more, which
		// keeps the counter.
		loadData(0); 
    }
	@Override
	public void onLoadMore() {
		loadData(1);
	}	
  /**
   * Only the active tab's list is fetched. The header or footer state is stopped right after the
   * fetch method returns, not in the response handler, and onLoadComplete then stops both again.
   */
  public void loadData(int type){
		switch(checkedTab){
		case 0:
			if(type ==0 ){
				allInt = 1;
				getOrderDataAll();
				mylistViewRefesh.stopRefresh();
			}else if(type == 1){
				getOrderDataAll();
				mylistViewRefesh.stopLoadMore();
			}
			break;
		case 1:
			if(type ==0 ){
				unPaidInt = 1;
				getOrderDataUnpaid();
				mylistViewRefesh.stopRefresh();
			}else if(type == 1){
				 getOrderDataUnpaid();
				 mylistViewRefesh.stopLoadMore();
			}
			break;
		case 2:
			if(type ==0 ){
				paidInt = 1;
				getOrderDataPaid();
				mylistViewRefesh.stopRefresh();
				}else if(type == 1){
				    getOrderDataPaid();
				    mylistViewRefesh.stopLoadMore();
				}
			break;
		}
		onLoadComplete();
	}
	private void initView() {
		// tokenString is read here, but the requests below send token instead.
		tokenString = app.getToken();
		group = (RadioGroup) findViewById(R.id.chekout_group);
		order_paid = (RadioButton) findViewById(R.id.order_paid);
		order_unpaid = (RadioButton) findViewById(R.id.order_unpaid);
		order_all = (RadioButton) findViewById(R.id.order_all);
		nodatashow = (TextView) findViewById(R.id.nodatashow);

		mylistViewRefesh = (MyXListView) findViewById(R.id.order_listview);
		mylistViewRefesh.setPullLoadEnable(true);
		mylistViewRefesh.setXListViewListener(this);
		// The group listener is not attached until after initView returns, so checking this button
		// does not trigger it. That is why checkedTab, the list and the first fetch are set here
		// directly.
		order_unpaid.setChecked(true);
		checkedTab = 1;
		listOrderUnpaid = new ArrayList<OrderInfo>();
		getOrderDataUnpaid();
	}

	@Override
	protected void onResume() {
		super.onResume();
	 	// Rebuilt on each resume, so the token is read again every time the screen comes back to
	 	// the front.
	 	sharedService = new SharedService(this);
		if(sharedService.getInfo()!=null){
			token = sharedService.getInfo().getToken();
		}
	}


	//全部订单
	protected void getOrderDataAll() {
		// The progress dialog is closed in the success handler, after the response is logged.
		showDialog(getString(R.string.netRequest));
		RequestParams params = new RequestParams();
		params.put("token", token);
		// PageIndex is 1-based. With no OrderStatus, this request lists orders of every status.
		params.put("PageIndex", allInt);
		HttpClientUtils.get(this, NetRequestUrl.URL_GET_ORDER_LIST, params,
				new MyJSONObjectResponseHandler(this) {
					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						Log.e("quinn", response.toString());
						dissmissDialog();
						if (response.getInt("Code") == 0){
							JSONObject dataObj = response.getJSONObject("Data");
							JSONArray dataArray = dataObj.getJSONArray("Data");
							// These values are discarded. Reading them still makes both keys
							// required, since getInt throws JSONException when a key is missing,
							// and that ends the handler before any row is stored.
							dataObj.getInt("PageCount");
							dataObj.getInt("RecordCount");
							if (dataArray != null){
								for (int i = 0; i < dataArray.length(); i++){
									JSONObject js = (JSONObject) dataArray.get(i);
									OrderInfo orderInfo = new OrderInfo();
									orderInfo.setKey(js.getString("Key"));
									orderInfo.setCode(js.getString("Code"));
									orderInfo.setOrderStatus(js.getString("OrderStatus"));
									orderInfo.setOrderStatusDisplay(js.getString("OrderStatusDisplay"));
									orderInfo.setPayStatus(js.getString("PayStatus"));
									orderInfo.setBalance(js.getString("Balance"));
									orderInfo.setCompetitionKey(js.getString("CompetitionKey"));
									orderInfo.setCompetitionName(js.getString("CompetitionName"));
									orderInfo.setVenue(js.getString("Venue"));
									orderInfo.setAddress(js.getString("Address"));
									// Each row goes to slot (page-1)*10+i; for example, on page 2,
									// i=3 lands at slot 13. An existing slot is replaced;
									// otherwise the row is added at that index.
									if(listOrderAll.size()>(allInt-1)*10+i){
										listOrderAll.set((allInt-1)*10+i, orderInfo);
									}else{
										listOrderAll.add((allInt-1)*10+i, orderInfo);
									}
								}
								// Rows past the page just fetched are dropped, so a refresh keeps
								// only page 1 and a shorter page leaves no stale rows.
								if(listOrderAll.size()>(allInt-1)*10+dataArray.length()){
									for (int n = listOrderAll.size() - 1; n >= (allInt-1)*10+dataArray.length() ;n--) {
										listOrderAll.remove(n);
									}
								}
								// A page with fewer than 10 rows counts as the last one, so the
								// counter stays where it is.
								if(dataArray.length() >= 10){
									allInt++;
								}
							}
							
							if(listOrderAll.size()>0){
								// A new adapter is built on every response from the list this
								// response just changed.
								orderAllAdapter = new OrderAllAdapter(MyAllOrderActivity.this, listOrderAll);
								mylistViewRefesh.setAdapter(orderAllAdapter);
								orderAllAdapter.notifyDataSetChanged();
								if(listOrderAll.size()<11){
									mylistViewRefesh.setSelection(1);
								}else{
									// Selects the start of the last page fetched: 20 rows (page 2
									// full) or 13 rows (page 2 short) select position 10, where
									// page 2 begins. Lists of 10 or fewer rows select position 1
									// instead.
									mylistViewRefesh.setSelection((listOrderAll.size()-1)/10*10);
								}
								// Pull-to-load is turned off when fewer than 4 rows are shown, and
								// turned back on otherwise.
								if(listOrderAll.size() < 4){
									mylistViewRefesh.setPullLoadEnable(false);
								}else{
									mylistViewRefesh.setPullLoadEnable(true);
								}
							}else{
								// With no rows, the adapter is cleared and nodatashow becomes the
								// empty view.
								mylistViewRefesh.setAdapter(null);
								mylistViewRefesh.setEmptyView(nodatashow);
							}
						
						}
					}
				});
	}
	protected void getOrderDataUnpaid() {
		showDialog(getString(R.string.netRequest));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("PageIndex", unPaidInt);
		// Temporary limits the list to unpaid orders. The paging, slot and trimming rules are the
		// same as in getOrderDataAll.
		params.put("OrderStatus", "Temporary");
		HttpClientUtils.get(this, NetRequestUrl.URL_GET_ORDER_LIST, params,
				new MyJSONObjectResponseHandler(this) {
					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						Log.e("quinn", response.toString());
						dissmissDialog();
						if (response.getInt("Code") == 0) {
							JSONObject dataObj = response.getJSONObject("Data");
							JSONArray dataArray = dataObj.getJSONArray("Data");
							dataObj.getInt("PageCount");
							dataObj.getInt("RecordCount");
							if (dataArray != null) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject js = (JSONObject) dataArray.get(i);
									OrderInfo orderInfo = new OrderInfo();
									orderInfo.setKey(js.getString("Key"));
									orderInfo.setCode(js.getString("Code"));
									orderInfo.setOrderStatus(js.getString("OrderStatus"));
									orderInfo.setOrderStatusDisplay(js.getString("OrderStatusDisplay"));
									orderInfo.setPayStatus(js.getString("PayStatus"));
									orderInfo.setBalance(js.getString("Balance"));
									orderInfo.setCompetitionKey(js.getString("CompetitionKey"));
									orderInfo.setCompetitionName(js.getString("CompetitionName"));
									orderInfo.setVenue(js.getString("Venue"));
									orderInfo.setAddress(js.getString("Address"));
									if(listOrderUnpaid.size()>(unPaidInt-1)*10+i){
										listOrderUnpaid.set((unPaidInt-1)*10+i, orderInfo);
									}else{
										listOrderUnpaid.add((unPaidInt-1)*10+i, orderInfo);
									}
								}
								if(listOrderUnpaid.size()>(unPaidInt-1)*10+dataArray.length()){
									for (int n = listOrderUnpaid.size() - 1; n >= (unPaidInt-1)*10+dataArray.length() ;n--) {
										listOrderUnpaid.remove(n);
									}
								}
								if(dataArray.length() >= 10){
									unPaidInt++;
								}
							}
							if(listOrderUnpaid.size()>0){
								orderUnpaidAdapter = new OrderUnpaidAdapter(MyAllOrderActivity.this, listOrderUnpaid);
								mylistViewRefesh.setAdapter(orderUnpaidAdapter);
								orderUnpaidAdapter.notifyDataSetChanged();
								if(listOrderUnpaid.size()<11){
									mylistViewRefesh.setSelection(1);
								}else{
									mylistViewRefesh.setSelection((listOrderUnpaid.size()-1)/10*10);
								}
								if(listOrderUnpaid.size() < 4){
									mylistViewRefesh.setPullLoadEnable(false);
								}else{
									mylistViewRefesh.setPullLoadEnable(true);
								}
							}else{
								mylistViewRefesh.setAdapter(null);
								mylistViewRefesh.setEmptyView(nodatashow);
							}
						}
					}
				});
	}
	protected void getOrderDataPaid() {
		showDialog(getString(R.string.netRequest));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("PageIndex", paidInt);
		// Finish limits the list to paid orders. Slots and trimming work as in the other two
		// fetches.
		params.put("OrderStatus", "Finish");
		HttpClientUtils.get(this, NetRequestUrl.URL_GET_ORDER_LIST, params,
				new MyJSONObjectResponseHandler(this) {
					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						Log.e("quinn", response.toString());
						dissmissDialog();
						if (response.getInt("Code") == 0) {
							JSONObject dataObj = response.getJSONObject("Data");
							JSONArray dataArray = dataObj.getJSONArray("Data");
							dataObj.getInt("PageCount");
							dataObj.getInt("RecordCount");
							if (dataArray != null) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject js = (JSONObject) dataArray.get(i);
									OrderInfo orderInfo = new OrderInfo();
									orderInfo.setKey(js.getString("Key"));
									orderInfo.setCode(js.getString("Code"));
									orderInfo.setOrderStatus(js.getString("OrderStatus"));
									orderInfo.setOrderStatusDisplay(js.getString("OrderStatusDisplay"));
									orderInfo.setPayStatus(js.getString("PayStatus"));
									orderInfo.setBalance(js.getString("Balance"));
									orderInfo.setCompetitionKey(js.getString("CompetitionKey"));
									orderInfo.setCompetitionName(js.getString("CompetitionName"));
									orderInfo.setVenue(js.getString("Venue"));
									orderInfo.setAddress(js.getString("Address"));
									if(listOrderPaid.size()>(paidInt-1)*10+i){
										listOrderPaid.set((paidInt-1)*10+i, orderInfo);
									}else{
										listOrderPaid.add((paidInt-1)*10+i, orderInfo);
									}
								}
								if(listOrderPaid.size()>(paidInt-1)*10+dataArray.length()){
									for (int n = listOrderPaid.size() - 1; n >= (paidInt-1)*10+dataArray.length() ;n--) {
										listOrderPaid.remove(n);
									}
								}
								if(dataArray.length() >= 10){
									paidInt++;
								}
								}
						}
						// Unlike the other two handlers, this display block sits outside the Code
						// check. It also runs when Code is not 0 and then redraws whatever
						// listOrderPaid already holds.
						if(listOrderPaid.size()>0){
							orderPaidAdapter = new OrderPaidAdapter(MyAllOrderActivity.this, listOrderPaid);
							mylistViewRefesh.setAdapter(orderPaidAdapter);
							orderPaidAdapter.notifyDataSetChanged();
							if(listOrderPaid.size()<11){
								mylistViewRefesh.setSelection(1);
							}else{
								mylistViewRefesh.setSelection((listOrderPaid.size()-1)/10*10);
							}
							if(listOrderPaid.size() < 4){
								mylistViewRefesh.setPullLoadEnable(false);
							}else{
								mylistViewRefesh.setPullLoadEnable(true);
							}
						}else{
							mylistViewRefesh.setAdapter(null);
							mylistViewRefesh.setEmptyView(nodatashow);
						}
					}
				});
	}
}
