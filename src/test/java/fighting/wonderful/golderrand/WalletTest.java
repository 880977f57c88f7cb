/*
 * Covers the wallet and top-up screens: the balance shown from the server, the top-up orders the
 * server records, and payments that end unpaid so the stored balance never moves. Amount checks
 * happen before any order is created.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.SupplyAccountActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends DrawerTestBase {
    @Test
    public void walletShowsTheBalanceAndATopUpEndsUnpaid() {
        Activity map = mainMap();
        Activity wallet = open(map, R.id.rlMyWallet);
        // The server keeps the balance as 100.00, but the screen shows it with a yuan sign and one
        // decimal: ¥100.0.
        assertEquals("\u00A5100.0", ((TextView) wallet.findViewById(R.id.tvBalance)).getText().toString());
        Activity supply = open(wallet, R.id.btSupply);
        ((TextView) supply.findViewById(R.id.etMoney)).setText("50");
        supply.findViewById(R.id.btSupply).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // One order was created for 50, sent with two decimals as 50.00 for customer 1, while the
        // failed payment leaves the balance at 100.00.
        assertEquals(1, server.topUps.size());
        Map<String, String> topUp = server.topUps.values().iterator().next();
        assertEquals("50.00", topUp.get("money"));
        assertEquals("1", topUp.get("customer_id"));
        assertEquals("100.00", server.customerByPhone(PHONE).get("money"));
        supply.findViewById(R.id.ibBack).performClick();
        assertTrue(supply.isFinishing());
        assertEquals("\u00A5100.0", ((TextView) wallet.findViewById(R.id.tvBalance)).getText().toString());
    }

    @Test
    public void emptyOrZeroAmountIsRefusedAndWeChatEndsUnpaid() {
        logIn();
        Activity supply = launch(SupplyAccountActivity.class, null);
        TextView money = (TextView) supply.findViewById(R.id.etMoney);
        // Empty and zero amounts give the same refusal toast; the toast is reset each round so the
        // second wait needs a fresh one.
        for (String amount : new String[] {"", "0"}) {
            ShadowToast.reset();
            money.setText(amount);
            supply.findViewById(R.id.btSupply).performClick();
            waitFor(() -> "请输入充值金额！".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(0, server.topUps.size());

        ShadowToast.reset();
        // Switching to WeChat does not change the outcome: 20.5 is recorded as 20.50 and the
        // balance stays put.
        supply.findViewById(R.id.rbWeiXin).performClick();
        money.setText("20.5");
        supply.findViewById(R.id.btSupply).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20.50", server.topUps.values().iterator().next().get("money"));
        assertEquals("100.00", server.customerByPhone(PHONE).get("money"));
    }
}
