/*
 * Robolectric tests of the coupon screen, run against the test server's coupon map. The first test
 * opens the screen from the drawer and reads each of the four rows back as its state and text. The
 * second seeds twelve more coupons and checks three things: the first page shows ten, swiping up
 * loads the rest until a no-more toast, and pulling down reloads the first page with fresh server
 * data. The helpers `drag` and `swipeUntil` build finger gestures from raw touch events. The
 * helpers `state` and `row` turn a shown row into a comparable string.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.CoupanActivity;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CouponsTest extends DrawerTestBase {

    /** A finger drag over the view from one height to another, slow enough to end without a fling. */
    private static void drag(View v, float fromY, float toY) {
        // All events share t0 as their down time. Only t moves forward, so the system sees one
        // continuous gesture.
        long t0 = SystemClock.uptimeMillis(), t = t0;
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // There are twenty moves, 50 ms apart, spread evenly between the two heights. For example,
        // from 790 to 10 the tenth move lands at 790 + (10 - 790) * 10 / 20 = 400.
        for (int i = 1; i <= 20; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
        // A last move at the same height, 300 ms after the previous one, brings the finger's speed
        // to about zero. Lifting then starts no fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 300, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets 300 ms pass after the lift, so work the gesture posted can run before the caller
        // checks anything.
        advance(300);
    }

    /** Keeps swiping up (or down) as a user does until done holds. */
    private static void swipeUntil(View v, boolean up, BooleanSupplier done) {
        // Gives up after eight swipes, and checks `done` before each one, so an already finished
        // condition costs no gesture.
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            // Starts and ends 10 px inside the view's edges, so every touch falls on the view
            // itself.
            drag(v, up ? v.getHeight() - 10 : 10, up ? 10 : v.getHeight() - 10);
            // After each swipe, polls `done` in 10 ms steps for up to 300 ms of wall-clock time
            // before swiping again.
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end && !done.getAsBoolean(); ) advance(10);
        }
        // The loop can end with `done` still false after eight swipes, so `waitFor` makes the
        // final check.
        waitFor(done);
    }

    /**
     * A row counts as active only when the status text shows, the used/expired mark is hidden, and
     * the amount is drawn in #FA9D24. Without the status text, the mark's source drawable tells
     * used from expired. Every other mix gives "?", so an assertion fails with a readable
     * mismatch.
     */
    private static String state(View row) {
        TextView status = row.findViewById(R.id.tvStatus);
        ImageView mark = row.findViewById(R.id.ivUsedOrTimeout);
        if (status.getVisibility() == View.VISIBLE && mark.getVisibility() != View.VISIBLE)
            return ((TextView) row.findViewById(R.id.tvCoupanMoney)).getCurrentTextColor() == Color.parseColor("#FA9D24") ? "active" : "?";
        if (status.getVisibility() == View.VISIBLE) return "?";
        int res = shadowOf(mark.getDrawable()).getCreatedFromResId();
        return res == R.drawable.icon_coupan_used ? "used" : res == R.drawable.icon_coupan_timeout ? "expired" : "?";
    }

    private static String row(ListView list, int i) {
        // `getChildAt` indexes only the rows on screen, so the adapter position is shifted by the
        // first visible one. The row must be on screen, or this returns null.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return state(row) + " " + String.join(" ", texts(row));
    }

    private static String date(String coupon) {
        // `exceed_date` holds seconds since the epoch. It is multiplied by 1000 for `Date` and
        // formatted in the default time zone. An empty value would make `parseLong` throw, so this
        // is only used on dated coupons.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(server.coupons.get(coupon).get("exceed_date")) * 1000));
    }

    @Test
    public void couponsShowUsedExpiredAndActive() {
        // An empty expiry makes coupon 3 the one shown as "长期有效" (no end date) instead of a dated
        // row.
        server.coupons.get("3").put("exceed_date", "");
        Activity coupons = openFromDrawer(R.id.rlMyCoupan);
        ListView list = coupons.findViewById(R.id.lvCoupan);
        // The rows are read only once all four are laid out, since `row` needs each one on screen.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("used ¥5 满20元可使用 有效期至： " + date("1"), row(list, 0));
        assertEquals("expired ¥10 满30元可使用 有效期至： " + date("2"), row(list, 1));
        assertEquals("active ¥3 满10元可使用 长期有效 可使用", row(list, 2));
        assertEquals("active ¥8 满40元可使用 有效期至： " + date("4") + " 可使用", row(list, 3));
    }

    @Test
    public void pagingRefreshAndStateByUseThenExpiry() throws Exception {
        // In seconds, the same unit as `exceed_date`.
        long now = System.currentTimeMillis() / 1000;
        // Clones coupon 4 under ids 5 to 16, with the amount equal to the id. Together with the
        // four seeded coupons, that makes sixteen.
        for (int i = 5; i <= 16; i++) {
            // A fresh map for each copy, so later edits to one clone leave coupon 4 and the other
            // clones unchanged.
            Map<String, String> c = new LinkedHashMap<>(server.coupons.get("4"));
            c.put("id", "" + i);
            c.put("money", "" + i);
            server.coupons.put("" + i, c);
        }
        server.coupons.get("16").put("exceed_date", "" + (now - 60));
        server.coupons.get("15").put("exceed_date", "" + (now + 60));
        // Coupon 14 gets both a use flag of "0" and a past date. Coupon 15 has a future date and
        // coupon 16 a past one. These three cover the states checked on the last three rows.
        server.coupons.get("14").put("been_use", "0");
        server.coupons.get("14").put("exceed_date", "" + (now - 60));
        logIn();
        Activity coupons = launch(CoupanActivity.class, null);
        ListView list = coupons.findViewById(R.id.lvCoupan);
        SwipeRefreshLayout swipe = coupons.findViewById(R.id.swipeRefreshlayout);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        swipeUntil(list, true, () -> list.getCount() == 16);
        // Clears earlier toasts, so only a toast raised by the next swipes can satisfy the wait.
        ShadowToast.reset();
        // Swiping past the last page must raise the no-more toast and leave row 15 on screen,
        // which `row` needs.
        swipeUntil(list, true, () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()) && list.getLastVisiblePosition() == 15);
        // The extra swipes must not add rows.
        assertEquals(16, list.getCount());
        assertEquals("used", row(list, 13).split(" ")[0]);
        assertEquals("active", row(list, 14).split(" ")[0]);
        assertEquals("expired", row(list, 15).split(" ")[0]);

        // Changes coupon 1 on the server, so the refreshed first row proves a reload happened.
        server.coupons.get("1").put("money", "50");
        // `SwipeRefreshLayout` only starts a pull when its child cannot scroll further up. So the
        // list is brought fully to the top first, with the first row's top at 0.
        swipeUntil(list, false, () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        drag(swipe, 10, swipe.getHeight() - 10);
        assertTrue(swipe.isRefreshing());
        // Robolectric runs view animations without drawing frames, so the spinner view's end-of-animation
        // call, which starts the refresh, is made here as the next drawn frame would make it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The layout holds the list and the spinner view; whichever child is not the list is the
        // spinner.
        end.invoke(swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0));
        // The refresh resets paging to the first page of ten.
        waitFor(() -> list.getCount() == 10 && !swipe.isRefreshing());
        assertTrue(row(list, 0).startsWith("used ¥50"));
        // Paging still works after a refresh.
        swipeUntil(list, true, () -> list.getCount() == 16);
    }
}
