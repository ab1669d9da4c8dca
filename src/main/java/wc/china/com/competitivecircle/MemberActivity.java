/*
 * Shows the member menu with its four fixed entries and the app's version name. Tapping an entry
 * opens the matching screen when a login token is stored, and LogonActivity otherwise. The login
 * state is worked out again in every onResume, so returning from the login screen unlocks the
 * menu.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import wc.china.com.competitivecircle.adapter.MemberAdapter;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseActivity.BaseApplication;
import wc.china.com.competitivecircle.baseClasses.SharedService;

public class MemberActivity extends BaseActivity {

    /**
     * contentItems and imgItems are parallel arrays in the same order as the switch cases 0 to 3
     * in the item listener, so adding or reordering an entry means changing all three together.
     */
    private String[] contentItems = { "个人资料", "我的订单", "我的赛事", "我的成绩" };
    private int[] imgItems = { R.mipmap.icon_profile, R.mipmap.icon_order, R.mipmap.icon_competition, R.mipmap.icon_score};

    private boolean isLogin = false;

    private ListView memberList;

    private MemberAdapter memberAdapter;

    private BaseApplication app;

    private TextView textversion;
    private String telphone, pwd, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        View view = findViewById(R.id.include_head);
        TextView headtitle = (TextView) view.findViewById(R.id.include_title);
        headtitle.setText("我的赛圈");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that it becomes true only when a non-empty token is found on this
        // resume.
        isLogin = false;
        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null) {
            token = sharedService.getInfo().getToken();
        }

        if (token != null && !token.equals("")) {
            isLogin = true;
        }
    }

    private void initView() {
        memberList = (ListView) findViewById(R.id.memberlistview);
        memberAdapter = new MemberAdapter(this, contentItems, imgItems);
        memberList.setAdapter(memberAdapter);
        textversion = (TextView) findViewById(R.id.textversion);
        // Shows "Ver. " followed by the versionName from the package manifest.
        textversion.setText("Ver. " + getVersionName());

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Without a login every entry, whatever its position, leads to LogonActivity
                // instead of its screen.
                if (isLogin) {
                    switch (position) {
                        case 0:
                            intent.setClass(MemberActivity.this,
                                    MyInfoActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(MemberActivity.this,
                                    MyAllOrderActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(MemberActivity.this,
                                    MyCompetionsActivity.class);

                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(MemberActivity.this,
                                    MyScoreActivity.class);

                            startActivity(intent);
                            break;

                        default:
                            break;
                    }
                } else {
                    intent.setClass(MemberActivity.this, LogonActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Looks up this app's own PackageInfo with no flags. Any failure is rethrown as a
     * RuntimeException, which would stop initView during onCreate.
     */
    private String getVersionName() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
