/*
 * Shows the details of one competition from the launching Intent's extras, then fetches that
 * competition's sub-projects from the server into arrayList. Each tap on the join button reads the
 * stored token again: with no token it opens LogonActivity, and with one it opens or closes a
 * bottom popup whose grid lists the fetched projects. Choosing a grid cell stores that project's
 * name, fee and key in fields. The popup's next button then passes these, with the competition key
 * and name, to SignupInfoActivity. arrayList is filled only inside the response callback, so a
 * popup opened before any project is added gets no grid adapter.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.adapter.GridViewAdapter;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.MatchItemInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class MatchInfoActivity extends BaseActivity {

    private GridView gridView;

    private GridViewAdapter gridViewAdapter;

    private TextView matchinfo_time, matchinfo_addr, matchinfo_type, matchTitle;

    private Button matchinfo_join;

    private ImageView match_item_bigimg;

    private PopupWindow popWindow;

    /**
     * Sub-projects of this competition in server order; a grid position in the popup indexes
     * straight into this list. It is created in onCreate and never cleared, so items are only ever
     * appended by getMatchItem's callback.
     */
    private ArrayList<MatchItemInfo> arrayList;

    /**
     * Checked by onClick after isUserLogin has set it; onResume can only raise it to true.
     */
    private boolean isLogin = false;

    private Button matchinfo_join_next;
    private TextView chooseText, pop_paynum;

    private String token, telphone, pwd;

    /**
     * competitiveProgram and code are written by the grid's item listener and read by the popup's
     * next button, so they hold the last tapped project.
     */
    private String competitiveName, competitiveKey, competitiveProgram, value, code;
    private String bigurl;

    /**
     * The selected project's Amount exactly as the server sent it, passed on as text.
     */
    private String moneyAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_info);
        setHeaderTitle(this, "比赛详情");
        initView();

        arrayList = new ArrayList<MatchItemInfo>();
        // If startTime, endTime or state is missing, replaceAll or equals throws
        // NullPointerException; the catch logs it and the rest of the block is skipped, including
        // getMatchItem.
        try {
            sharedService = new SharedService(this);
            if (sharedService.getInfo() != null) {
                token = sharedService.getInfo().getToken();
            }

            Intent intent = getIntent();
            competitiveKey = intent.getStringExtra("competitionKey");
            // 赛事主图
            bigurl = intent.getStringExtra("bigurl");
            // The extra may hold the literal text "null", which is treated the same as no image.
            if (bigurl != null && !bigurl.equals("null")) {
                createImg(bigurl, match_item_bigimg);
            }

            competitiveName = intent.getStringExtra("title");

            matchTitle.setText(intent.getStringExtra("title"));

            // Each dash in both date strings becomes a dot, and the two are joined with " - ".
            matchinfo_time.setText(intent.getStringExtra("startTime").replaceAll("-", ".") + " - " + intent.getStringExtra("endTime").replaceAll("-", "."));

            if (intent.getStringExtra("addr") != null && !intent.getStringExtra("addr").equals("null")) {
                matchinfo_addr.setText(intent.getStringExtra("addr"));
            } else {
                matchinfo_addr.setText("");
            }

            matchinfo_type.setText(intent.getStringExtra("type"));

            // Only the state "SignUping" enables the join button; any other value shows the closed
            // text, greys the button and disables it.
            if (intent.getStringExtra("state").equals("SignUping")) {
                matchinfo_join.setText(R.string.matchinfo_join);
                matchinfo_join.setEnabled(true);
                matchinfo_join.setBackgroundColor(getResources().getColor(R.color.matchinfo_join));
            } else {
                matchinfo_join.setText(R.string.matchinfo_overjoin);
                matchinfo_join.setEnabled(false);
                matchinfo_join.setBackgroundColor(getResources().getColor(R.color.match_item_btbackground));
            }

            // Runs last, so the Venue and BigItemName from the reply overwrite the address and
            // type that were taken from the extras.
            getMatchItem();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void initView() {
        matchinfo_time = (TextView) findViewById(R.id.matchinfo_time);
        matchinfo_addr = (TextView) findViewById(R.id.matchinfo_addr);
        matchinfo_type = (TextView) findViewById(R.id.matchinfo_type);

        matchTitle = (TextView) findViewById(R.id.matchTitle);

        matchinfo_join = (Button) findViewById(R.id.matchinfo_join);

        match_item_bigimg = (ImageView) findViewById(R.id.match_item_bigimg);

        matchinfo_join.setOnClickListener(this);
    }

    /**
     * Requests the projects under "Competitions/<competitiveKey>/Projects" with personalOnly=true.
     * On Code 0 the reply updates the address and type, and each entry of Data.Projects is
     * appended to arrayList. Any other code only closes the progress dialog.
     */
    protected void getMatchItem() {
        showDialog(getString(R.string.netRequest));

        RequestParams params = new RequestParams();
        params.put("personalOnly", true);
        HttpClientUtils.get(this,
                "Competitions/" + competitiveKey + "/Projects",
                params, new MyJSONObjectResponseHandler(this) {

                    @Override
                    public void onJsonOk(JSONObject response) throws JSONException {
                        super.onJsonOk(response);
                        dissmissDialog();
                        int code = response.getInt("Code");

                        if (code == 0) {
                            JSONObject data = response.getJSONObject("Data");

                            // org.json returns a JSON null as the text "null", so that text is
                            // treated as no venue.
                            if (data.getString("Venue") != null
                                    && !data.getString("Venue").equals("null")) {
                                matchinfo_addr.setText(data.getString("Venue"));
                            } else {
                                matchinfo_addr.setText("");
                            }

                            matchinfo_type.setText(data.getString("BigItemName"));

                            JSONArray project = data.getJSONArray("Projects");
                            for (int i = 0; i < project.length(); i++) {
                                MatchItemInfo matchItemInfo = new MatchItemInfo();
                                JSONObject jsonObject = (JSONObject) project.get(i);

                                matchItemInfo.setCode(jsonObject.getString("ProjectKey"));
                                matchItemInfo.setValue(jsonObject.getString("ProjectName"));
                                matchItemInfo.setPriceType(jsonObject.getString("PriceType"));
                                matchItemInfo.setEnrollNum(jsonObject.getInt("EnrolledCount"));
                                matchItemInfo.setLimitNum(jsonObject.getInt("MaxNum"));
                                // Amount is kept as a string; the popup compares it with "null"
                                // and "0.0" before formatting the fee.
                                matchItemInfo.setPayAccount(jsonObject.getString("Amount"));

                                arrayList.add(matchItemInfo);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Runs again on return from LogonActivity, so a login made there makes the next tap skip
        // the login screen.
        super.onResume();
        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null) {
            token = sharedService.getInfo().getToken();
        }

        // Only isUserLogin sets isLogin back to false, when a tap finds no token stored.
        if (token != null && !token.equals("")) {
            isLogin = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.matchinfo_join:
                // Reads the token again on every tap. Without one it opens LogonActivity and skips
                // the popup.
                isUserLogin();
                // When the popup is already showing, a second tap closes it; otherwise a new popup
                // is built.
                if (isLogin) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    } else {
                        initPopupWindow();
                    }
                }
                break;
        }
    }

    /**
     * Sets token to null when nothing is stored, so a token read earlier in onCreate or onResume
     * cannot count as a login.
     */
    protected void isUserLogin() {
        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null) {
            token = sharedService.getInfo().getToken();
        } else {
            token = null;
        }

        if (token != null && !token.equals("")) {
            isLogin = true;
        } else {
            isLogin = false;
            Intent intent = new Intent();
            intent.setClass(this, LogonActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a new PopupWindow each time it is called and rebinds matchinfo_join_next, chooseText
     * and pop_paynum to its views. Because of this the listeners below always change the popup
     * that is currently showing.
     */
    protected void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null,
                false);
        matchinfo_join_next = (Button) view.findViewById(R.id.matchinfo_join_next);
        gridView = (GridView) view.findViewById(R.id.gridview);

        chooseText = (TextView) view.findViewById(R.id.chooseText);
        pop_paynum = (TextView) view.findViewById(R.id.pop_paynum);

        final RelativeLayout relative_out = (RelativeLayout) view.findViewById(R.id.relative_out);

        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popWindow.setAnimationStyle(R.style.AnimBottom);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Returning false hands every touch on to normal dispatch, so the focusable,
        // outside-touchable settings decide the dismissal.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置宽度
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景不能null，否则点击外面不会消失
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));

        // Anchored to the layout's R.id.main view and placed at the bottom, centred horizontally.
        popWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // With no projects loaded, the grid has no adapter; the item listener below can only fire
        // after an adapter has been set, and it uses gridViewAdapter.
        if (arrayList.size() > 0) {
            gridViewAdapter = new GridViewAdapter(arrayList, this);
            gridView.setAdapter(gridViewAdapter);
        } else {
            gridView.setAdapter(null);
        }

        // A tap on the outer area closes the popup and clears popWindow, so the next join tap
        // builds a fresh one.
        relative_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (arrayList.size() > 0) {

                    // A project is full when EnrolledCount has reached MaxNum. For example, with
                    // 30 enrolled and a maximum of 30 the else branch runs: the next button is
                    // disabled and a full-quota suffix is added.
                    if (arrayList.get(position).getEnrollNum() < arrayList.get(position).getLimitNum()) {
                        chooseText.setText(arrayList.get(position).getValue());
                        matchinfo_join_next.setEnabled(true);
                        matchinfo_join_next.setBackgroundColor(getResources().getColor(R.color.matchinfo_join));
                    } else {
                        matchinfo_join_next.setBackgroundColor(getResources().getColor(R.color.match_item_addr));
                        matchinfo_join_next.setEnabled(false);

                        String textshow = arrayList.get(position).getValue() + "(名额已满)";
                        SpannableStringBuilder span = new SpannableStringBuilder(textshow);
                        // The suffix "(名额已满)" is six characters, so only that suffix turns red.
                        // For example, the name "100m" gives a string of length 10, and characters
                        // 4 to 10 are coloured.
                        span.setSpan(new ForegroundColorSpan(Color.RED), textshow.length() - 6, textshow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chooseText.setText(span);
                    }

                    String money = arrayList.get(position).getPayAccount();
                    // Any Amount other than "null" or "0.0" is formatted by
                    // NetRequestUrl.getformal2; those two values show a fee of 0.
                    if (!money.equals("null") && !money.equals("0.0")) {
                        pop_paynum.setText("报名费：" + NetRequestUrl.getformal2(arrayList.get(position).getPayAccount()) + "元");
                    } else {
                        pop_paynum.setText("报名费：0元");
                    }
                    // Marks the tapped cell in the adapter and redraws the grid so the highlight
                    // moves.
                    gridViewAdapter.setSeclection(position);
                    gridViewAdapter.notifyDataSetChanged();

                    // Stored even for a full project; only the disabled next button stops that
                    // choice from going on to sign-up.
                    competitiveProgram = arrayList.get(position).getValue();
                    moneyAccount = arrayList.get(position).getPayAccount();
                    code = arrayList.get(position).getCode();
                }
            }
        });

        matchinfo_join_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty chooseText means a project has been tapped in this popup; chooseText
                // is found fresh in each new popup.
                String choost = chooseText.getText().toString().trim();
                if (choost != null && !choost.equals("")) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                        popWindow = null;
                    }

                    Intent intent = new Intent();
                    intent.setClass(MatchInfoActivity.this, SignupInfoActivity.class);
                    intent.putExtra("competitionKey", competitiveKey);
                    intent.putExtra("competitionName", competitiveName);
                    intent.putExtra("competitionProgram", competitiveProgram);
                    intent.putExtra("moneyAccount", moneyAccount);
                    intent.putExtra("ProjectKey", code);

                    startActivity(intent);
                } else {
                    Toast.makeText(MatchInfoActivity.this, "请选择比赛小项", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
