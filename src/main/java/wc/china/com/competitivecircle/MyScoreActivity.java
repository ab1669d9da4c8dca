/*
 * Shows the score page and gives it the shared title bar, whose back arrow closes this screen.
 */
package wc.china.com.competitivecircle;

import android.os.Bundle;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;

public class MyScoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        // Must come after setContentView, because setHeaderTitle looks up the title bar views in
        // this layout.
        setHeaderTitle(this, "我的成绩");
    }
}
