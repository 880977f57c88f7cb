/*
 * Drives the settings and change-password screens end to end against the test server. Checking for
 * updates compares the server's version string with the app's. Logging out revokes the token and
 * closes every screen back to login. Changing the password stores it on the server, drops all
 * tokens and forces a fresh login. The private helpers turn a click into the toast text it
 * produces and confirm that the login form is what remains.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import fighting.wonderful.golderrand.activity.ChangePasswordActivity;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.activity.MainMapActivity;
import fighting.wonderful.golderrand.activity.SettingActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends DrawerTestBase {

    /**
     * Resetting first matters: without it, a toast left over from an earlier click would satisfy
     * the wait at once and be returned as this click's answer, so repeated checks in a loop could
     * pass on stale text.
     */
    private static String toastAfterClick(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The login screen the app ends on: it shows its form and does not go on to the map. */
    private static Activity loginScreen(Activity from) {
        Activity login = launchStarted(from);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.etPhone).isShown());
        return login;
    }

    @Test
    public void settingsCheckForUpdateOpenPasswordAndLogOut() {
        Activity settings = openFromDrawer(R.id.rlSetting);
        // The app's version matches the server's here, so the check reports that it is already the
        // latest version.
        assertEquals("已是最新版本", toastAfterClick(settings, R.id.tvCheckUpdate));
        settings.findViewById(R.id.tvChangePassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // The token is read before logging out, since afterwards the app no longer holds it; the
        // server must know it now and forget it after the click.
        String token = MyApplication.getApp().getToken();
        assertTrue(server.tokens.containsKey(token));
        settings.findViewById(R.id.tvLogout).performClick();
        waitFor(settings::isFinishing);
        assertFalse(server.tokens.containsKey(token));
        // Logging out also closes the main map behind settings and marks the session expired.
        assertTrue(map.get().isFinishing());
        assertTrue(MyApplication.getApp().isExpired());
        loginScreen(settings);
    }

    @Test
    public void updateIsFoundOnlyForAHigherVersion() {
        logIn();
        Activity settings = launch(SettingActivity.class, null);
        // Each row is server version, app version, expected toast. The rows require a numeric
        // comparison of each dot-separated part: 1.10 beats 1.9 because 10 > 9, though as text it
        // would sort lower. 1.0 against 1.0.0 counts as no update.
        String[][] cases = {{"1.1", "1.0", "发现新版本：1.1"}, {"1.0.1", "1.0", "发现新版本：1.0.1"},
                {"1.10", "1.9", "发现新版本：1.10"}, {"1.0", "1.0.0", "已是最新版本"}, {"0.9", "1.0", "已是最新版本"}};
        for (String[] c : cases) {
            server.version.put("version", c[0]);
            MyApplication.getApp().setVersion(c[1]);
            // The pair is the assertion message, so a failure names its row.
            assertEquals(c[0] + " vs " + c[1], c[2], toastAfterClick(settings, R.id.tvCheckUpdate));
        }
    }

    @Test
    public void changedPasswordIsKeptAndTheUserLogsInAgain() {
        Activity settings = openFromDrawer(R.id.rlSetting);
        settings.findViewById(R.id.tvChangePassword).performClick();
        Activity change = launchStarted(settings);
        type(change, R.id.etOldPwd, PASSWORD);
        type(change, R.id.etNewPwd, "654321");
        type(change, R.id.etNewpwdRe, "654321");
        // The success toast asks the user to log in again with the new password.
        assertEquals("密码修改成功，请使用新密码重新登录！", toastAfterClick(change, R.id.btSure));
        assertEquals("654321", server.customers.get("1").get("password"));
        // A changed password removes every token on the server, not only this one, and the change,
        // settings and map screens all close.
        assertTrue(server.tokens.isEmpty());
        assertTrue(change.isFinishing() && settings.isFinishing() && map.get().isFinishing());

        Activity login = loginScreen(change);
        logInOn(login, PHONE, "654321");
        // Logging in is asynchronous, so the test waits until the login screen has started
        // something before checking that it is the main map.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainMapActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void passwordChecksRunInOrderAndSameAsOldIsRefused() {
        logIn();
        Activity change = launch(ChangePasswordActivity.class, null);
        // The old-password field is still empty, yet the first message is about the missing new
        // password; the checks run new password, repeat, then match.
        type(change, R.id.etNewpwdRe, "abc");
        assertEquals("请输入新密码！", toastAfterClick(change, R.id.btSure));
        type(change, R.id.etNewPwd, "abc");
        type(change, R.id.etNewpwdRe, "");
        assertEquals("请重复新密码！", toastAfterClick(change, R.id.btSure));
        type(change, R.id.etNewpwdRe, "abd");
        assertEquals("两次密码不一致！", toastAfterClick(change, R.id.btSure));
        // None of the refused attempts changed the server's stored password.
        assertEquals(PASSWORD, server.customers.get("1").get("password"));

        type(change, R.id.etOldPwd, PASSWORD);
        type(change, R.id.etNewPwd, PASSWORD);
        type(change, R.id.etNewpwdRe, PASSWORD);
        // A new password equal to the old one is rejected with a failure toast; the screen stays
        // open and the session token stays valid.
        assertEquals("修改失败，新密码不能与原密码相同！", toastAfterClick(change, R.id.btSure));
        assertFalse(change.isFinishing());
        assertTrue(server.tokens.containsKey(MyApplication.getApp().getToken()));
    }
}
