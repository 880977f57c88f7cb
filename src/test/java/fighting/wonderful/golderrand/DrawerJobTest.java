package fighting.wonderful.golderrand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs reached from the main map's drawer: log in, open the map, tap a drawer entry, launch what it starts. */
public abstract class DrawerJobTest extends AppTestBase {
    protected ActivityController<MainMapActivity> map;

    protected Activity openFromDrawer(int id) {
        Activity login = launch(LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        map = Robolectric.buildActivity(MainMapActivity.class, nextStarted(login)).setup();
        map.get().findViewById(id).performClick();
        map.pause().stop();
        return launchNext(map.get());
    }

    /** Launches the screen the activity started last. */
    @SuppressWarnings("unchecked")
    protected static Activity launchNext(Activity from) {
        Intent intent = nextStarted(from);
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
