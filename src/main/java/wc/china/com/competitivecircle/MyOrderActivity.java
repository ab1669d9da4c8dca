/*
 * Sets up an order screen built on PinnedHeaderListView. Two inflated layouts are added as list
 * header views, the first with its tips text set to "HEADER 1", and a TestSectionedAdapter
 * supplies the rows. getMatchQueryData sends a GET for the competition query path with no
 * parameters and only logs the JSON reply.
 */
package wc.china.com.competitivecircle;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.adapter.TestSectionedAdapter;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.view.PinnedHeaderListView;

public class MyOrderActivity extends  AppCompatActivity{
	private PinnedHeaderListView listView;
	TestSectionedAdapter sectionedAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);

	
		LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout headRefresh = (LinearLayout)inflator.inflate(R.layout.head, null);
		TextView header0 = (TextView) headRefresh.findViewById(R.id.head_tipsTextView);
		header0.setText("HEADER 1");
		RelativeLayout  headerViewPage = (RelativeLayout)inflator.inflate(R.layout.viewpages, null);
		// Header views are added before setAdapter and appear above the rows in the order they are
		// added.
		listView.addHeaderView(headRefresh);
		listView.addHeaderView(headerViewPage);
		
		sectionedAdapter = new TestSectionedAdapter();
		listView.setAdapter(sectionedAdapter);
	
	}

	private void getMatchQueryData() {
		// No request parameters are passed, and the response is only written to the log.
		HttpClientUtils.get(this, "Competitions/QueryCompetitions", null, new MyJSONObjectResponseHandler(this){
			@Override
			public void onJsonOk(JSONObject response) throws JSONException {
				super.onJsonOk(response);
				Log.e("devtag", response.toString());
				
			}
		});
	}
}
