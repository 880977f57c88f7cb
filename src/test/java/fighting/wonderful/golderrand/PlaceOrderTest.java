/*
 * Robolectric tests drive the order screen (BuyActivity) through its three order types against the
 * fake server held by AppTestBase. They check the validation messages, the price lookup and its
 * failures, the time picker, the contacts picker, and the order record the server ends up with.
 * The static helpers stand in for user steps: log in, pick an address, type into a field, submit
 * and read the toast, read the latest popup. Later tests reuse these helpers. newestOrder reads
 * whatever entry server.orders yields last, so the assertions about stored orders depend on that
 * map's iteration order.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import com.baidu.mapapi.search.core.PoiInfo;
import fighting.wonderful.golderrand.activity.*;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.CategoryType;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlaceOrderTest extends AppTestBase {
    /**
     * Permission name that contactsPickerAsksPermissionThenFillsPhone both denies, through the
     * result callback, and grants, through the application shadow.
     */
    static final String READ_CONTACTS = android.Manifest.permission.READ_CONTACTS;

    /** Placing a buy order as a user does it: main map, "buy", category, both addresses through the chooser, text, submit. */
    @Test
    public void buyOrderIsPlacedAndOpensPayment() {
        // By the time placeBuyOrder returns, submitting has already queued the next activity, so
        // nextStarted reads the payment screen's intent rather than waiting for it.
        Activity buy = placeBuyOrder();
        Intent pay = nextStarted(buy);
        assertEquals(ConfirmPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Both extras are joined into one string, so a failure shows the price and the actual pay
        // together.
        assertEquals("8.0|8.0", pay.getDoubleExtra("price", 0) + "|" + pay.getDoubleExtra("actual_pay", 0));
        assertTrue(buy.isFinishing());
        Map<String, String> o = newestOrder();
        // The category is the grid entry at position 1, picked in placeBuyOrder; the phone is the
        // login phone, which the form uses because the test never types one.
        assertEquals("1|水果|买两瓶水|5|0|8.00|" + PHONE, String.join("|", o.get("type"), o.get("category_type"), o.get("content"),
                o.get("status"), o.get("pay_status"), o.get("actual_price"), o.get("contact_number")));
        assertEquals("武林生活超市,下城区体育场路330号|收银台|30.2749,120.1622", String.join("|",
                o.get("origin_address"), o.get("origin_address_detail"), o.get("origin_coordinate")));
        assertEquals("杭州大厦,下城区武林广场21号|3楼|30.2735,120.1578", String.join("|",
                o.get("endpoint_address"), o.get("endpoint_address_detail"), o.get("endpoint_coordinate")));
        // No time is picked on this screen, so the stored date is expected near the current epoch
        // second; the 30-second delta covers how long the flow runs.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(o.get("purchasing_date")), 30);
        // The order kept as the application's current order must be the same record the server
        // stored.
        assertEquals(o.get("id"), MyApplication.getApp().getCurrentOrder().getId());
    }

    /** Logs in, opens "buy" from the main map and submits an order; returns the BuyActivity. */
    static Activity placeBuyOrder() {
        Activity login = launch(LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        // Login moves on asynchronously, so the test waits until it has queued its next screen and
        // only then launches the map from that intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity map = launch(MainMapActivity.class, nextStarted(login));
        map.findViewById(R.id.btBuy).performClick();
        Activity buy = launch(BuyActivity.class, nextStarted(map));
        TextView price = buy.findViewById(R.id.tvTotalPrice);
        GridView grid = buy.findViewById(R.id.gvCategory);
        // Categories and the starting price arrive asynchronously; both are needed before the
        // default selection can be checked.
        waitFor(() -> grid.getAdapter() != null && price.getText().length() > 0);
        assertEquals("最低8元起！", price.getText().toString());
        assertEquals(Arrays.asList("餐饮", "水果", "药品", "日用品"), categories(grid));
        assertTrue(((CategoryType) grid.getAdapter().getItem(0)).isChecked());
        // Position 1 selects 水果, the category asserted on the stored order.
        grid.performItemClick(null, 1, 1);
        chooseBySearch(buy, R.id.tvBuyAdress, "超市", "武林生活超市", "收银台");
        chooseBySearch(buy, R.id.tvReceiveAdress, "大厦", "杭州大厦", "3楼");
        // The price changes from the "starting at" text to an amount only after both addresses are
        // set and the price request has answered.
        waitFor(() -> "￥：8.0元".equals(price.getText().toString()));
        ((EditText) buy.findViewById(R.id.etBuyContent)).setText("买两瓶水");
        buy.findViewById(R.id.btToPay).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        return buy;
    }

    /** Through ChoseAdressActivity: search the keyword, pick the named result, type the detail, OK. */
    static void chooseBySearch(Activity buy, int field, String keyword, String name, String detail) {
        // Clicking the field makes the screen start the chooser; that same intent is needed later
        // to route the chooser's result back.
        buy.findViewById(field).performClick();
        Intent in = nextStarted(buy);
        Activity chooser = launch(ChoseAdressActivity.class, in);
        TextView chosen = chooser.findViewById(R.id.tvSemanticAdress);
        // The chooser first fills in the current location's description; the test waits for it so
        // that this value is not written over the searched choice later.
        waitFor(() -> chosen.getText().length() > 0);
        chooser.findViewById(R.id.ivToSearch).performClick();
        ((EditText) chooser.findViewById(R.id.etInputAdresss)).setText(keyword);
        ListView list = chooser.findViewById(R.id.lvSearch);
        // Search results load asynchronously; position is computed again after the wait because
        // the list can change while it loads.
        waitFor(() -> position(list, name) >= 0);
        list.performItemClick(null, position(list, name), 0);
        waitFor(() -> name.equals(chosen.getText().toString()));
        ((EditText) chooser.findViewById(R.id.etDetialAdress)).setText(detail);
        chooser.findViewById(R.id.btOk).performClick();
        // Robolectric does not pass results between activities, so the chooser's result code and
        // intent are delivered to the order screen by hand, under the request that started it.
        shadowOf(buy).receiveResult(in, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Returns the index of the first PoiInfo whose name matches, skipping other item types;
     * returns -1 while the adapter is null or holds no match.
     */
    static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof PoiInfo && name.equals(((PoiInfo) list.getAdapter().getItem(i)).name)) return i;
        return -1;
    }

    /**
     * Reads the category names in grid order; the adapter must already be set.
     */
    static List<String> categories(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((CategoryType) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    static Map<String, String> newestOrder() {
        // reduce keeps the last element the map yields; get throws NoSuchElementException when the
        // server holds no orders.
        return server.orders.values().stream().reduce((a, b) -> b).get();
    }

    /**
     * Skips the map and starts the order screen directly with the type extra (1, 2 or 3), then
     * waits for the price text and the category grid to load.
     */
    static Activity openType(int type) {
        logIn();
        Activity buy = launch(BuyActivity.class, new Intent().putExtra("type", type));
        waitFor(() -> text(buy, R.id.tvTotalPrice).length() > 0 && ((GridView) buy.findViewById(R.id.gvCategory)).getAdapter() != null);
        return buy;
    }

    /** Hands the screen an address as the chooser returns it ("name,address", coordinates, detail). */
    static void pick(Activity buy, int field, String text, double lat, double lng) {
        // The click makes the screen start the chooser; the canned result is then answered to that
        // intent with a fixed detail, so no chooser screen runs.
        buy.findViewById(field).performClick();
        Intent result = new Intent().putExtra("semantic_adress", text).putExtra("adress_latitude", lat)
                .putExtra("adress_longitude", lng).putExtra("adress_detial", "门口");
        shadowOf(buy).receiveResult(nextStarted(buy), Activity.RESULT_OK, result);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String submit(Activity buy) {
        // Resetting first means the returned text belongs to this click; the result is null when
        // the click shows no toast.
        ShadowToast.reset();
        buy.findViewById(R.id.btToPay).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static PopupWindow popup() {
        // The latest popup the application has recorded, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void eachTypeValidatesInItsOrderAndHasItsRulesPage() throws Exception {
        // Each row holds the title, the rules asset, the first category, and then the validation
        // messages in the order the screen reports them as the fields are filled in.
        String[][] want = {{"买东西", "buy.html", "餐饮", "请选择购买地址!", "请输入购买要求!", "请输入联系电话"},
                {"送东西", "diver.html", "文件", "请选择发货地址!", "请输入发货电话!", "请输入收货电话!", "请输入备注信息!"},
                {"取东西", "take.html", "文件", "请选择取货地址!", "请输入取货电话!", "请输入收货电话!", "请输入备注信息!"}};
        logIn();
        for (int t = 1; t <= 3; t++) {
            String[] w = want[t - 1];
            Activity b = launch(BuyActivity.class, new Intent().putExtra("type", t));
            GridView grid = b.findViewById(R.id.gvCategory);
            waitFor(() -> grid.getAdapter() != null);
            assertEquals(w[0] + "|" + w[2], text(b, R.id.tvTitle) + "|" + categories(grid).get(0));
            // The phone fields are cleared because the screen can prefill them, as
            // contactsPickerAsksPermissionThenFillsPhone shows with the login phone.
            type(b, R.id.etPhoneNumber, "");
            type(b, R.id.etPhoneNumber2, "");
            assertEquals(w[3], submit(b));
            // Only the buy type has the "address not specified" box; checked, it gives its own
            // message, and it is unchecked again so the remaining steps see a normal address.
            if (t == 1) {
                ((CheckBox) b.findViewById(R.id.cbBuyAdress)).setChecked(true);
                assertEquals("购买地址未指定!", submit(b));
                ((CheckBox) b.findViewById(R.id.cbBuyAdress)).setChecked(false);
            }
            // A buy order takes its start address in tvBuyAdress, the other types in
            // tvStartAddress.
            pick(b, t == 1 ? R.id.tvBuyAdress : R.id.tvStartAddress, "凤起大厦,下城区凤起路432号", 30.2662, 120.1641);
            if (t == 1) {
                assertEquals(w[4], submit(b));
                type(b, R.id.etBuyContent, "文件");
            }
            // For buy, the next missing field is the contact phone, w[5]; for the other types it
            // is the sender phone, w[4], because buy asks for its content before the phone.
            assertEquals(w[t == 1 ? 5 : 4], submit(b));
            type(b, R.id.etPhoneNumber, PHONE);
            if (t > 1) {
                assertEquals(w[5], submit(b));
                type(b, R.id.etPhoneNumber2, "13900139000");
                assertEquals(w[6], submit(b));
                type(b, R.id.etBuyContent, "文件");
            }
            // With everything else filled in, every type stops at the missing receive address, so
            // none of these submits reaches the server.
            assertEquals("请选择收货地址!", submit(b));
            b.findViewById(R.id.ibNeedKnow).performClick();
            Activity page = launch(UserNeedKnowActivity.class, nextStarted(b));
            // The rules page loads the type's bundled asset into the WebView, and that asset's
            // text must mention the type's title.
            assertEquals("file:///android_asset/" + w[1], shadowOf((android.webkit.WebView) page.findViewById(R.id.wvNeedKnow)).getLastLoadedUrl());
            assertTrue(new String(page.getAssets().open(w[1]).readAllBytes(), "UTF-8").contains(w[0]));
        }
        assertEquals(10, server.orders.size());
    }

    @Test
    public void priceIsAskedOnlyForTwoDifferentAddresses() {
        Activity buy = openType(1);
        TextView price = buy.findViewById(R.id.tvTotalPrice);
        waitFor(() -> price.getText().length() > 0);
        CheckBox notSure = buy.findViewById(R.id.cbBuyAdress);
        // Checking "not specified" replaces the address text and opens a warning popup whose link
        // leads to ContactUsActivity.
        notSure.setChecked(true);
        PopupWindow warning = popup();
        assertTrue(warning.isShowing());
        assertEquals("不指定购买地址！", text(buy, R.id.tvBuyAdress));
        warning.getContentView().findViewById(R.id.toContractUs).performClick();
        assertFalse(warning.isShowing());
        assertEquals(ContactUsActivity.class.getName(), nextStarted(buy).getComponent().getClassName());
        notSure.setChecked(false);
        pick(buy, R.id.tvBuyAdress, "武林银泰,B座,下城区延安路530号", 30.2727, 120.1602);
        // The address label shows the chooser text without its last comma-separated segment:
        // "武林银泰,B座,下城区延安路530号" becomes "武林银泰,B座".
        assertEquals("武林银泰,B座", text(buy, R.id.tvBuyAdress));
        ShadowToast.reset();
        pick(buy, R.id.tvReceiveAdress, "武林银泰,B座,下城区延安路530号", 30.2727, 120.1602);
        // Same start and receive coordinates give a toast instead of a price request. Because the
        // latest popup is still the warning (212), no price popup opened.
        assertEquals("价格计算失败，购买地址和收货地址不能相同！", ShadowToast.getTextOfLatestToast());
        assertSame(warning, popup());
        type(buy, R.id.etBuyContent, "一杯咖啡");
        // Without a computed fee, submit is refused even though every field is filled.
        assertEquals("跑腿费计算失败，请重试！", submit(buy));
        pick(buy, R.id.tvReceiveAdress, "浙江世贸大厦,西湖区曙光路122号", 30.2718, 120.1399);
        waitFor(() -> price.getText().toString().startsWith("￥"));
        assertEquals("￥：8.0元", price.getText().toString());
        assertFalse(popup().isShowing());
        price.performClick();
        assertEquals("起步价为8元/3公里，超过3公里后每公里加收2元",
                ((TextView) popup().getContentView().findViewById(R.id.tvCalculator)).getText().toString());
        // The fake server answers the price endpoint with 503. The expected toast text is compared
        // exactly as the app shows it, trailing "v" included.
        server.outages.put("orders/count_costs", 503);
        ShadowToast.reset();
        pick(buy, R.id.tvReceiveAdress, "西湖文化广场,下城区中山北路", 30.2790, 120.1640);
        waitFor(() -> "价格计算失败，请检查网络！v".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("跑腿费计算失败，请重试！", submit(buy));
        server.outages.clear();
        // Once outages are cleared, picking the receive address again triggers a fresh price
        // request; submit is then accepted and the screen finishes.
        pick(buy, R.id.tvReceiveAdress, "浙江世贸大厦,西湖区曙光路122号", 30.2718, 120.1399);
        waitFor(() -> !popup().isShowing());
        submit(buy);
        waitFor(buy::isFinishing);
        Map<String, String> o = newestOrder();
        // The stored origin keeps the full chooser text, not the shortened label, and
        // origin_at_will is 0 because the box was unchecked again.
        assertEquals("武林银泰,B座,下城区延安路530号|门口|0", o.get("origin_address") + "|" + o.get("origin_address_detail")
                + "|" + o.get("origin_at_will"));
    }

    @Test
    public void timePickerOffersTodayTomorrowAndSendsSeconds() {
        Activity buy = openType(2);
        TextView time = buy.findViewById(R.id.tvBuyTime);
        time.performClick();
        View pop = popup().getContentView();
        NumberPickerView date = pop.findViewById(R.id.date), hour = pop.findViewById(R.id.hour), minute = pop.findViewById(R.id.minute);
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Today's hour column has one entry for "go now" plus each remaining whole hour: at 15:00
        // that is 24 - 15 = 9 entries, namely "立即前往" and then 16点 through 23点.
        assertEquals(24 - now, hour.getDisplayedValues().length);
        assertEquals("立即前往", hour.getDisplayedValues()[0]);
        if (now < 23) assertEquals((now + 1) + "点", hour.getDisplayedValues()[1]);
        // With "go now" selected, the minute column shows only a blank.
        assertEquals(" ", minute.getContentByCurrValue());
        // Date value 1 is tomorrow, which offers all 24 hours and the two half-hour minutes;
        // advance lets the smooth scroll settle before the columns are read.
        date.smoothScrollToValue(1);
        advance(10);
        assertEquals(24, hour.getDisplayedValues().length);
        assertEquals(Arrays.asList("0分", "30分"), Arrays.asList(minute.getDisplayedValues()));
        // Hour value 9 and minute value 1 (30分) give the text "明天  09:30".
        hour.smoothScrollToValue(9);
        minute.smoothScrollToValue(1);
        advance(10);
        pop.findViewById(R.id.btOK).performClick();
        assertEquals("明天  09:30", time.getText().toString());
        // Expected purchasing_date: tomorrow at 09:30 in the device's time zone, as epoch seconds.
        long tomorrow = LocalDate.now().plusDays(1).atTime(9, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        time.performClick();
        pop = popup().getContentView();
        ((NumberPickerView) pop.findViewById(R.id.date)).smoothScrollToValue(1);
        advance(10);
        assertEquals(24, ((NumberPickerView) pop.findViewById(R.id.hour)).getDisplayedValues().length);
        // Cancel leaves the text from the earlier OK, even though the picker was scrolled in the
        // meantime.
        pop.findViewById(R.id.btCancle).performClick();
        assertEquals("明天  09:30", time.getText().toString());
        pick(buy, R.id.tvStartAddress, "凤起大厦,下城区凤起路432号", 30.2662, 120.1641);
        pick(buy, R.id.tvReceiveAdress, "环北大厦,下城区环城北路141号", 30.2799, 120.1689);
        type(buy, R.id.etPhoneNumber2, "13900139000");
        type(buy, R.id.etBuyContent, "一份合同");
        waitFor(() -> text(buy, R.id.tvTotalPrice).startsWith("￥"));
        submit(buy);
        waitFor(buy::isFinishing);
        Map<String, String> o = newestOrder();
        assertEquals(tomorrow + "|2|13900139000|" + PHONE, o.get("purchasing_date") + "|" + o.get("type") + "|"
                + o.get("endpoint_telphone") + "|" + o.get("contact_number"));
    }

    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String selection, String[] a, String s) {
            // Phone lookups are told apart from contact lookups by "phones" in the URI path, and
            // each kind gets its own column set.
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[] {"data1"} : new String[] {"_id", "display_name", "has_phone_number"});
            if (phones && "contact_id=7".equals(selection)) c.addRow(new Object[] {"139 0013 9000"});
            if (uri.getPath().endsWith("/7")) c.addRow(new Object[] {7, "小红", 1});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsPickerAsksPermissionThenFillsPhone() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Activity buy = openType(3);
        buy.findViewById(R.id.ivToCantact).performClick();
        // The screen asks for the permission with request code 1; Robolectric records the request
        // as a started activity carrying the REQUEST_PERMISSIONS action.
        assertEquals(1, shadowOf(buy).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(buy).getAction());
        // -1 is PackageManager.PERMISSION_DENIED, which should lead to the toast asking the user
        // to enable the permission by hand.
        buy.onRequestPermissionsResult(1, new String[] {READ_CONTACTS}, new int[] {-1});
        assertEquals("获取联系人权限失败，请手动开启！", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS);
        buy.findViewById(R.id.ivToCantact).performClick();
        Intent pick = nextStarted(buy);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact URI ends in /7, so the screen's lookups reach the provider above.
        shadowOf(buy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        // The provider's "139 0013 9000" appears without spaces, the name is wrapped in
        // parentheses, and the other phone field keeps the login phone.
        assertEquals("13900139000|(小红)|" + PHONE, text(buy, R.id.etPhoneNumber) + "|" + text(buy, R.id.tvName) + "|" + text(buy, R.id.etPhoneNumber2));
    }
}
