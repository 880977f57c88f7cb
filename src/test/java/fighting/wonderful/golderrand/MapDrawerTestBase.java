package fighting.wonderful.golderrand;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;

/** Logs the seeded customer in and reaches screens from the main map the way the program starts them. */
public abstract class MapDrawerTestBase extends AppTestBase {

    protected static Activity mainMap() {
        Activity login = launch(LoginActivity.class, null);
        logInOn(login, PHONE, PASSWORD);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        return launch(MainMapActivity.class, next[0]);
    }

    /** Clicks the view and launches the screen the click started. */
    protected static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return started(from);
    }

    protected static Activity started(Activity from) {
        Intent intent = nextStarted(from);
        assertNotNull(intent);
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
