/*
 * Checks the pinned-header list screen: the row count and the text at a few positions, then that
 * scrolling into section 0 keeps its header pinned.
 */
package wc.china.com.competitivecircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The prototype pinned list: two list headers, then four sections of six rows; the top section's header stays pinned. */
public class MyOrderActivityTest extends AppTestBase {

    /**
     * Builds a fresh row view from the list's adapter, with no view to reuse, and reads its text;
     * every checked row is a TextView.
     */
    private static String text(ListView l, int position) {
        return ((TextView) l.getAdapter().getView(position, null, l)).getText().toString();
    }

    @Test
    public void showsItsSectionsWithThePinnedHeader() {
        MyOrderActivity a = launch(MyOrderActivity.class);
        ListView l = (ListView) a.findViewById(R.id.pinnedListView);
        // Two list headers plus four sections of seven rows each (one header and six items) give
        // 30, so section 1's header sits at 2 + 7 = 9 and the last item at 29.
        assertEquals(2 + 4 * 7, l.getCount());
        assertEquals("Header for section 0", text(l, 2));
        assertEquals("Section 0 Item 0", text(l, 3));
        assertEquals("Header for section 1", text(l, 9));
        assertEquals("Section 3 Item 5", text(l, 29));

        l.setSelection(8); // the last row of section 0 at the top
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the list once onto an off-screen bitmap of its own size, so the drawing code runs
        // before the test reads the list's mPinnedHeader field.
        l.draw(new Canvas(Bitmap.createBitmap(l.getWidth(), l.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("Header for section 0", ((TextView) ReflectionHelpers.getField(l, "mPinnedHeader")).getText().toString());
    }
}
