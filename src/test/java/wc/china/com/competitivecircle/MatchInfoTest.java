/*
 * Opens MatchInfoActivity with the extras Home passes for C1001 and walks its join flow. Logged
 * out, join sends the user to LogonActivity; after loggedIn stores a token, the same button opens
 * a popup whose grid lists the match's projects. Picking a project sets the popup's label and fee
 * and enables or disables its next button, and next then closes the popup and starts
 * SignupInfoActivity with the match and project. The popup is read back through the application
 * shadow's latest popup window.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Match detail: projects, join, the project popup and its next button. */
public class MatchInfoTest extends AppTestBase {

    private static PopupWindow popup() {
        // Null until any popup has been shown, which lets the logged-out check assert that none
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void joinChooseProjectAndGoOn() throws Exception {
        // the extras Home gives for C1001
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MatchInfoActivity.class)
                .putExtra("competitionKey", "C1001").putExtra("title", "2027北京春季半程马拉松")
                .putExtra("bigurl", "http://app.example/Images/C1001-large.png").putExtra("startTime", "2027-04-18")
                .putExtra("endTime", "2027-04-18").putExtra("type", "跑步").putExtra("addr", "天安门广场")
                .putExtra("state", "SignUping");
        MatchInfoActivity m = launch(MatchInfoActivity.class, in);
        // The detail request shows a progress dialog until its reply arrives.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The dates are shown with dots and joined by " - ".
        assertEquals("2027.04.18 - 2027.04.18", ((TextView) m.findViewById(R.id.matchinfo_time)).getText().toString());
        View join = m.findViewById(R.id.matchinfo_join);
        assertTrue(join.isEnabled());

        join.performClick();
        assertEquals(LogonActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertNull(popup());

        loggedIn("13800000001", "pwd123");
        // The stored token is read on the click itself, so no relaunch is needed after loggedIn.
        join.performClick();
        View pop = popup().getContentView();
        GridView grid = (GridView) pop.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View next = pop.findViewById(R.id.matchinfo_join_next);
        TextView chosen = (TextView) pop.findViewById(R.id.chooseText);

        // With no project chosen, next only shows a toast and starts nothing.
        next.performClick();
        assertEquals("请选择比赛小项", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        grid.performItemClick(null, 1, 1); // C1001-P2: 500 of 500
        // A full project can be picked but disables next, and its label gets a full-quota suffix.
        assertFalse(next.isEnabled());
        assertEquals("欢乐跑5公里(名额已满)", chosen.getText().toString());

        grid.performItemClick(null, 0, 0);
        assertTrue(next.isEnabled());
        assertEquals("半程马拉松", chosen.getText().toString());
        // The fee label uses two decimals.
        assertEquals("报名费：80.00元", ((TextView) pop.findViewById(R.id.pop_paynum)).getText().toString());
        next.performClick();
        assertFalse(popup().isShowing());
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(SignupInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("C1001", i.getStringExtra("competitionKey"));
        assertEquals("2027北京春季半程马拉松", i.getStringExtra("competitionName"));
        assertEquals("半程马拉松", i.getStringExtra("competitionProgram"));
        // The amount is passed as a double's string ("80.0"), not the two-decimal label text.
        assertEquals("80.0", i.getStringExtra("moneyAccount"));
        assertEquals("C1001-P1", i.getStringExtra("ProjectKey"));
    }
}
