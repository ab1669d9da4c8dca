/*
 * Drives HomeActivity under Robolectric against the replacement server and checks its list after
 * each user action. home() runs FlashActivity first so BaseApplication holds the banners and
 * filter options, then launches Home and waits for its first reply. Every later step (load more,
 * refresh, a filter pick) is followed by waited(), which spins the main looper until the request's
 * progress dialog closes. Assertions compare competition keys from the activity's accumulated
 * match list, not rendered text. The filter codes and labels are static fields, which the base
 * class resets before each test.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

import wc.china.com.competitivecircle.baseActivity.BaseApplication;
import wc.china.com.competitivecircle.entityClass.MatchQueryInfo;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

/** Home: banners, the match list and its paging, the filter popups. */
public class HomeTest extends AppTestBase {

    /** FlashActivity fills BaseApplication (banners, options), then Home opens on page 1. */
    private HomeActivity home() throws Exception {
        launch(FlashActivity.class);
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Home is launched only once all three are non-null, so it starts with the banners and
        // both filter lists already in place.
        waitUntil(() -> app.getBannerUrlString() != null && app.getSelectList() != null && app.getDistictList() != null);
        HomeActivity h = launch(HomeActivity.class);
        waited(h);
        return h;
    }

    /** Waits for the list request (its progress dialog closes with the reply). */
    private static void waited(HomeActivity h) throws Exception {
        // The wait needs a dialog to exist; the idle afterwards runs whatever the reply posted
        // after closing it.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(h.getMainLooper()).idle();
    }

    private static List<String> keys(HomeActivity h) {
        List<String> l = new ArrayList<>();
        // matchQueryInfoArrayListAll holds every page fetched so far, so these keys grow with load
        // more and shrink on refresh.
        for (MatchQueryInfo m : h.matchQueryInfoArrayListAll) {
            l.add(m.getCompetitionKey());
        }
        return l;
    }

    private static ListView list(HomeActivity h) {
        return (ListView) h.findViewById(R.id.xListView);
    }

    private static View row(HomeActivity h, int position) {
        // Builds a fresh row for a list position. Positions include the header rows: position 1 is
        // the banner pager and match i (from 0) is at position i + 3, e.g. position 5 is C1003.
        return list(h).getAdapter().getView(position, null, list(h));
    }

    private static View footer(HomeActivity h) {
        // The footer is the adapter's last position; its content view is what load more is clicked
        // on.
        return row(h, list(h).getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content);
    }

    private static void loadMore(HomeActivity h) throws Exception {
        footer(h).performClick();
        waited(h);
    }

    private static List<String> seq(int from, int to) {
        List<String> l = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // seq(1, 10) gives C1001 to C1010, the server's first page of ten.
            l.add(String.format("C%d", 1000 + i));
        }
        return l;
    }

    @Test
    public void listBannersLoadMoreRefreshAndRowOpensMatch() throws Exception {
        HomeActivity h = home();
        View banner = row(h, 1);
        assertEquals(3, ((ViewPager) banner.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(seq(1, 10), keys(h));
        View r = row(h, 3);
        assertEquals("2027北京春季半程马拉松", ((TextView) r.findViewById(R.id.item_name)).getText().toString());
        assertEquals("去报名", ((TextView) r.findViewById(R.id.item_join)).getText().toString());

        // Page 1 was full, so this asks for page 2, which holds five matches: the list becomes
        // C1001 to C1015.
        loadMore(h);
        assertEquals(seq(1, 15), keys(h));
        // Position 3 + 14 is the fifteenth match, C1015; its join label differs from C1001's, so
        // the label follows each item's state.
        assertEquals("报名结束", ((TextView) row(h, 3 + 14).findViewById(R.id.item_join)).getText().toString());
        // Refresh drops page 2 and reloads page 1, back to ten keys.
        h.onRefresh();
        waited(h);
        assertEquals(seq(1, 10), keys(h));

        ListView l = list(h);
        // Position 2 is a header row, not a match, so clicking it must start nothing.
        l.performItemClick(null, 2, 0);
        assertNull(shadowOf(h).getNextStartedActivity());
        l.performItemClick(null, 5, 0);
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(MatchInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("C1003", i.getStringExtra("competitionKey"));
        assertEquals("广州环城骑行挑战赛", i.getStringExtra("title"));
        // The extras copy the clicked item's own fields: image URL, dates, type, address and
        // sign-up state.
        assertEquals("http://app.example/Images/C1003-large.png", i.getStringExtra("bigurl"));
        assertEquals("2027-05-01", i.getStringExtra("startTime"));
        assertEquals("2027-05-01", i.getStringExtra("endTime"));
        assertEquals("骑行", i.getStringExtra("type"));
        assertEquals("海心沙广场", i.getStringExtra("addr"));
        assertEquals("SignUping", i.getStringExtra("state"));
    }

    @Test
    public void withoutTheFilterListsTheListReplyDoesNotCrash() throws Exception {
        HomeActivity h = launch(HomeActivity.class); // FlashActivity has not filled the filter lists
        waited(h);
        // The list still fills when the filter lists are null.
        assertEquals(seq(1, 10), keys(h));
    }

    /** A reused row is cleared at once and shows no late image of the item it showed before. */
    @Test
    public void aReusedRowShowsOnlyItsOwnImage() throws Exception {
        HomeActivity h = home();
        h.matchQueryInfoArrayListAll.get(1).setImgUrl("http://app.example/NoImage"); // not an image: its download fails
        // Position 3 is item 0; with a null convertView the adapter makes a new row, whose root is
        // then reused below.
        final ImageView img = (ImageView) row(h, 3).findViewById(R.id.item_img);
        View r = (View) img.getParent();
        list(h).getAdapter().getView(4, r, list(h)); // rebound while item 0's image is on its way
        // awaitRequests blocks until the HTTP thread pool is idle, so both item 0's download and
        // item 1's failing one are finished; settle then runs their callbacks.
        awaitRequests();
        settle();
        // Item 0's image arriving after the rebind must not land on the row now showing item 1.
        assertNull(img.getDrawable());
        list(h).getAdapter().getView(3, r, list(h));
        waitUntil(() -> img.getDrawable() != null);
        // Rebinding to item 1 clears the drawable at once, with no wait, because item 1 has no
        // image to load.
        list(h).getAdapter().getView(4, r, list(h));
        assertNull(img.getDrawable());
    }

    /** Opens a header popup and picks an option (index -1: its "all" entry); returns the label. */
    private static String pick(HomeActivity h, int anchor, int label, int index) throws Exception {
        h.findViewById(anchor).performClick();
        // The popup is found as the application's most recent popup window, so each pick must open
        // its own popup first.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (index < 0) {
            // The same view id serves as the "all" entry in the program, district and month
            // popups.
            pop.findViewById(R.id.allprogram).performClick();
        } else {
            ((GridView) pop.findViewById(R.id.pop_gridview)).performItemClick(null, index, index);
        }
        waited(h);
        return ((TextView) h.findViewById(label)).getText().toString();
    }

    @Test
    public void filtersReloadTheListAndShowTheirLabels() throws Exception {
        HomeActivity h = home();
        assertEquals("游泳", pick(h, R.id.pop_program, R.id.home_progrem, 1));
        assertEquals(Arrays.asList("C1002", "C1010"), keys(h));
        HomeActivity again = launch(HomeActivity.class); // the filter outlives the screen: so must its label
        waited(again);
        // The second screen requests with the same static program code, so it lists the same two
        // matches.
        assertEquals(Arrays.asList("C1002", "C1010"), keys(again));
        assertEquals("游泳", ((TextView) again.findViewById(R.id.home_progrem)).getText().toString());
        // Filters combine: of the two swimming matches only C1002 is also in the picked district.
        assertEquals("上海", pick(h, R.id.pop_addr, R.id.home_addr, 1));
        assertEquals(Arrays.asList("C1002"), keys(h));
        // Clearing the program keeps the district filter, which widens the list to three matches.
        assertEquals("项目", pick(h, R.id.pop_program, R.id.home_progrem, -1));
        assertEquals(Arrays.asList("C1002", "C1007", "C1012"), keys(h));
        // Grid index 8 is the ninth month; with the district still set only C1012 is left.
        assertEquals("九月", pick(h, R.id.pop_time, R.id.home_date, 8));
        assertEquals(Arrays.asList("C1012"), keys(h));
        assertEquals("地区", pick(h, R.id.pop_addr, R.id.home_addr, -1));
        assertEquals(Arrays.asList("C1008", "C1012"), keys(h));
        assertEquals("时间", pick(h, R.id.pop_time, R.id.home_date, -1));
        assertEquals(seq(1, 10), keys(h));
        // Each "all" pick empties its code, so after clearing all three the concatenation is
        // empty.
        assertEquals("", NetRequestUrl.programCode + NetRequestUrl.districtCode + NetRequestUrl.timeCode);
    }

    /** pageIndex moves on only after a full page; a short page is asked again, its old tail trimmed. */
    @Test
    public void pagingTrimsTheShortPageAndLoadMoreNeedsFourRows() throws Exception {
        HomeActivity h = home();
        // Page 2 is short (five rows), so the page number stays at 2.
        loadMore(h);
        JSONArray all = ReplacementServer.data.getJSONArray("Competitions");
        // A copy of C1011 under a new key makes page 2 six rows long on the server.
        all.put(new JSONObject(all.get(10).toString()).put("CompetitionKey", "C1016"));
        loadMore(h); // page 2 again: 6 rows now, 5 of them already listed
        // The five old page-2 rows are replaced, not doubled: 10 + 6 = 16 keys with no repeats.
        assertEquals(seq(1, 16), keys(h));

        // The code is set directly, skipping the popup, and applies from the refresh on.
        NetRequestUrl.programCode = "run";
        h.onRefresh();
        waited(h);
        List<String> run = Arrays.asList("C1001", "C1007", "C1008", "C1014");
        assertEquals(run, keys(h));
        loadMore(h);
        // Load more on this four-row list adds no duplicates of the same short page.
        assertEquals(run, keys(h));

        NetRequestUrl.programCode = "chess";
        h.onRefresh();
        waited(h);
        assertEquals(Arrays.asList("C1006", "C1015"), keys(h));
        // With only two rows the footer is hidden, while the four-row list above still offered
        // load more.
        assertEquals(View.GONE, footer(h).getVisibility());
    }
}
