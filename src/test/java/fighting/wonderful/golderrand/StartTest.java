/*
 * Checks that the manifest's launcher entry for the package resolves to the login activity.
 * Started with that intent, the activity must show the phone and password fields and a visible
 * login button.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import fighting.wonderful.golderrand.activity.LoginActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void launcherIntentShowsTheLoginScreen() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fighting.wonderful.golderrand");
        // A different launcher activity in the manifest fails here before any screen is built.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = launch(LoginActivity.class, intent);
        assertNotNull((EditText) login.findViewById(R.id.etPhone));
        assertNotNull((EditText) login.findViewById(R.id.etPassword));
        assertTrue(((Button) login.findViewById(R.id.btLogin)).isShown());
    }
}
