/*
 * Tests the confirm payment screen, launched either from a placed order or by payScreen with price
 * and actual_pay extras. payOrderFive makes order 5 the application's current order, and the
 * asserts show balance payments on screens from payScreen are sent for it. confirmDialog checks
 * the balance prompt before a test presses one of its buttons. The server's order and customer
 * maps are read back to see whether money moved.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.*;
import static fighting.wonderful.golderrand.PlaceOrderTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import fighting.wonderful.golderrand.activity.ConfirmPaymentActivity;
import fighting.wonderful.golderrand.activity.PaySuccessActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

    static Activity payScreen(double price, double actual) {
        return launch(ConfirmPaymentActivity.class, new Intent().putExtra("price", price).putExtra("actual_pay", actual));
    }

    static AlertDialog confirmDialog() {
        // There is no wait: the prompt must already be showing right after the pay click.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("即将要使用余额支付，是否继续？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    /** Pays the seeded unpaid order 5 (8.00) on this screen. */
    static void payOrderFive() {
        logIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        MyApplication.getApp().setCurrentOrder(new Gson().fromJson(new Gson().toJson(server.orders.get("5")), Order.class));
    }

    /** Paying the order placed from the buy screen: balance pay, confirm, the server takes the money, success screen. */
    @Test
    public void placedOrderIsPaidByBalance() {
        Activity buy = placeBuyOrder();
        Map<String, String> order = newestOrder();
        Activity pay = launch(ConfirmPaymentActivity.class, nextStarted(buy));
        // The placed order costs 8.0 with no discount, so order pay and actual pay read the same.
        assertEquals("8.0元|8.0元|无优惠", text(pay, R.id.tvOrderPay) + "|" + text(pay, R.id.tvActualPay) + "|" + text(pay, R.id.tvDiscountInfo));
        pay.findViewById(R.id.btPay).performClick();
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the success screen first means the server checks after it see the finished
        // payment: status 1, pay_status 1 and 100.00 − 8.00 = 92.00.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("1|1|92.00", order.get("status") + "|" + order.get("pay_status") + "|" + server.customerByPhone(PHONE).get("money"));
        assertTrue(pay.isFinishing());
        Activity done = launch(PaySuccessActivity.class, nextStarted(pay));
        assertTrue(texts(done.getWindow().getDecorView()).contains("支付成功"));
        done.findViewById(R.id.btBackHome).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void discountLineFollowsThePrices() {
        // Each pair is {price, actual}. 8→1 and 50→1 read as a first-order price of 1, while 60→1
        // reads as a 59.0 coupon reduction. 12→9 gives a 3.0 reduction, and equal prices give no
        // discount.
        double[][] prices = {{8, 1}, {50, 1}, {60, 1}, {12, 9}, {8, 8}};
        String[] want = {"优惠：首单1元", "优惠：首单1元", "优惠：优惠券减免59.0元", "优惠：优惠券减免3.0元", "无优惠"};
        for (int i = 0; i < prices.length; i++)
            assertEquals(want[i], text(payScreen(prices[i][0], prices[i][1]), R.id.tvDiscountInfo));
    }

    @Test
    public void tooLittleBalanceIsRefused() {
        payOrderFive();
        // 150 is over the balance, so the screen refuses it by itself: a toast and no confirmation
        // dialog.
        Activity pay = payScreen(150, 150);
        pay.findViewById(R.id.btPay).performClick();
        assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        pay = payScreen(8, 8);
        pay.findViewById(R.id.btPay).performClick();
        // The negative button cancels without paying. The balance is then cut to 5.00 on the
        // server only, so the screen's own check passes for 8 but the server refuses.
        confirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        server.customerByPhone(PHONE).put("money", "5.00");
        pay.findViewById(R.id.btPay).performClick();
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "付款失败,余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves order 5 unpaid (status 5, pay_status 0) and the balance at 5.00. The
        // pay button stays enabled and no success screen starts.
        assertEquals("5|0|5.00", server.orders.get("5").get("status") + "|" + server.orders.get("5").get("pay_status") + "|"
                + server.customerByPhone(PHONE).get("money"));
        assertTrue(pay.findViewById(R.id.btPay).isEnabled());
        assertNull(shadowOf(pay).peekNextStartedActivity());
    }

    @Test
    public void alipayAndWeChatEndUnpaid() {
        payOrderFive();
        Activity pay = payScreen(8, 8);
        pay.findViewById(R.id.rbZhiFuBao).performClick();
        pay.findViewById(R.id.btPay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        AtomicInteger finished = new AtomicInteger();
        // Counting finished requests from here waits for the one request the WeChat attempt makes
        // before reading the server. The order stays unpaid and the balance stays at 100.00.
        MyApplication.getApp().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        pay.findViewById(R.id.rbWeiXin).performClick();
        pay.findViewById(R.id.btPay).performClick();
        waitFor(() -> finished.get() == 1);
        assertEquals("5|0|100.00", server.orders.get("5").get("status") + "|" + server.orders.get("5").get("pay_status") + "|"
                + server.customerByPhone(PHONE).get("money"));
        assertNull(shadowOf(pay).peekNextStartedActivity());
    }
}
