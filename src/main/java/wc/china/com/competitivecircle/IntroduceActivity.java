/*
 * Shows the match introduction screen: it sets the header title and loads a fixed web page into a
 * WebView, keeping followed links inside that WebView instead of handing them to another app.
 */
package wc.china.com.competitivecircle;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;

public class IntroduceActivity extends BaseActivity {
    private WebView introWeb = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        View topView = findViewById(R.id.include_head);
        TextView titleName = (TextView) topView.findViewById(R.id.include_title);
        titleName.setText("赛事介绍");
        introWeb = (WebView)findViewById(R.id.intro_webview);
        introWeb.loadUrl("http://www.competition.example/intro.html");
        introWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
