/*
 * Drives MyTabActivity under Robolectric and checks, through the shadow TabHost's current tab
 * spec, which tag and which activity each tab shows. It covers a plain launch and a launch with
 * the boolean extra "type" set to true. It then builds the Intro tab's activity from that tab's
 * content intent and checks its title, its loaded URL and how it handles links.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** MyTabActivity's tabs and the Intro tab's page. */
public class TabScreenTest extends AppTestBase {

    @Test
    public void opensOnIntroOrHomeAndRadioButtonsSwitchTabs() {
        // A plain launch without extras starts on the Intro tab with its radio button checked.
        // Each click must then move the current tab, and the last click returns to Intro, so every
        // button is exercised.
        MyTabActivity tabs = launch(MyTabActivity.class);
        assertTab(tabs, MyTabActivity.TAB_INFO, IntroduceActivity.class);
        assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_intro)).isChecked());
        tabs.findViewById(R.id.main_tab_home).performClick();
        assertTab(tabs, MyTabActivity.TAB_HOME, HomeActivity.class);
        tabs.findViewById(R.id.main_tab_member).performClick();
        assertTab(tabs, MyTabActivity.TAB_MATCH, MemberActivity.class);
        tabs.findViewById(R.id.main_tab_intro).performClick();
        assertTab(tabs, MyTabActivity.TAB_INFO, IntroduceActivity.class);

        // With the extra "type" set to true, the activity opens on the Home tab instead, and
        // Home's radio button is the checked one.
        tabs = launch(MyTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyTabActivity.class)
                .putExtra("type", true));
        assertTab(tabs, MyTabActivity.TAB_HOME, HomeActivity.class);
        assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_home)).isChecked());
        tabs.findViewById(R.id.main_tab_intro).performClick();
        assertTab(tabs, MyTabActivity.TAB_INFO, IntroduceActivity.class);
    }

    @Test
    public void introShowsTheIntroPage() {
        MyTabActivity tabs = launch(MyTabActivity.class);
        // The tab content is an Intent, not a view, so the test builds IntroduceActivity from that
        // Intent itself; setup() carries it through create, start and resume.
        Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, content).setup().get();
        assertEquals("赛事介绍", ((TextView) intro.findViewById(R.id.include_title)).getText().toString());
        WebView web = (WebView) intro.findViewById(R.id.intro_webview);
        assertEquals("http://www.competition.example/intro.html", shadowOf(web).getLastLoadedUrl());
        // 页面里的链接仍在这个 WebView 里打开
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.competition.example/a.html"));
        // The last loaded URL shows that the client loaded the link itself, rather than only
        // returning true.
        assertEquals("http://www.competition.example/a.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Fails unless the current tab's content is an Intent whose component names exactly cls.
     */
    private static void assertTab(MyTabActivity tabs, String tag, Class<?> cls) {
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
        assertEquals(tag, spec.getTag());
        assertEquals(cls.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
    }
}
