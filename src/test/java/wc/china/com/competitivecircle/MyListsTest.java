/*
 * Covers the order list with its three tabs and the competitions list, both filled from orders
 * placed straight on the server with order(). Each reply installs a new adapter, wrapped in a
 * HeaderViewListAdapter when the list has header or footer rows, so waits compare adapter identity
 * or type instead of watching a dialog. The paging test checks that a full page of ten moves the
 * page number on, that a short page is asked for again and replaces its own earlier rows, and that
 * refresh cuts the list back to page 1.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.ReplacementServer;
import wc.china.com.competitivecircle.adapter.OrderAllAdapter;
import wc.china.com.competitivecircle.adapter.OrderPaidAdapter;
import wc.china.com.competitivecircle.adapter.OrderUnpaidAdapter;
import wc.china.com.competitivecircle.entityClass.MyCompetitionInfo;
import wc.china.com.competitivecircle.entityClass.OrderInfo;

/** 我的订单、我的赛事：列表、标签、点击，以及分页规则 */
public class MyListsTest extends AppTestBase {

    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwrapping leaves only data rows, so counts and items skip the header and footer.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** 列表各行的订单 Key 或赛事 Key */
    private static List<String> keys(ListView lv) {
        List<String> l = new ArrayList<>();
        ListAdapter a = rows(lv);
        // A null adapter, before any reply, gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Order lists hold OrderInfo and the competitions list holds MyCompetitionInfo; any
            // other item fails the cast.
            l.add(o instanceof OrderInfo ? ((OrderInfo) o).getKey() : ((MyCompetitionInfo) o).getCompetitionKey());
        }
        return l;
    }

    /** 底部"查看更多"（加载更多的开关） */
    private static View footer(ListView lv) {
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
    }

    /** 点击"查看更多"，等回复换上新的适配器 */
    private static void loadMore(ListView lv) throws Exception {
        final Object before = rows(lv);
        footer(lv).performClick();
        // Works only because each reply sets a new adapter; a reply that reused the old one would
        // make this time out.
        waitUntil(() -> rows(lv) != before);
    }

    @Test
    public void myOrdersUnpaidFirstThenAllAndPaidTabsRowOpensDetailEmptyShowsNoData() throws Exception {
        String token = loggedIn("13800000001", "pw1234");
        String paid = order(token, "C1005", "C1005-P1");
        // The server lists newest first, so both still-unpaid orders show as unpaid, then paid.
        String unpaid = order(token, "C1002", "C1002-P1");
        MyAllOrderActivity a = launch(MyAllOrderActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.order_listview);
        assertTrue(((RadioButton) a.findViewById(R.id.order_unpaid)).isChecked());
        waitUntil(() -> keys(lv).equals(Arrays.asList(unpaid, paid)));
        call("POST", "Orders/" + paid + "/Confirm?token=" + token, null); // 免费订单确认后变为 Finish
        a.findViewById(R.id.order_all).performClick();
        // Each tab has its own adapter class, so the type shows which tab's reply has landed.
        waitUntil(() -> rows(lv) instanceof OrderAllAdapter);
        assertEquals(Arrays.asList(unpaid, paid), keys(lv));
        // Two orders are fewer than a page of ten, so load more is hidden.
        assertEquals(View.GONE, footer(lv).getVisibility());
        a.findViewById(R.id.order_paid).performClick();
        waitUntil(() -> rows(lv) instanceof OrderPaidAdapter);
        assertEquals(Arrays.asList(paid), keys(lv));
        // Position 1 is the first data row after the header; the order's key is passed as the
        // extra.
        lv.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(paid, next.getStringExtra("orderDetail"));
        a.findViewById(R.id.order_unpaid).performClick(); // 待付款列表保留着，第 1 页变短后不得留下旧行
        waitUntil(() -> rows(lv) instanceof OrderUnpaidAdapter);
        assertEquals(Arrays.asList(unpaid), keys(lv));

        loggedIn("13800000002", "pw1234");
        // A second account with no orders must show the no-data view as the list's empty view.
        MyAllOrderActivity empty = launch(MyAllOrderActivity.class);
        ListView elv = (ListView) empty.findViewById(R.id.order_listview);
        View nodata = empty.findViewById(R.id.nodatashow);
        waitUntil(() -> elv.getEmptyView() == nodata);
        assertEquals(View.VISIBLE, nodata.getVisibility());
    }

    @Test
    public void myCompetitionsRowsAndRowOpensMatchInfo() throws Exception {
        String token = loggedIn("13800000003", "pw1234");
        order(token, "C1003", "C1003-P1");
        order(token, "C1003", "C1003-P2");
        order(token, "C1006", "C1006-P1");
        MyCompetionsActivity a = launch(MyCompetionsActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.mymatchlistview);
        // Three orders on two competitions give two rows, newest first; C1003 appears once though
        // two of its projects were ordered.
        waitUntil(() -> keys(lv).equals(Arrays.asList("C1006", "C1003")));
        assertEquals(View.GONE, a.findViewById(R.id.relative).getVisibility());
        assertEquals(View.GONE, footer(lv).getVisibility());
        // Adapter position 2, past the header, is C1003; its type joins both ordered project names
        // with a comma.
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("广州环城骑行挑战赛", ((TextView) row.findViewById(R.id.mymatch_title)).getText().toString());
        assertEquals("80公里竞速组,30公里体验组", ((TextView) row.findViewById(R.id.mymatch_type)).getText().toString());
        assertEquals("2027-05-01", ((TextView) row.findViewById(R.id.mymatch_time)).getText().toString());
        // A row built for data index 0 is reused below for index 1 to check nothing carries over.
        View reused = rows(lv).getView(0, null, lv);
        assertEquals("进行中", ((TextView) reused.findViewById(R.id.my_detial)).getText().toString());
        ((MyCompetitionInfo) rows(lv).getItem(1)).setStatus("Wait"); // neither Finish nor Pass
        rows(lv).getView(1, reused, lv);
        // A status other than Finish or Pass clears the text and the background left from the
        // previous item.
        assertEquals("", ((TextView) reused.findViewById(R.id.my_detial)).getText().toString());
        assertNull(reused.findViewById(R.id.my_detial).getBackground());
        // Position 2 again is C1003; the extras come from that item.
        lv.performItemClick(null, 2, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1003", next.getStringExtra("competitionKey"));
        assertEquals("广州环城骑行挑战赛", next.getStringExtra("title"));
        assertEquals("2027-05-01", next.getStringExtra("startTime"));
        assertEquals("2027-05-01", next.getStringExtra("endTime"));
        assertEquals("SignUping", next.getStringExtra("state"));
    }

    @Test
    public void pagingOfOrdersAndCompetitionsAdvancesRerequestsShortPageAndRefreshTrims() throws Exception {
        ReplacementServer.data.getJSONArray("Competitions").getJSONObject(11).put("SignUpStatus", "SignUping"); // C1012
        String token = loggedIn("13800000004", "pw1234");
        List<String> made = new ArrayList<>(); // 服务器按新到旧列出
        for (String c : new String[]{"C1001", "C1002", "C1003", "C1004", "C1005", "C1006", "C1007", "C1008", "C1009", "C1010", "C1012"}) {
            // Inserting at 0 keeps made in the server's newest-first order; with the extra C1002
            // order it holds 12 keys.
            made.add(0, order(token, c, c + "-P1"));
        }
        made.add(0, order(token, "C1002", "C1002-P2"));

        MyAllOrderActivity a = launch(MyAllOrderActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.order_listview);
        waitUntil(() -> keys(lv).size() == 10);
        // A full first page of ten keeps load more visible.
        assertEquals(View.VISIBLE, footer(lv).getVisibility());
        loadMore(lv); // 满页后页码前进：第 2 页
        // Page 2 holds the two oldest orders, so the list has all 12.
        assertEquals(made, keys(lv));
        // The new order shifts everything down one, so page 2 now holds three orders.
        made.add(0, order(token, "C1005", "C1005-P1"));
        loadMore(lv); // 短页再请求第 2 页，覆盖原位
        // 13 rows, not 15: the short page 2 was asked again and its two old rows were replaced.
        assertEquals(13, keys(lv).size());
        assertEquals(made.subList(10, 13), keys(lv).subList(10, 13));
        final Object before = rows(lv);
        a.onRefresh();
        waitUntil(() -> rows(lv) != before);
        // Refresh keeps only page 1, the ten newest orders.
        assertEquals(made.subList(0, 10), keys(lv));

        MyCompetionsActivity c = launch(MyCompetionsActivity.class);
        ListView clv = (ListView) c.findViewById(R.id.mymatchlistview);
        waitUntil(() -> keys(clv).size() == 10);
        loadMore(clv);
        // The orders span 11 competitions, so page 2 holds one: C1001.
        assertEquals("C1001", keys(clv).get(10));
        ReplacementServer.data.getJSONArray("Competitions").getJSONObject(12).put("SignUpStatus", "SignUping"); // C1013
        order(token, "C1013", "C1013-P1");
        // A twelfth competition makes page 2 two rows long.
        loadMore(clv); // 第 2 页再请求，现为 C1003、C1001
        assertEquals(Arrays.asList("C1003", "C1001"), keys(clv).subList(10, 12));
        // The old single page-2 row was replaced, not kept: 10 + 2 = 12.
        assertEquals(12, keys(clv).size());
        final Object cBefore = rows(clv);
        c.onRefresh();
        waitUntil(() -> rows(clv) != cBefore);
        // Refresh cuts the competitions back to page 1's ten.
        assertEquals(10, keys(clv).size());
    }
}
