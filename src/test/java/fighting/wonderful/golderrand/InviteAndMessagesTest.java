/*
 * Robolectric tests of the invite and messages screens, both opened from the main map's drawer.
 * The invite test checks the share text and that sharing sends it as plain text through a chooser.
 * The message tests compare rows with the server's messages in an expected order, and check that
 * an empty answer shows the empty text instead.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import fighting.wonderful.golderrand.activity.MessageActivity;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class InviteAndMessagesTest extends DrawerTestBase {
    @Test
    public void inviteShowsTheShareTextAndSharesItThroughAChooser() {
        Activity map = mainMap();
        Activity invite = open(map, R.id.rlInviteFriends);
        TextView share = (TextView) invite.findViewById(R.id.tvShare);
        waitFor(() -> share.getText().length() > 0);
        // The server's share text carries a {phone} placeholder, which must be filled with the
        // logged-in phone.
        String expected = server.share.get("content").replace("{phone}", PHONE);
        assertEquals(expected, share.getText().toString());
        invite.findViewById(R.id.btShare).performClick();
        // The share button starts a chooser that wraps the real `ACTION_SEND` intent.
        Intent chooser = nextStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesListTheUsersMessagesNewestFirst() {
        Activity map = mainMap();
        Activity messages = open(map, R.id.rlMessage);
        ListView lv = (ListView) messages.findViewById(R.id.lvMessage);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] rows = new String[3];
        int i = 0;
        // The expected row order is messages 2, 3 and then 1.
        for (String id : new String[] {"2", "3", "1"}) {
            java.util.Map<String, String> m = server.messages.get(id);
            // Each row is expected to show title, content and the time, given in seconds and
            // formatted to the minute.
            rows[i++] = Arrays.asList(m.get("title"), m.get("content"), sdf.format(new Date(Long.parseLong(m.get("time")) * 1000))).toString();
        }
        // Rows are compared as printed lists, so both order and count of texts must match.
        for (i = 0; i < 3; i++) assertEquals(rows[i], texts(lv.getChildAt(i)).toString());
        assertEquals(View.GONE, messages.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void noMessagesShowsTheEmptyText() {
        logIn();
        // Cleared after login but before the screen loads, so its request gets no messages.
        server.messages.clear();
        Activity messages = launch(MessageActivity.class, null);
        ListView lv = (ListView) messages.findViewById(R.id.lvMessage);
        // An adapter with no items, not a missing adapter, is what triggers the empty state.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(messages.findViewById(R.id.tvEmpty).isShown());
        assertEquals("暂无消息", ((TextView) messages.findViewById(R.id.tvEmpty)).getText().toString());
    }
}
