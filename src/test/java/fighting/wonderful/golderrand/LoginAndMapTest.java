/*
 * Robolectric tests of login, the saved-login start, the main map, its drawer, and the background
 * location service. `openMap` logs in and builds the map from the intent login started. With
 * polling, it also creates the service the map starts and keeps it in `service`. `stopPolling`
 * ends that service's thread after each test. Reflection helpers reach the private state the tests
 * need: the activity list, the polling thread and the login base URL. Polling tests wake the
 * thread early by interrupting its sleep, then read the outcome from the map's markers, dialogs
 * and saved preferences.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import fighting.wonderful.golderrand.activity.*;
import fighting.wonderful.golderrand.app.GlobalConstant;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.service.MyService;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginAndMapTest extends AppTestBase {
    /**
     * Null unless `openMap(true)` ran. A test that destroys the service itself sets this back to
     * null, so `stopPolling` does not destroy it twice.
     */
    private ServiceController<MyService> service;

    /** Screens of earlier tests stay in the static ActivityControl list; forget them. */
    @Before
    public void forgetOldScreens() {
        ((List<?>) field(ActivityControl.class, null, "activities")).clear();
    }

    /**
     * The thread is read before `stop_location` is sent, so it can still be interrupted out of its
     * sleep and joined for up to 2 s before the service is destroyed.
     */
    @After
    public void stopPolling() throws InterruptedException {
        if (service == null) return;
        Thread t = pollingThread();
        service.get().sendBroadcast(new Intent("stop_location"));
        waitFor(() -> true);
        if (t != null) {
            t.interrupt();
            t.join(2000);
        }
        service.destroy();
    }

    /**
     * A null owner reads a static field. Reflection failures become an `AssertionError`, so the
     * test fails instead of throwing a checked exception.
     */
    static Object field(Class<?> cls, Object owner, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Intent launcher() {
        // The intent a home-screen launcher would use to start the app.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fighting.wonderful.golderrand");
    }

    static Intent started() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // The class name relative to the package, such as ".activity.MainMapActivity".
        return intent.getComponent().getShortClassName();
    }

    private Thread pollingThread() {
        return (Thread) field(MyService.class, service.get(), "locationThread");
    }

    /** Logs in, opens the map as the login screen asks and, with polling, creates the service it starts. */
    private ActivityController<MainMapActivity> openMap(boolean polling) {
        logIn();
        // The map is built from the intent login started, so it sees what login passed along.
        ActivityController<MainMapActivity> map = Robolectric.buildActivity(MainMapActivity.class, started()).create();
        if (polling) {
            // The service is built from the service intent the map's create started, and only
            // created. `onStartCommand` is not called.
            service = Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        }
        return map.start().postCreate(null).resume().visible();
    }

    private static BaiduMap baiduMap(Activity map) {
        return ((MapView) map.findViewById(R.id.mapView)).getMap();
    }

    private static List<Overlay> runners(Activity map) {
        List<Overlay> all = baiduMap(map).getOverlays();
        // Overlay 0 is the user's own marker, so runners are the rest. An empty list is returned
        // as is, because `subList(1, 0)` would throw.
        return all.isEmpty() ? all : all.subList(1, all.size());
    }

    private static boolean all(List<Overlay> markers, int icon) {
        // Compares pixels with the decoded resource. An empty list gives false, so missing markers
        // cannot pass.
        return !markers.isEmpty() && markers.stream().allMatch(m -> ((Marker) m).getIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), icon)));
    }

    private static String positions(List<Overlay> markers) {
        // Sorted, so the string does not depend on the order the markers were added.
        return markers.stream().map(m -> ((Marker) m).getPosition()).map(p -> p.latitude + "," + p.longitude)
                .sorted().collect(Collectors.joining(" "));
    }

    @Test
    public void startWithSavedLoginOpensTheMapAtOnceWithTheOrder() {
        logIn();
        MyApplication app = MyApplication.getApp();
        String token = app.getToken();
        // a later start: memory is empty and MyApplication.onCreate reads what the login saved
        app.setCurrentUser(null);
        app.setToken(null);
        app.getSaveToken();
        app.getSaveUser();
        assertEquals(token, app.getToken());
        assertEquals("小明", app.getCurrentUser().getNickname());
        while (started() != null) ;
        Order order = new Order();
        order.setId("5");
        // With a saved login, the login screen forwards the order instead of showing its form.
        Activity login = launch(LoginActivity.class, launcher().putExtra("order", order));
        assertTrue(login.isFinishing());
        Intent toMap = started();
        assertEquals(".activity.MainMapActivity", screen(toMap));
        Activity map = launch(MainMapActivity.class, toMap);
        // The map hands the same order on to the details screen.
        Intent details = nextStarted(map);
        assertEquals(".activity.OrderDetailsActivity", screen(details));
        assertEquals("5", ((Order) details.getSerializableExtra("order")).getId());
    }

    @Test
    public void expiryFollowsTheSavedTokenAndUser() {
        MyApplication app = MyApplication.getApp();
        // Before any login, nothing is saved, so the session counts as expired.
        assertTrue(app.isExpired());
        logIn();
        assertFalse(app.isExpired());
        // Empty and null tokens both count as expired, while any other saved token, such as "t",
        // does not.
        app.saveToken("");
        assertTrue(app.isExpired());
        app.saveToken(null);
        assertTrue(app.isExpired());
        app.saveToken("t");
        assertFalse(app.isExpired());
        // the cache cleared between two starts: no saved user, so the login screen stays
        app.setCurrentUser(null);
        // Deleting the saved user file makes the session expired even though a token is kept.
        assertTrue(new java.io.File(app.getCacheDir(), GlobalConstant.CURRENT_USER_FILE_NAME).delete());
        app.getSaveUser();
        assertTrue(app.isExpired());
        Activity login = launch(LoginActivity.class, launcher());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btLogin).isShown());
    }

    @Test
    public void logInKeepsTokenAndUserAndOpensTheMap() {
        Activity login = launch(LoginActivity.class, launcher());
        logInOn(login, PHONE, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(".activity.MainMapActivity", screen(nextStarted(login)));
        MyApplication app = MyApplication.getApp();
        // The server maps the new token to customer "1", and the same token is saved in the
        // "token" preferences.
        assertEquals("1", server.tokens.get(app.getToken()));
        assertEquals(app.getToken(), app.getSharedPreferences("token", 0).getString("token", null));
        assertEquals(PHONE, app.getCurrentUser().getTelphone());
        assertEquals(100.0, app.getCurrentUser().getMoney(), 0);
    }

    @Test
    public void loginRefusalsAreToasted() throws Exception {
        Activity login = launch(LoginActivity.class, launcher());
        // An empty phone or password is refused on the screen with a toast, before any request.
        logInOn(login, "", PASSWORD);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        logInOn(login, PHONE, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        logInOn(login, PHONE, "654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        int closed;
        // Binds a free port and closes it at once, so connecting there is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Field spark = UrlFactory.class.getDeclaredField("spark");
        spark.setAccessible(true);
        Object base = spark.get(null);
        // Points the private static base URL at the closed port. The finally block restores it, so
        // later requests reach the test server again.
        spark.set(null, "http://127.0.0.1:" + closed + "/");
        try {
            logInOn(login, PHONE, PASSWORD);
            waitFor(() -> "登录失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            spark.set(null, base);
        }
        // None of the refusals logged in: the screen stays, nothing starts, no token is saved here
        // or on the server.
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertTrue(MyApplication.getApp().isExpired());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void mainMapCentresOnMeMarksMyRunnersAndFillsTheDrawer() {
        // The device reports this position, which the map should centre on and upload.
        setDevicePosition(30.275, 120.156);
        Activity map = openMap(true).get();
        // Waits for three runner markers and the loaded avatar, both of which arrive
        // asynchronously.
        waitFor(() -> runners(map).size() == 3 && ((ImageView) map.findViewById(R.id.ivHeader)).getDrawable() instanceof BitmapDrawable);
        BaiduMap baidu = baiduMap(map);
        assertEquals("30.275,120.156", baidu.getMapStatus().target.latitude + "," + baidu.getMapStatus().target.longitude);
        assertEquals(16f, baidu.getMapStatus().zoom, 0);
        // The first overlay is the user's own marker, placed at the map centre.
        Marker me = (Marker) baidu.getOverlays().get(0);
        assertEquals(baidu.getMapStatus().target, me.getPosition());
        assertTrue(all(List.of(me), R.drawable.icon_my_localtion));
        // my running orders 2, 9 and 10 have runners 1, 3 and 2: code 0, the icon of my runner
        assertEquals("30.272,120.153 30.276,120.157 30.279,120.15", positions(runners(map)));
        assertTrue(all(runners(map), R.drawable.icon_nearby_other_my));
        assertFalse(all(runners(map), R.drawable.icon_nearby_other));
        // The map sent the device position to the server for customer "1".
        assertEquals("30.275,120.156", server.customers.get("1").get("coordinate"));
        assertEquals("小明", ((TextView) map.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("余额：\u00A5100.0", ((TextView) map.findViewById(R.id.tvAccount)).getText().toString());
        // Push alias registration stored "success", and push stays on.
        assertEquals("success", map.getSharedPreferences("alias", 0).getString("alias", null));
        assertFalse(JPushInterface.isPushStopped(map));
    }

    @Test
    public void drawerRowsAndButtonsOpenTheirScreensAndBackTwiceExits() {
        // No polling service here, since only navigation is checked.
        Activity map = openMap(false).get();
        waitFor(() -> true);
        map.findViewById(R.id.ivToMenu).performClick();
        // frames: the drawer slides while the window is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            advance(16);
            map.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) map.findViewById(R.id.activity_map)).isDrawerOpen(map.findViewById(R.id.llMenu)));
        // `ids[i]` must open `screens[i]`. The first three must also pass a type of 1, 2 and 3.
        int[] ids = {R.id.btBuy, R.id.btDeliver, R.id.btTake, R.id.ivToOnlineServer, R.id.ivHeader, R.id.tvNickName,
                R.id.tvAccount, R.id.btSupplyAccount, R.id.rlMyWallet, R.id.rlMyOrder, R.id.rlMyCoupan,
                R.id.rlInviteFriends, R.id.rlMessage, R.id.rlOnlineServer, R.id.rlSetting};
        String[] screens = {"Buy", "Buy", "Buy", "Delicious", "MyInfo", "MyInfo", "MyWallet", "SupplyAccount", "MyWallet",
                "MyOrder", "Coupan", "InviteFriends", "Message", "ContactUs", "Setting"};
        for (int i = 0; i < ids.length; i++) {
            // The first four sit on the map under the open drawer, which would catch a real touch,
            // so they are clicked directly. The drawer's own views get real taps.
            if (i < 4) map.findViewById(ids[i]).performClick(); // under the open drawer
            else tapOnScreen(map, ids[i]);
            Intent next = nextStarted(map);
            assertEquals(".activity." + screens[i] + "Activity", screen(next));
            if (i < 3) assertEquals(i + 1, next.getIntExtra("type", 0));
        }
        // The first back press only warns with a toast. A second one finishes the map.
        map.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    /** Taps the view where the screen shows it; one lying below the bottom edge is first dragged up into view. */
    private static void tapOnScreen(Activity activity, int id) {
        View view = activity.findViewById(id), decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // `below` is how far the view's bottom lies past the window's bottom. For example, a view
        // at 760 that is 80 px tall on an 800 px window gives 40, and the drag is passed -42 to
        // clear it with 2 px to spare.
        float x = at[0] + view.getWidth() / 2f, below = at[1] + view.getHeight() - decor.getHeight();
        if (below > 0) {
            drag(decor, x, decor.getHeight() * 0.8f, -below - 2);
            view.getLocationInWindow(at);
        }
        // The view must end up fully on screen, or a tap there would miss it.
        assertTrue("row " + at[1] + " out of a " + decor.getHeight() + " px screen", at[1] >= 0 && at[1] + view.getHeight() <= decor.getHeight());
        float y = at[1] + view.getHeight() / 2f;
        // The up event reuses the down time, so both form one tap.
        long down = touch(decor, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle(); // the click is posted
    }

    @Test
    public void pollingMarksRunnersByTheAnswersCodeUntilTheMapStops() throws InterruptedException {
        ActivityController<MainMapActivity> controller = openMap(true);
        Activity map = controller.get();
        waitFor(() -> runners(map).size() == 3);
        // my orders are done: the next poll answers code 200 with the runners nearby
        for (String id : new String[] {"2", "9", "10"}) server.orders.get(id).put("status", "4");
        pollingThread().interrupt(); // its 10 s sleep is over now
        waitFor(() -> runners(map).size() == 4);
        assertTrue(all(runners(map), R.drawable.icon_nearby_other));
        assertFalse(all(runners(map), R.drawable.icon_nearby_other_my));
        // Five overlays: the user's own marker plus the four runners.
        assertEquals(5, baiduMap(map).getOverlays().size());
        // leaving the map sends stop_location: the polling thread ends instead of asking again
        Thread polling = pollingThread();
        // Pausing and stopping the map sends `stop_location` before the thread is woken.
        controller.pause().stop();
        waitFor(() -> true);
        // Order 2 running again would change the markers if the thread polled once more. The count
        // staying at four shows it did not.
        server.orders.get("2").put("status", "2");
        polling.interrupt();
        polling.join(2000);
        assertFalse(polling.isAlive());
        waitFor(() -> true);
        assertEquals(4, runners(map).size());
        // coming back polls again
        controller.restart().resume();
        waitFor(() -> runners(map).size() == 1);
        assertTrue(all(runners(map), R.drawable.icon_nearby_other_my));
    }

    @Test
    public void destroyingTheServiceEndsItsPolling() throws InterruptedException {
        Activity map = openMap(true).get();
        waitFor(() -> runners(map).size() == 3);
        Thread polling = pollingThread();
        service.destroy();
        // Already destroyed, so `stopPolling` must skip it.
        service = null;
        polling.interrupt(); // its 10 s sleep is over now
        polling.join(2000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void aRefusedTokenForcesOffLineAndLogsOut() throws InterruptedException {
        Activity map = openMap(true).get();
        waitFor(() -> runners(map).size() == 3);
        server.tokens.clear(); // the account logged in elsewhere
        // Wakes the thread, so its next poll meets the refused token.
        pollingThread().interrupt();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到您的账号在其他设备上登录，您已被迫下线！",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Being forced offline stops push before the dialog is answered.
        assertTrue(JPushInterface.isPushStopped(map));
        Thread polling = pollingThread();
        // Confirming the dialog clears the saved token, finishes the map, ends polling and opens
        // login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(map.isFinishing());
        assertNull(map.getSharedPreferences("token", 0).getString("token", null));
        polling.interrupt();
        polling.join(2000);
        assertFalse(polling.isAlive());
        Intent next = nextStarted(map);
        assertEquals(".activity.LoginActivity", screen(next));
        Activity login = launch(LoginActivity.class, next);
        // With no saved token, the login screen stays and shows its form.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btLogin).isShown());
    }
}
