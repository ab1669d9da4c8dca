/*
 * Shows the signed-in user's competitions in a pull-to-refresh list, loaded page by page from the
 * server with the stored token. getMyCompetiveData fetches the page named by pageIndex, writes its
 * rows into myCompetitionInfos at that page's offset and rebuilds the adapter. onRefresh resets to
 * page one, while onLoadMore asks for the current pageIndex again. Tapping a row opens
 * MatchInfoActivity with that competition's fields.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.adapter.MyCompetiveAdapter;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.MyCompetitionInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.view.MyXListView;

public class MyCompetionsActivity extends BaseActivity  implements MyXListView.IXListViewListener{
	/**
	 * 1-based page number sent as PageIndex; each page is placed as 10 rows when its rows are
	 * merged into the list.
	 */
	private int pageIndex = 1;
	private String token;
	private MyCompetiveAdapter myCompetiveAdapter;
	private RelativeLayout relative;
	private MyXListView myComListView;
	/**
	 * Backing rows for the list; a page's rows sit at indices starting at (pageIndex-1)*10.
	 */
	private  ArrayList<MyCompetitionInfo> myCompetitionInfos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_competions);
		setHeaderTitle(MyCompetionsActivity.this, "我的赛事");
		relative = (RelativeLayout) findViewById(R.id.relative);
		sharedService = new SharedService(this);
		if (sharedService.getInfo() != null) {
			token = sharedService.getInfo().getToken();
		}
		myCompetitionInfos = new ArrayList<MyCompetitionInfo>();
		getMyCompetiveData();
		myComListView = (MyXListView) findViewById(R.id.mymatchlistview);
		 myComListView.setPullLoadEnable(true);
		 myComListView.setXListViewListener(this);
		 myComListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyCompetionsActivity.this, MatchInfoActivity.class);
				// The clicked position is shifted down by one to index the data, so position 1
				// opens row 0.
				intent.putExtra("competitionKey", myCompetitionInfos.get(position-1).getCompetitionKey());
				intent.putExtra("title",myCompetitionInfos.get(position-1).getCompetitionName());
				intent.putExtra("startTime", myCompetitionInfos.get(position-1).getStartTime());
				intent.putExtra("endTime", myCompetitionInfos.get(position-1).getEndTime());
				intent.putExtra("state",myCompetitionInfos.get(position-1).getSignUpStatus());
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Shows a progress dialog and requests page pageIndex. On a Code of 0 it merges the rows and
	 * updates the list; any other Code only closes the dialog.
	 */
	protected void getMyCompetiveData() {
		showDialog(getString(R.string.netRequest));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("PageIndex", pageIndex);
		HttpClientUtils.get(this, NetRequestUrl.URL_GET_MY_COMPETITION_LIST,
				params, new MyJSONObjectResponseHandler(this) {
					@Override
					public void onJsonOk(JSONObject response)
							throws JSONException {
						super.onJsonOk(response);
						dissmissDialog();
						// Only Code 0 touches the rows and the views; otherwise the list stays as
						// it was.
						if (response.getInt("Code") == 0) {
							JSONObject dataObj = response.getJSONObject("Data");
							JSONArray dataArray = dataObj.getJSONArray("Data");
							dataObj.getInt("PageCount");
							dataObj.getInt("RecordCount");
							if (dataArray != null) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject js = (JSONObject) dataArray.get(i);
									MyCompetitionInfo competitionInfo = new MyCompetitionInfo();
									competitionInfo.setCompetitionKey(js.getString("CompetitionKey"));
									competitionInfo.setCompetitionName(js.getString("CompetitionName"));
									competitionInfo.setProjectNames(js.getString("ProjectNames"));
									// Start and end keep only the text before the first "T", so a
									// date-time value is shown as its date part.
									competitionInfo.setStartTime(js.getString("StartTime").split("T")[0]);
									competitionInfo.setEndTime(js.getString("EndTime").split("T")[0]);
									competitionInfo.setSignUpStatus(js.getString("SignUpStatus"));
									competitionInfo.setStatus(js.getString("Status"));
									// Row i of page p goes to index (p-1)*10+i, either overwriting
									// the row already there or appending. For example, row 3 of
									// page 2 lands at index 12.
									if (myCompetitionInfos.size()> (pageIndex-1)*10 +i) {
										myCompetitionInfos.set((pageIndex-1)*10 +i, competitionInfo);
									}else {
										myCompetitionInfos.add((pageIndex-1)*10 +i, competitionInfo);
									}
								}
								// Rows past the page just fetched are dropped, so a refresh keeps
								// only page one and a shorter page leaves no stale rows.
								if (myCompetitionInfos.size()>(pageIndex-1)*10+dataArray.length()) {
									for (int i = myCompetitionInfos.size()-1; i >= (pageIndex-1)*10+dataArray.length(); i--) {
										myCompetitionInfos.remove(i);
									}
								}
								// The page number advances only after a page of 10 or more rows.
								// After a short page, onLoadMore fetches the same page again, and
								// its rows overwrite those already at that offset.
								if (dataArray.length() >= 10) {
									pageIndex++;
								}	
							}
							if (myCompetitionInfos.size()>0) {
								myComListView.setVisibility(View.VISIBLE);
								relative.setVisibility(View.GONE);
								// A new adapter over the whole list is set on every successful
								// response.
								myCompetiveAdapter = new MyCompetiveAdapter(MyCompetionsActivity.this, myCompetitionInfos);
								myComListView.setAdapter(myCompetiveAdapter);
								myCompetiveAdapter.notifyDataSetChanged();
								// With more than one page, the list scrolls to the start of the
								// last page fetched. For example, 20 rows (page 2 full) or 13 rows
								// (page 2 short) both give selection 10.
								if (myCompetitionInfos.size()<11) {
									myComListView.setSelection(1);
								}else {
									myComListView.setSelection((myCompetitionInfos.size()-1)/10*10);
								}
								// Pull-to-load is turned off while fewer than 4 rows are shown;
								// for example, 3 rows disables it and 4 enables it.
								if(myCompetitionInfos.size()<4) {
									myComListView.setPullLoadEnable(false);
								} else {
									myComListView.setPullLoadEnable(true);
								}
							}else {
								// With no rows the list is hidden; the visibility of the relative
								// layout is left as it is.
								myComListView.setVisibility(View.GONE);
							}
							
						}
					}
			
		});
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}
	/**
	 * Type 0 restarts at page one and type 1 continues from the current pageIndex; any other value
	 * sends no request.
	 */
	public void loadData(int type) {
		if (type == 0) {
			pageIndex=1;
			getMyCompetiveData();
		} else if (type == 1) {
			getMyCompetiveData();
		}
		// Runs right after the request is sent and does not wait for its response, so the refresh
		// and load-more indicators stop at once.
		onLoadComplete();
	}
	private void onLoadComplete() {
		// 停止加载
		myComListView.stopRefresh();
		myComListView.stopLoadMore();
		myComListView.setRefreshTime("");
	}
}
