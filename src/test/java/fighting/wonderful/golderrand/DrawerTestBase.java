package fighting.wonderful.golderrand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screens reached from the main map: log in, open the map, tap a control, launch what it starts. */
public abstract class DrawerTestBase extends AppTestBase {
    protected ActivityController<MainMapActivity> map;

    /** Logs the seeded customer in through the login screen and opens the main map it starts. */
    protected Activity mainMap() {
        Activity login = launch(LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        map = Robolectric.buildActivity(MainMapActivity.class, nextStarted(login)).setup();
        return map.get();
    }

    protected Activity openFromDrawer(int id) {
        mainMap().findViewById(id).performClick();
        map.pause().stop();
        return launchStarted(map.get());
    }

    /** Clicks the view and launches the screen the click started. */
    protected static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return launchStarted(from);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T popupView(int id) {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
