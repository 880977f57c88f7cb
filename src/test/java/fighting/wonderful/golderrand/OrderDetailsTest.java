/*
 * Checks the order details screen, opened either from a list row or by open, which turns a server
 * order map into an Order and passes it as the order extra. It covers the runner's details and
 * call button, the fold-out order number and time, and paying the goods price through the pay-way
 * popup that payWay returns. It also covers the status text, phone label, discount and optional
 * rows of each seeded order, plus the delivery countdown with its refund link. Server maps are
 * changed before login where a test needs other prices or times, and asserts read them back after
 * each action.
 */
package fighting.wonderful.golderrand;

import static fighting.wonderful.golderrand.MyOrdersTest.confirm;
import static fighting.wonderful.golderrand.MyOrdersTest.list;
import static fighting.wonderful.golderrand.MyOrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import fighting.wonderful.golderrand.activity.ContactUsActivity;
import fighting.wonderful.golderrand.activity.MyOrderActivity;
import fighting.wonderful.golderrand.activity.OrderDetailsActivity;
import fighting.wonderful.golderrand.entity.Order;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailsTest extends AppTestBase {
    @Test
    public void runningBuyOrderShowsItsRunnerAndPaysTheGoodsPrice() {
        logIn();
        MyOrderActivity my = launch(MyOrderActivity.class, null);
        View apples = row(my, 1, "买两斤苹果");
        ListView lv = list(my, 1);
        lv.performItemClick(apples, lv.indexOfChild(apples) + lv.getFirstVisiblePosition(), 0);
        Activity d = launch(OrderDetailsActivity.class, nextStarted(my));
        // The runner's name arrives after the screen opens, so waiting for it comes before any
        // other check.
        waitFor(() -> "李师傅".equals(text(d, R.id.tvOtherName)));
        assertEquals("已接单", text(d, R.id.tvOrderStatus));
        assertEquals("买东西(水果)", text(d, R.id.tvOrderType));
        // The goods price (25.0) and the order's actual cost (8.0) are separate amounts; this
        // order has no discount.
        assertEquals("56单 4.0分 25.0元 8.0元 无优惠 武林银泰杭州市拱墅区延安路530号一楼", text(d, R.id.tvOrderNumber) + " " + text(d, R.id.tvStar)
                + " " + text(d, R.id.tvGoodPrice) + " " + text(d, R.id.tvActualCost) + " " + text(d, R.id.tvCoupan) + " " + text(d, R.id.tvStartAddress));
        assertFalse(d.findViewById(R.id.rlPhone2).isShown());
        assertFalse(d.findViewById(R.id.rlCutTime).isShown());

        d.findViewById(R.id.ivCallOther).performClick();
        Intent dial = nextStarted(d);
        // Calling the runner opens the dialer with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:13700000002", dial.getAction() + " " + dial.getData());
        assertFalse(d.findViewById(R.id.rlOrderNumber).isShown());
        // rlDownOrUp toggles the order number and order time rows together; a second click hides
        // both again.
        d.findViewById(R.id.rlDownOrUp).performClick();
        assertTrue(d.findViewById(R.id.rlOrderNumber).isShown() && d.findViewById(R.id.rlOrderTime).isShown());
        assertEquals("20240501000009", text(d, R.id.tvOrderId));
        d.findViewById(R.id.rlDownOrUp).performClick();
        assertFalse(d.findViewById(R.id.rlOrderNumber).isShown() || d.findViewById(R.id.rlOrderTime).isShown());

        d.findViewById(R.id.btOperate).performClick();
        // Alipay fails with a toast. WeChat followed by the account choice shows that picking
        // WeChat pays nothing: pay_status is still 1 before the balance dialog.
        payWay().findViewById(R.id.rbZhiFuBao).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.btOperate).performClick();
        payWay().findViewById(R.id.rbWeiXin).performClick();
        payWay().findViewById(R.id.rbAccount).performClick();
        assertEquals("1", server.orders.get("9").get("pay_status"));
        confirm("您将要使用余额支付，是否继续？");
        // Confirming takes the 25.00 goods price from the 100.00 balance, leaving 75.00. It also
        // sets pay_status 2 and disables the button.
        waitFor(() -> "确认支付完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.orders.get("9").get("pay_status"));
        assertEquals("75.00", server.customers.get("1").get("money"));
        assertEquals("商品价格已支付", text(d, R.id.btOperate));
        assertFalse(d.findViewById(R.id.btOperate).isEnabled());
    }

    @Test
    public void everyStateShowsItsTextPartsAndDiscount() {
        // Prices change before login so the details read them. On order 1, 1.00 shows as a
        // first-order price. On order 3, 20.00 to 15.00 shows a 5.0 reduction. On order 4, 60.00
        // to 1.00 shows a 59.0 reduction, not a first-order price.
        server.orders.get("1").put("actual_price", "1.00");
        server.orders.get("3").put("original_price", "20.00");
        server.orders.get("3").put("actual_price", "15.00");
        server.orders.get("4").put("original_price", "60.00");
        server.orders.get("4").put("actual_price", "1.00");
        logIn();
        List<String> shown = new ArrayList<>();
        for (int id = 1; id <= 8; id++) {
            Activity d = open(id);
            // Each screen is read only once its status text is filled in, since that arrives after
            // launch.
            waitFor(() -> !text(d, R.id.tvOrderStatus).isEmpty());
            shown.add(String.join(" ", text(d, R.id.tvOrderStatus), text(d, R.id.textView), text(d, R.id.tvCoupan),
                    "" + d.findViewById(R.id.rl2).isShown(), "" + d.findViewById(R.id.rlPhone2).isShown()));
        }
        assertEquals(List.of("待接单 联系电话 首单1元 false false", "已接单 发货电话 无优惠 true true", "已取消 取货电话 减免5.0元 false true",
                "已完成 联系电话 减免59.0元 true false", "待付款 联系电话 无优惠 false false", "待确认 取货电话 无优惠 true true",
                "已申请超时退款 联系电话 无优惠 false false", "已退款 发货电话 无优惠 false true"), shown);
    }

    @Test
    public void deliverCountdownAndBothTimeoutRefundOutcomes() {
        // With exceed at 120 on the fare, set before login, order 2's countdown starts between
        // 1:20:00 and 1:29:59.
        server.fare.put("exceed", "120");
        logIn();
        Activity running = open(2);
        waitFor(() -> text(running, R.id.tvCountTime).matches("01:2\\d:\\d\\d"));
        // After 60 minutes of advanced time, 20 to 29 minutes remain and no refund link shows.
        // Thirty more minutes run the countdown out, swapping it for the refund link.
        advance(60 * 60 * 1000);
        assertTrue(text(running, R.id.tvCountTime).matches("2\\d:\\d\\d"));
        assertFalse(running.findViewById(R.id.tvReturnMoney).isShown());
        advance(30 * 60 * 1000);
        assertTrue(running.findViewById(R.id.tvReturnMoney).isShown());
        assertFalse(running.findViewById(R.id.tvCountTime).isShown());
        running.findViewById(R.id.tvReturnMoney).performClick();
        // The server still refuses the refund as not yet timed out, so order 2 keeps status 2.
        waitFor(() -> "订单尚未超时，不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.orders.get("2").get("status"));

        Activity late = open(10);
        // Order 10 is already past its time, so the link shows at once, and applying moves it to
        // status 7.
        waitFor(() -> late.findViewById(R.id.tvReturnMoney).isShown());
        late.findViewById(R.id.tvReturnMoney).performClick();
        waitFor(() -> "已申请超时退款，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", server.orders.get("10").get("status"));

        Activity done = open(6);
        waitFor(() -> done.findViewById(R.id.tvReturnMoney).isShown());
        done.findViewById(R.id.tvReturnMoney).performClick();
        // For order 6 the runner has finished. The link asks the user to contact support, opens
        // the contact screen and leaves status 6.
        confirm("跑腿小哥已完成订单，请联系客服申请退款！");
        assertEquals(ContactUsActivity.class.getName(), nextStarted(done).getComponent().getClassName());
        assertEquals("6", server.orders.get("6").get("status"));
    }

    /** Order details for a server order, as a list row hands it over. */
    static Activity open(int id) {
        Gson gson = new Gson();
        // The JSON round trip maps the server's string fields onto Order's fields by name.
        Order order = gson.fromJson(gson.toJson(server.orders.get("" + id)), Order.class);
        return launch(OrderDetailsActivity.class, new Intent().putExtra("order", order));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View payWay() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The pay ways live in a PopupWindow, so they are reached through the application's latest
        // popup, which must be showing.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow().getContentView();
    }
}
