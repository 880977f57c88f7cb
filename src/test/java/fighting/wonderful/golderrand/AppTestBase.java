package fighting.wonderful.golderrand;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StubServer;

/** Starts the stand-in server once per JVM, points the app at it and resets its state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    public static final double LATITUDE = 30.2741, LONGITUDE = 120.1551;
    protected static StubServer server;

    @Before
    public void resetServer() {
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StubServer.start(0);
                System.setProperty("golderrand.server", server.baseUrl());
            }
        }
        server.reset();
        setDevicePosition(LATITUDE, LONGITUDE);
    }

    protected static void setDevicePosition(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /**
     * Lets the main looper and the network run until the condition holds, or fails after 10 s. The condition is read
     * under the server's lock, so what the server wrote before its answers is seen whole afterwards, on any machine.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server) {
                if (condition.getAsBoolean()) return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's clock forward (postDelayed work). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Dispatches one touch event to the view 40 ms after the last one; down 0 starts a gesture. Returns its down time. */
    protected static long touch(View view, long down, int action, float x, float y) {
        advance(40);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down == 0 ? now : down, now, action, x, y, 0));
        return down == 0 ? now : down;
    }

    /** One finger: down at (x, y), past the touch slop, on by distance (negative is up), held still and lifted. */
    protected static void drag(View view, float x, float y, float distance) {
        float from = y + Math.signum(distance) * (ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1);
        long down = touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 0; step <= 3; step++) touch(view, down, MotionEvent.ACTION_MOVE, x, from + distance * step / 3);
        advance(300); // held still, so the lift starts no fling
        touch(view, down, MotionEvent.ACTION_MOVE, x, from + distance);
        touch(view, down, MotionEvent.ACTION_UP, x, from + distance);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The seeded customer logged in through the login screen, the way a user does it. */
    protected static void logIn() {
        Activity login = launch(fighting.wonderful.golderrand.activity.LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        waitFor(() -> fighting.wonderful.golderrand.app.MyApplication.getApp().getCurrentUser() != null
                && !fighting.wonderful.golderrand.app.MyApplication.getApp().isExpired());
    }

    protected static void logInOn(Activity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.etPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launches the screen the activity started last, as the system would. */
    protected static Activity launchStarted(Activity from) {
        Intent intent = nextStarted(from);
        assertNotNull(intent);
        return launch(activityClass(intent), intent);
    }

    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
