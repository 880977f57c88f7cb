/*
 * Exercises the order list screen against the test server's orders and customers. The screen has
 * seven status tabs, and each tab holds a fragment tagged "order" plus its index, with its own
 * ListView. Tests reach rows through row, which opens a tab and waits for a laid-out row
 * containing some text. They load further pages through scrollToEnd and answer confirmation
 * dialogs through confirm. Server maps are edited before login or mid-test to make pages fail,
 * grow past one page or change state, and the asserts read those maps back.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.ConfirmPaymentActivity;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;
import fighting.wonderful.golderrand.activity.MyOrderActivity;
import fighting.wonderful.golderrand.activity.OrderDetailsActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MyOrdersTest extends AppTestBase {
    @Test
    public void myOrdersFromTheDrawerPayCancelAndOpenDetails() {
        Activity login = launch(LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        Intent[] next = new Intent[1];
        // The map's intent is polled for because login starts it only after its reply. The intent
        // is then reused to launch the map as login would.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        Activity map = launch(MainMapActivity.class, next[0]);
        map.findViewById(R.id.rlMyOrder).performClick();
        // The drawer's orders entry must start the order list, whose tab labels give the seven
        // states in tab order.
        MyOrderActivity my = launch(MyOrderActivity.class, nextStarted(map));
        assertEquals(List.of("待付款", "进行中", "待确认", "已完成", "已取消", "退款审核", "已退款"), texts(my.findViewById(R.id.rgTab)));

        View pending = row(my, 0, "买一盒感冒药");
        assertTrue(texts(pending).containsAll(List.of("待付款", "取消订单", "去支付")));
        pending.findViewById(R.id.btToPay).performClick();
        Intent pay = nextStarted(my);
        assertEquals(ConfirmPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the order's actual price as a double extra, 8.0 here.
        assertEquals(8.0, pay.getDoubleExtra("actual_pay", 0), 0);
        Activity payment = launch(ConfirmPaymentActivity.class, pay);
        payment.findViewById(R.id.btPay).performClick();
        confirm("即将要使用余额支付，是否继续？");
        waitFor(payment::isFinishing);
        // Balance pay moves order 5 to status 1 and takes 8.00 from the seeded 100.00, leaving
        // 92.00.
        assertEquals("1|92.00", server.orders.get("5").get("status") + "|" + server.customers.get("1").get("money"));

        View apples = row(my, 1, "买两斤苹果");
        apples.findViewById(R.id.btCancle).performClick();
        confirm("是否取消该订单？");
        waitFor(() -> "取消订单成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling order 9 sets status 3 and gives back its 8.00, so the balance goes from 92.00
        // back to 100.00. The row must then drop out of the running tab.
        assertEquals("3", server.orders.get("9").get("status"));
        assertEquals("100.00", server.customers.get("1").get("money"));
        waitFor(() -> !texts(list(my, 1)).contains("买两斤苹果"));

        ListView going = list(my, 1);
        View invoice = row(my, 1, "送一份发票");
        // performItemClick needs the adapter position, which is the child's index plus the first
        // visible position. The details intent carries the Order itself, checked by id.
        going.performItemClick(invoice, going.indexOfChild(invoice) + going.getFirstVisiblePosition(), 0);
        Intent details = nextStarted(my);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10", ((Order) details.getSerializableExtra("order")).getId());
    }

    /**
     * The 1000dp-tall screen lets every row of a tab be laid out as a child, since the loop reads
     * only getChildAt rows.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rowButtonsFollowTheStateAndCancelKeepsItsThreeMinutes() {
        logIn();
        MyOrderActivity my = launch(MyOrderActivity.class, null);
        List<String> shown = new ArrayList<>();
        for (int tab = 0; tab < 7; tab++) {
            // Waiting for any row with the start-point label makes sure the tab's first page has
            // arrived before its children are read.
            row(my, tab, "起点：");
            ListView lv = list(my, tab);
            for (int i = 0; i < lv.getChildCount(); i++) {
                View r = lv.getChildAt(i);
                String s = ((TextView) r.findViewById(R.id.tvStatus)).getText().toString();
                // Each entry is the row's status plus the label of each visible button, in cancel,
                // pay, confirm order; hidden buttons add nothing.
                for (int id : new int[] {R.id.btCancle, R.id.btToPay, R.id.btConfirm})
                    if (r.findViewById(id).isShown()) s += " " + ((TextView) r.findViewById(id)).getText();
                shown.add(s);
            }
        }
        // Tab 0 has one pending row with cancel and pay, and tab 1 has four running rows with
        // cancel only. Tab 2 has one row with confirm, and the last four tabs have one row each
        // with no buttons.
        assertEquals(List.of("待付款 取消订单 去支付", "进行中 取消订单", "进行中 取消订单", "进行中 取消订单", "进行中 取消订单",
                "待确认 确认完成", "已完成", "已取消", "已申请超时退款", "已退款"), shown);

        // Order 10 was taken more than three minutes ago, so its cancel is refused in a dialog and
        // it stays at status 2. Order 1 can still be cancelled: it becomes 3 and its money goes
        // back, raising the balance to 108.00.
        row(my, 1, "送一份发票").findViewById(R.id.btCancle).performClick();
        confirm("订单接单时间超过3分钟，已无法取消该订单，如有疑问请联系客服！");
        row(my, 1, "帮我买一杯热咖啡").findViewById(R.id.btCancle).performClick();
        confirm("是否取消该订单？");
        waitFor(() -> "取消订单成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3|2", server.orders.get("1").get("status") + "|" + server.orders.get("10").get("status"));
        assertEquals("108.00", server.customers.get("1").get("money"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndRefreshReloads() {
        // Eleven copies of the cancelled order 3, ids 100 to 110, give the cancelled tab 12
        // orders: a first page of 10 and a second page of 2.
        for (int k = 0; k < 11; k++) {
            Map<String, String> o = new LinkedHashMap<>(server.orders.get("3"));
            o.put("id", "" + (100 + k));
            o.put("content", "取消的订单" + k);
            server.orders.put(o.get("id"), o);
        }
        // The raw Map cast lets a non-String value into order 3's string map. Its toString throws
        // while down[0] is true, so a reply that must include order 3 fails; the first page of 10
        // loads, so it does not contain it.
        boolean[] down = {true};
        ((Map<String, Object>) (Map) server.orders.get("3")).put("x", new Object() {
            @Override
            public String toString() {
                if (down[0]) throw new IllegalStateException("network down");
                return "";
            }
        });
        logIn();
        MyOrderActivity my = launch(MyOrderActivity.class, null);
        row(my, 4, "取消的订单10");
        ListView lv = list(my, 4);
        assertEquals(10, lv.getAdapter().getCount());
        // Page two fails with the network toast. After down[0] is cleared, scrolling again must
        // ask for the same page anew, giving 12 rows, and a third scroll reports there are no
        // more.
        scrollToEnd(my, 4);
        waitFor(() -> "获取订单信息失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        scrollToEnd(my, 4);
        // Footer views are subtracted because ListView counts them too.
        waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == 12);
        scrollToEnd(my, 4);
        waitFor(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, lv.getCount() - lv.getFooterViewsCount());

        // Turning every cancelled order into status 4 leaves the tab empty on reload. The refresh
        // listener is read from SwipeRefreshLayout's private mListener field and called directly,
        // as a pull would.
        for (Map<String, String> o : server.orders.values()) if ("3".equals(o.get("status"))) o.put("status", "4");
        SwipeRefreshLayout srl = (SwipeRefreshLayout) fragment(my, 4).getView().findViewById(R.id.swipeRefreshlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        waitFor(() -> !srl.isRefreshing());
        // An empty reload shows the empty view and hides the list as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, fragment(my, 4).getView().findViewById(R.id.rlEmpty).getVisibility());
        assertEquals(View.INVISIBLE, lv.getVisibility());
    }

    /** My orders, each tab shown once, with 11 more orders in each, so that each tab has a second page. */
    static MyOrderActivity elevenPerTab() {
        // Statuses are listed in tab order, so tab n gets the copies with the nth status. Ids join
        // the status, "00" and k, e.g. 5000 to 50010 for status 5, and the copies keep order 3's
        // other fields.
        for (String st : new String[] {"5", "1", "6", "4", "3", "7", "8"})
            for (int k = 0; k <= 10; k++) {
                Map<String, String> o = new LinkedHashMap<>(server.orders.get("3"));
                o.put("id", st + "00" + k);
                o.put("status", st);
                o.put("content", "第" + k + "单");
                server.orders.put(st + "00" + k, o);
            }
        logIn();
        MyOrderActivity my = launch(MyOrderActivity.class, null);
        // Opening each tab and waiting for the row of copy 10 loads every first page. Draining
        // started intents afterwards leaves nextStarted null for the tests that follow.
        for (int tab = 0; tab < 7; tab++) row(my, tab, "第10单");
        while (nextStarted(my) != null) ;
        return my;
    }

    @Test
    public void theLoadingFooterOpensNothingAndGoesWhenThePageFails() {
        MyOrderActivity my = elevenPerTab();
        for (int tab = 0; tab < 7; tab++) {
            row(my, tab, "第10单");
            ListView lv = list(my, tab);
            // With the orders endpoint answering 503, scrolling to the end asks for page two and
            // shows the loading footer while that request fails.
            server.outages.put("orders/orders_cus", 503);
            scrollToEnd(my, tab);
            // Counting toasts first lets the wait see a new failure toast, even though every tab
            // shows the same text.
            int toasts = ShadowToast.shownToastCount();
            // The last position is the footer, and clicking it must not open details. Once the
            // failure toast appears, the footer is gone; outages are cleared before the next tab.
            lv.performItemClick(null, lv.getCount() - 1, 0); // the loading footer, while its page loads
            assertNull(nextStarted(my));
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("获取订单信息失败，请检查网络！", ShadowToast.getTextOfLatestToast());
            assertEquals(0, lv.getFooterViewsCount());
            server.outages.clear();
        }
    }

    @Test
    public void aPageZeroThatIsNotJsonLeavesAnEmptyList() {
        MyOrderActivity my = elevenPerTab();
        // The 200 outage answers page zero with success but, as the test is named, a body that is
        // not JSON. Refreshing each tab must then leave an empty list with the empty view shown.
        server.outages.put("orders/orders_cus", 200);
        for (int tab = 0; tab < 7; tab++) {
            row(my, tab, "第10单");
            View v = fragment(my, tab).getView();
            SwipeRefreshLayout srl = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshlayout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
            waitFor(() -> !srl.isRefreshing());
            assertEquals(View.VISIBLE, v.findViewById(R.id.rlEmpty).getVisibility());
            assertEquals(0, list(my, tab).getCount());
        }
    }

    @Test
    public void leavingWhileTheTabsLoadDropsTheirRepliesAndViews() {
        logIn();
        MyApplication app = MyApplication.getApp();
        AtomicInteger done = new AtomicInteger();
        // Counting finished orders_cus requests shows when all seven tab loads, one per tab, have
        // had their replies.
        app.getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("orders_cus")) done.incrementAndGet();
        });
        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(MyOrderActivity.class).setup().destroy();
        }
        waitFor(() -> done.get() == 7);
        // After those late replies, all seven tab views the application keeps must be null, so a
        // reply for a destroyed screen does not set them again.
        assertTrue(Stream.of(app.getWaitPayOrderView(), app.getOnGoingOrderView(), app.getWaitConfirmView(), app.getCompleteOrderView(),
                app.getCancleOrderView(), app.getWaitCheckView(), app.getReturnMoneyView()).allMatch(Objects::isNull));
    }

    static Fragment fragment(Activity a, int tab) {
        // findFragmentByTag gives null when no fragment has the tag, and list then fails on that
        // null.
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("order" + tab);
    }

    static ListView list(Activity a, int tab) {
        return (ListView) fragment(a, tab).getView().findViewById(R.id.lvOrder);
    }

    /** Opens the tab and waits for the row showing the text. */
    static View row(Activity a, int tab, String text) {
        ((RadioGroup) a.findViewById(R.id.rgTab)).getChildAt(tab).performClick();
        ListView lv = list(a, tab);
        View[] found = new View[1];
        // Only laid-out children are searched, so the row must be on screen; if several rows
        // match, the last one wins.
        waitFor(() -> {
            for (int i = 0; i < lv.getChildCount(); i++)
                if (texts(lv.getChildAt(i)).contains(text)) found[0] = lv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    static void scrollToEnd(Activity a, int tab) {
        ListView lv = list(a, tab);
        // setSelection moves to the last item, and the wait lets layout catch up. The idle scroll
        // state is then handed to the fragment directly, which is the call that makes it ask for
        // the next page here.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        ((AbsListView.OnScrollListener) fragment(a, tab)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Checks the latest dialog's message and presses its positive button. */
    static void confirm(String message) {
        // The wait covers dialogs shown after a server reply. After the positive press, waiting
        // for the dialog to close lets the next step see its action.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing());
    }
}
