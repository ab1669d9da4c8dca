/*
 * Covers how screens react to an expired session, a missing network and a server that does not
 * answer, and how MyJSONObjectResponseHandler treats each reply Code. It also checks
 * NetRequestUrl's parsers against server replies and its small formatting helpers. The first test
 * runs three launches of MyAllOrderActivity in a row. Each launch reuses the network state and
 * toast record left by the one before it, so the steps depend on that order.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.MatchQueryInfo;
import wc.china.com.competitivecircle.entityClass.MyCompetitionInfo;
import wc.china.com.competitivecircle.entityClass.UserInfo;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

/** 掉线、断网、应答码的处理，以及 NetRequestUrl 的解析和格式化 */
public class NetworkServiceTest extends AppTestBase {

    /**
     * Takes the next started activity out of the shadow's queue and returns its class name, or
     * null if none was started; each call consumes what it returns.
     */
    private static String started(MyScoreActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void lostSessionOpensLogonAndNoNetworkToasts() throws Exception {
        // Saves a user whose token the server will reject, so the order list's first request fails
        // as a lost session.
        UserInfo info = new UserInfo();
        info.setTelephone("13800000005");
        info.setToken("expired");
        new SharedService(RuntimeEnvironment.getApplication()).saveInfo(info);
        MyAllOrderActivity a = launch(MyAllOrderActivity.class);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The lost session must lead to the logon screen as well as the 请先登录 toast.
        assertEquals(LogonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the launch toasts 网络异常 at once, and the request later fails with
        // the netquestion text.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyAllOrderActivity b = launch(MyAllOrderActivity.class);
        assertTrue(ShadowToast.showedToast("网络异常"));
        waitUntil(() -> b.getString(R.string.netquestion).equals(ShadowToast.getTextOfLatestToast()));
        // Whichever way the request fails, the loading dialog must end up closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Puts back the network saved above, so the next failure comes only from the stopped
        // server.
        shadowOf(cm).setActiveNetworkInfo(network);
        ReplacementServer.stop(); // no reply at all: the library fails with status 0
        // Clears the toast record; otherwise the netquestion toast from launch b would satisfy the
        // wait below at once.
        ShadowToast.reset();
        MyAllOrderActivity c = launch(MyAllOrderActivity.class);
        waitUntil(() -> c.getString(R.string.netquestion).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void responseHandlerCodes() throws Exception {
        MyScoreActivity a = launch(MyScoreActivity.class);
        final List<JSONObject> ok = new ArrayList<>();
        // Records each reply the handler passes on as OK, so the test can count them.
        MyJSONObjectResponseHandler h = new MyJSONObjectResponseHandler(a) {
            @Override
            public void onJsonOk(JSONObject response) {
                ok.add(response);
            }
        };
        // Opens the loading dialog so the test can see that a Code 0 reply closes it.
        a.showDialog("加载");
        // Code 0 calls onJsonOk exactly once, closes the dialog and starts no screen.
        h.onSuccess(200, null, new JSONObject("{\"Code\":0,\"Message\":\"成功\"}"));
        assertEquals(1, ok.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(a));

        // A nonzero Code shows the reply's Message as a toast.
        h.onSuccess(200, null, new JSONObject("{\"Code\":20,\"Message\":\"错误20\"}"));
        assertEquals("错误20", ShadowToast.getTextOfLatestToast());
        // A reply with no Code, or with Code 0 but no Message, must show no toast and call
        // onJsonOk no more.
        int toasts = ShadowToast.shownToastCount();
        h.onSuccess(200, null, new JSONObject("{\"Message\":\"没有Code\"}"));
        h.onSuccess(200, null, new JSONObject("{\"Code\":0}"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, ok.size());
        assertNull(started(a));
    }

    @Test
    public void netRequestUrlParsingAndFormatting() throws Exception {
        // Page 2 of the competition query parses into five entries; the first entry's fields are
        // checked one by one.
        ArrayList<MatchQueryInfo> q = NetRequestUrl.getQueryCompetitionData(call("GET", "Competitions/QueryCompetitions?PageIndex=2", null));
        assertEquals(5, q.size());
        MatchQueryInfo m = q.get(0);
        assertEquals("C1011", m.getCompetitionKey());
        assertEquals("http://app.example/Images/C1011.png", m.getImgUrl());
        assertEquals("北京秋季乒乓球公开赛", m.getMatchTitle());
        assertEquals("乒乓球", m.getMatchType());
        assertEquals("2026-09-30", m.getMatchEndData());
        assertEquals("110000", m.getMatchAddr());
        assertEquals("SignUpEnd", m.getIsFinish());
        // An empty inner Data array gives null, not an empty list.
        assertNull(NetRequestUrl.getQueryCompetitionData(new JSONObject("{\"Data\":{\"Data\":[]}}")));

        String token = loggedIn("13800000006", "pw1234");
        // Makes one order for a new user, so that user's competition list has exactly that one
        // entry.
        call("POST", "SignUp/C1003/Orders?token=" + token, new JSONObject("{\"ProjectKey\":\"C1003-P1\",\"Members\":[{\"Name\":\"张三\"}]}"));
        ArrayList<MyCompetitionInfo> mine = NetRequestUrl.getMyCompetitionData(call("GET", "Users/Self/Competitions?token=" + token, null));
        assertEquals(1, mine.size());
        MyCompetitionInfo c = mine.get(0);
        assertEquals("C1003", c.getCompetitionKey());
        assertEquals("广州环城骑行挑战赛", c.getCompetitionName());
        assertEquals("2027-05-01T08:00:00", c.getStartTime());
        assertEquals("2027-05-01T16:00:00", c.getEndTime());
        assertEquals("SignUping", c.getSignUpStatus());
        assertEquals("Pass", c.getStatus());

        // handleString trims the text and maps the word null to an empty string.
        assertEquals("abc", NetRequestUrl.handleString("  abc "));
        assertEquals("", NetRequestUrl.handleString(" null "));
        // handleDate keeps the date, swaps '-' for '.' and drops the time: 2027-04-18T07:30:00
        // becomes 2027.04.18.
        assertEquals("2027.04.18", NetRequestUrl.handleDate("2027-04-18T07:30:00"));
        assertEquals("", NetRequestUrl.handleDate("null"));
        // getformal2 gives two decimals, 3.456 becomes 3.46; selectSpinner maps the --请选择--
        // placeholder to an empty string and keeps real choices.
        assertEquals("3.46", NetRequestUrl.getformal2("3.456"));
        assertEquals("", NetRequestUrl.selectSpinner("--请选择--"));
        assertEquals("男", NetRequestUrl.selectSpinner("男"));
        // Twelve month entries: codeName runs from 1 to 12, with valueName from 一月 to 十二月.
        List<HashMap<String, String>> months = NetRequestUrl.getTimeListData();
        assertEquals(12, months.size());
        assertEquals("1", months.get(0).get("codeName"));
        assertEquals("一月", months.get(0).get("valueName"));
        assertEquals("12", months.get(11).get("codeName"));
        assertEquals("十二月", months.get(11).get("valueName"));
    }
}
