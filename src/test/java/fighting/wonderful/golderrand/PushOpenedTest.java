/*
 * Robolectric tests check what happens when a notification-opened broadcast arrives. They cover
 * the case where app screens are alive, the case where all screens are finished, and a payload
 * whose extra is not valid JSON. Each test sends the broadcast, then drains and inspects the
 * started intents through LoginAndMapTest's helpers. Some tests then launch the screens those
 * intents name. The routing depends on ActivityControl's static list of open activities, so it is
 * cleared before each test.
 */
package fighting.wonderful.golderrand;

import static fighting.wonderful.golderrand.LoginAndMapTest.launcher;
import static fighting.wonderful.golderrand.LoginAndMapTest.screen;
import static fighting.wonderful.golderrand.LoginAndMapTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;
import fighting.wonderful.golderrand.activity.ActivityControl;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;
import fighting.wonderful.golderrand.activity.OrderDetailsActivity;
import fighting.wonderful.golderrand.entity.Order;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushOpenedTest extends AppTestBase {
    @Before
    public void forgetOldScreens() {
        ((List<?>) LoginAndMapTest.field(ActivityControl.class, null, "activities")).clear();
    }

    /** What JPush sends when the user taps a notification. */
    private static void tapNotification(String extra) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("fighting.wonderful.golderrand")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "金牌跑腿").putExtra(JPushInterface.EXTRA_ALERT, "订单已接单");
        // A null extra leaves EXTRA_EXTRA out entirely, which is a different case from a malformed
        // one.
        if (extra != null) opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        waitFor(() -> true);
    }

    private static String orderId(Intent intent) {
        // Returns null when the intent carries no order extra.
        Order order = (Order) intent.getSerializableExtra("order");
        return order == null ? null : order.getId();
    }

    @Test
    public void whileTheAppRunsTheMapAndTheOrdersDetailsOpen() {
        logIn();
        launch(MainMapActivity.class, started());
        while (started() != null) ;
        tapNotification("{\"id\":\"2\"}");
        // With the app open, the order details intent is started before the map intent, and
        // nothing else follows.
        Intent details = started(), map = started();
        assertEquals(".activity.OrderDetailsActivity", screen(details));
        assertEquals(".activity.MainMapActivity", screen(map));
        assertNull(started());
        Activity shown = launch(OrderDetailsActivity.class, details);
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("送一份合同到武林广场"));
        assertTrue(texts(shown.getWindow().getDecorView()).contains("已接单"));
    }

    @Test
    public void whenClosedTheLauncherStartsWithTheOrder() {
        logIn();
        // Finishing every screen makes the notification take the "app closed" route.
        ActivityControl.finishAll();
        while (started() != null) ;
        tapNotification("{\"id\":\"5\"}");
        Intent start = started();
        assertEquals(launcher().getComponent(), start.getComponent());
        assertEquals("5", orderId(start));
        assertNull(started());
        Activity login = launch(LoginActivity.class, start);
        // Because the user is logged in, the launcher finishes at once and passes the order on to
        // the map, which then opens that order's details.
        assertTrue(login.isFinishing());
        Intent map = started();
        assertEquals("5", orderId(map));
        Intent details = nextStarted(launch(MainMapActivity.class, map));
        assertEquals(".activity.OrderDetailsActivity", screen(details));
        assertEquals("5", orderId(details));
    }

    @Test
    public void aBrokenExtraStillOpensTheApp() {
        tapNotification("{not json");
        Intent start = started();
        assertEquals(launcher().getComponent(), start.getComponent());
        // Extra that is not JSON still opens the launcher, just without an order.
        assertNull(orderId(start));
        Activity login = launch(LoginActivity.class, start);
        // No login happened in this test, so the launcher stays open.
        assertFalse(login.isFinishing());
        tapNotification(null);
        // The launched login screen is now alive, so a notification with no extra opens the map,
        // with no order and no details screen.
        Intent map = started();
        assertEquals(".activity.MainMapActivity", screen(map));
        assertNull(orderId(map));
        assertNull(started());
    }
}
