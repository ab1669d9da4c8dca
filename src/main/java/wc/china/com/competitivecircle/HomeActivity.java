/*
 * Shows the home screen: a swipeable banner of images sits above a paged list of matches fetched
 * from the server, and tapping a match opens MatchInfoActivity with its details. onCreate puts the
 * banner in the list header, builds one page per banner URL held by BaseApplication, and fires the
 * first list request. getMatchQueryData is the one fetch path: pull-to-refresh, load-more and
 * message 9 all end in it. Its response handler merges each page into matchQueryInfoArrayListAll,
 * which the sectioned adapter shares by reference. pageIndex carries the next page to request
 * between calls and advances only after a full page of ten.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.adapter.HomeSectionedAdapter;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseActivity.BaseApplication;
import wc.china.com.competitivecircle.entityClass.MatchQueryInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.view.FlowIndicator;
import wc.china.com.competitivecircle.view.XListView;

public class HomeActivity extends BaseActivity implements XListView.IXListViewListener {
    private ViewPager viewPager;
    /**
     * Banner pages in display order, one per banner URL; getBannerUrl finds each page's image by
     * the same index, and the pager adapter reads this same list object.
     */
    private List<View> viewList = new ArrayList<View>();// view数组
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    private FlowIndicator mIndicator;
    private Timer mTimer;
    private static final int CHANGE_VP = 0;
    private LayoutInflater inflater;
    private RelativeLayout home_contact;
    private int random=0;
    private ArrayList<String> detail_url=null;
    private HomeSectionedAdapter sectionedAdapter;
    public ArrayList<MatchQueryInfo> matchQueryInfoArrayListAll = null;
    /**
     * Next page number sent as PageIndex; it starts at 1, goes back to 1 on refresh, and rises by
     * one only when a response brings ten or more rows.
     */
    private int pageIndex = 1;
    private BaseApplication app;
    private XListView mListView;
    private int height = 354;
    private int arraySize = 0;
    private boolean isChange=false;
    public String districtCode="";
    public String programCode="";
    public String timeCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        app = (BaseApplication) getApplication();
        inflater = getLayoutInflater();
        matchQueryInfoArrayListAll=new ArrayList<>();
        if(app.getHeight()!=0){
            height=app.getHeight();
        }
        // Screen width in pixels; the banner gets this width and a third of it as height, so a
        // 1080-pixel-wide screen gives a 1080 by 360 banner.
        int dw= this.getWindowManager().getDefaultDisplay().getWidth();

        mListView = (XListView) findViewById(R.id.xListView);
        RelativeLayout headerViewPage = (RelativeLayout) inflater.inflate(R.layout.viewpages, null);
        mViewPager = (ViewPager) headerViewPage.findViewById(R.id.viewpager);
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(dw, dw / 3));
        mIndicator = (FlowIndicator) headerViewPage.findViewById(R.id.mIndicator);

        // As a header, the banner takes list positions ahead of the match rows.
        mListView.addHeaderView(headerViewPage);

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // Banner pages come from URLs that BaseApplication already holds; no request is made for
        // them here.
        getBannerUrl();
        getMatchQueryData();
        if (app.getSelectList() != null && app.getDistictList() != null && matchQueryInfoArrayListAll!=null) {

            // The list is passed by reference, so rows the response handler adds to it are what
            // the adapter shows.
            sectionedAdapter=new HomeSectionedAdapter(HomeActivity.this,matchQueryInfoArrayListAll,app.getSelectList(),app.getDistictList(),mListView);
        }
        mListView.setAdapter(sectionedAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until at least one match has loaded.
                if(matchQueryInfoArrayListAll.size()>0){
                    Intent intent=new Intent();
                    intent.setClass(HomeActivity.this,MatchInfoActivity.class);
                    // List position p maps to match index p - 3, so position 3 opens the first
                    // match and positions 0 to 2 do nothing.
                    if(position>2){
                        intent.putExtra("competitionKey", matchQueryInfoArrayListAll.get(position-3).getCompetitionKey());
                        intent.putExtra("bigurl", matchQueryInfoArrayListAll.get(position-3).getBigimgUrl());
                        intent.putExtra("title", matchQueryInfoArrayListAll.get(position-3).getMatchTitle());
                        intent.putExtra("startTime", matchQueryInfoArrayListAll.get(position-3).getStartTime());
                        intent.putExtra("endTime", matchQueryInfoArrayListAll.get(position-3).getEndTime());
                        intent.putExtra("type", matchQueryInfoArrayListAll.get(position-3).getMatchType());
                        // The addr extra carries the venue, not the district name stored through
                        // setMatchAddr.
                        intent.putExtra("addr", matchQueryInfoArrayListAll.get(position-3).getVenue());
                        intent.putExtra("state", matchQueryInfoArrayListAll.get(position-3).getIsFinish());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Type 0 starts over from page 1 with an emptied list, type 1 requests pageIndex as it stands,
     * and any other value sends no request and only stops the pull indicators.
     */
    public void loadData(int type) {
        if (type== 0) {
            pageIndex = 1;
            if (matchQueryInfoArrayListAll != null)
                matchQueryInfoArrayListAll.clear();
            getMatchQueryData();
        } else if (type == 1) {
            getMatchQueryData();
        }

        // This runs right after the request call returns and is not tied to the response handler,
        // so the indicators are stopped without waiting for the rows.
        onLoadComplete();
    }

    private void onLoadComplete() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        loadData(1);
    }

    /**
     * Any holder of this public handler can reload the current page by sending a message with what
     * set to 9; every other message is ignored.
     */
    public Handler mMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 9:
                    getMatchQueryData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询赛事列表
     */
    public void getMatchQueryData() {
        showDialog(getString(R.string.netRequest));
        // Filters come from the static fields on NetRequestUrl, not from this activity's
        // districtCode, programCode and timeCode fields, and an empty value leaves that parameter
        // out of the query.
        RequestParams params = new RequestParams();
        if(!NetRequestUrl.programCode.equals("")){
            params.put("ProjectCode", NetRequestUrl.programCode);
        }
        if(!NetRequestUrl.districtCode.equals("")){
            params.put("DistrictCode", NetRequestUrl.districtCode);
        }
        if(!NetRequestUrl.timeCode.equals("")){
            params.put("Month", NetRequestUrl.timeCode);
        }
        params.put("personalOnly", true);
        params.put("PageIndex", pageIndex);
        HttpClientUtils.get(HomeActivity.this, NetRequestUrl.URL_GET_COMPETITION_LIST, params, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                // Only Code 0 is handled; for any other code the list and pageIndex stay as they
                // were.
                int code = response.getInt("Code");
                if (code == 0) {
                    JSONArray dataArray = response.getJSONObject("Data").getJSONArray("Data");

                    // pageIndex advances only after a full page, so a page that came back short is
                    // requested again next time; these branches drop that short page's rows first
                    // so they are not added twice.
                    if (pageIndex > 1) {
                        // Example: with pageIndex 2 and 13 rows held (10 from page 1 and 3 from a
                        // short page 2), the loop removes indices 12, 11 and 10, leaving 10 before
                        // page 2 is appended again; at 20 rows, a multiple of ten, nothing is
                        // removed.
                        if (matchQueryInfoArrayListAll != null && matchQueryInfoArrayListAll.size() >= 10 && ((matchQueryInfoArrayListAll.size() % 10) > 0)) {
                            for (int n = matchQueryInfoArrayListAll.size() - 1; n > (pageIndex - 1) * 10 - 1; n--) {
                                matchQueryInfoArrayListAll.remove(n);
                            }
                        }
                    } else {
                        // On page 1 the list is emptied only when it holds fewer than ten rows,
                        // which is the case of a short first page being fetched again; a refresh
                        // has already emptied it in loadData.
                        if (matchQueryInfoArrayListAll != null && matchQueryInfoArrayListAll.size() < 10) {
                            matchQueryInfoArrayListAll.clear();
                        }
                    }
                    if (dataArray != null) {
                        // Rows are parsed into a separate list and appended together, so a
                        // JSONException from a missing key leaves the shared list without a
                        // partial page.
                        ArrayList<MatchQueryInfo> matchQueryInfoArrayListOther = new ArrayList<>();
                        JSONObject js;
                        for (int i = 0; i < dataArray.length(); i++) {
                            js = (JSONObject) dataArray.get(i);

                            MatchQueryInfo matchQueryInfo =new MatchQueryInfo();
                            matchQueryInfo.setCompetitionKey(js.getString("CompetitionKey"));
                            matchQueryInfo.setImgUrl(js.getString("IconUri"));
                            matchQueryInfo.setMatchTitle(js.getString("Title"));
                            matchQueryInfo.setMatchType(js.getString("BigItemName"));
                            // split("T")[0] keeps only the text before the first T, cutting a
                            // date-and-time value to its date; a value with no T is kept whole.
                            matchQueryInfo.setMatchEndData(js.getString("ApplyEndTime").split("T")[0]);
                            matchQueryInfo.setMatchAddr(js.getString("DistrictName"));
                            matchQueryInfo.setIsFinish(js.getString("SignUpStatus"));
                            matchQueryInfo.setStartTime(js.getString("StartTime").split("T")[0]);
                            matchQueryInfo.setEndTime(js.getString("EndTime").split("T")[0]);
                            matchQueryInfo.setVenue(js.getString("Venue"));
                            matchQueryInfo.setBigimgUrl(js.getString("LargerIconUri"));
                            matchQueryInfoArrayListOther.add(matchQueryInfo);

                        }
                        matchQueryInfoArrayListAll.addAll(matchQueryInfoArrayListOther);
                        // Ten is taken as the page size here and in the trimming above: 10 rows
                        // move pageIndex from 2 to 3, while 4 rows leave it at 2.
                        if (dataArray.length() >= 10) {
                            pageIndex += 1;
                        }
                    }
                    // Without both filter lists onCreate built no adapter, so there is no list to
                    // show the matches in.
                    if (sectionedAdapter == null) {
                        return;
                    }
                    if (matchQueryInfoArrayListAll != null) {
                        // The adapter is handed the same list object, so later in-place changes
                        // show after the next notifyDataSetChanged.
                        sectionedAdapter.matchQueryInfoArrayList = matchQueryInfoArrayListAll;
                        sectionedAdapter.notifyDataSetChanged();
                        // Load-more is switched off while fewer than four matches are held, for
                        // example when a filter returns three, and back on at four or more.
                        if (matchQueryInfoArrayListAll.size() < 4) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        sectionedAdapter.matchQueryInfoArrayList = matchQueryInfoArrayListAll;
                        sectionedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    private void getBannerUrl(){

        // When BaseApplication holds no banner URLs, nothing is built: the pager gets no adapter
        // and the indicator stays untouched.
        if(app.getBannerUrlString()!=null){
            initViewPager(app.getBannerUrlString().size());
            detail_url=new ArrayList<>();
            for(int i=0;i<app.getBannerUrlString().size();i++){
                // Page i shows URL i; this lookup relies on initViewPager having just added one
                // page per URL.
                final ImageView img = (ImageView)viewList.get(i).findViewById(R.id.view_pager_img1);
                createImg(app.getBannerUrlString().get(i),img);
            }
        }

    }

    /**
     * Given the banner URL count, this inflates that many pages, appends them to viewList and
     * attaches a new adapter over that list.
     */
    public void initViewPager(int size) {


        // 3.设置滑动小点
        mIndicator.setCount(size); // 设置小圆点个数 mIndicator

        // 4.添加viewList滑动内容
        for (int i = 0; i < size; i++) {
            View v = inflater.inflate(R.layout.home_view_pager1, null);
            // Pages are appended, so viewList must be empty before the first call for page indexes
            // to line up with URL indexes.
            viewList.add(v);
        }

        // 5.设置mViewPagerAdapter
        mViewPagerAdapter = new MyViewPagerAdapter(viewList);
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // Keeps the indicator dot on the page the pager has settled on.
                mIndicator.setSeletion(arg0);  //更新小圆点位置，显示当前图片
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }




    /**
     * Serves the banner pages from a list it shares with the activity; each page's view is also
     * the key object handed back to the pager.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> myViewList;

        public MyViewPagerAdapter(List<View> mListViews) {
            // Holds the caller's list by reference, so pages appended to it later change getCount.
            myViewList = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //从ViewPager中删除集合中对应索引的view对象
            container.removeView(myViewList.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //把myViewList放到ViewPager
            container.addView(myViewList.get(position),0);
            myViewList.get(position).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                            }
                                                        }
            );
            return myViewList.get(position);
        }

        /**
         * 3、返回集合大小
         */
        @Override
        public int getCount() {
            return myViewList.size();
        }

        /**
         * view 是否来自对象生成
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

}
