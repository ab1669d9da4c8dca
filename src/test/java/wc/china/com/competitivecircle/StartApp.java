/*
 * Runs the app's start-up path as a test and prints what each screen shows. FlashActivity runs
 * first, with the clock pushed forward until it asks for MyTabActivity. The tab screen is then
 * launched with that intent, followed by the activity behind its current tab. Each screen's shown
 * texts are printed in view-tree order.
 */
package wc.china.com.competitivecircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * The launcher's part, Robolectric being the host: FlashActivity until it opens MyTabActivity, then the current
 * tab's activity; prints each screen and its texts. Run alone: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {
    /**
     * A field rather than a local, because the polling lambda below assigns it.
     */
    private Intent next;

    @Test
    public void start() throws Exception {
        final Activity flash = launch(FlashActivity.class);
        show(flash);
        waitUntil(() -> {
            // Each poll moves the looper's clock 500 ms, so FlashActivity's delayed start can come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next = shadowOf(flash).getNextStartedActivity()) != null;
        });
        MyTabActivity tabs = launch(MyTabActivity.class, next);
        show(tabs);
        // The current tab's content intent names the activity to launch next, and is passed to it
        // as its own intent.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Activity current = launch(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
        settle();
        show(current);
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    private static void print(View v) {
        // Prints only TextViews that are shown and not empty, so hidden rows and blank labels are
        // skipped.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        // Visits children depth-first, in index order, so text prints in view-tree order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
