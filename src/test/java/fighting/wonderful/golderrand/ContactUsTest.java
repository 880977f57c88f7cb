package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.qiyukf.unicorn.c_2;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import fighting.wonderful.golderrand.activity.ContactUsActivity;
import fighting.wonderful.golderrand.activity.LoginActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import org.junit.Test;

public class ContactUsTest extends AppTestBase {
    @Test
    public void numbersOpenTheDialerAndOnlineChatOpensTheChatWithTheUsersInfo() {
        logIn();
        Activity contact = launch(ContactUsActivity.class, null);
        while (nextStarted(contact) != null) ;
        contact.findViewById(R.id.rlContact1).performClick();
        Intent dial = nextStarted(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        contact.findViewById(R.id.rlContact2).performClick();
        assertEquals("tel:02088886666", nextStarted(contact).getDataString());

        contact.findViewById(R.id.rlChat).performClick();
        advance(1400);
        assertNull(nextStarted(contact));
        assertNull(c_2.c);
        advance(100);
        Intent chat = nextStarted(contact);
        assertEquals(ServiceMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", c_2.c.userId);
        assertTrue(c_2.c.data, c_2.c.data.contains("\"real_name\", \"value\":\"小明\"")
                && c_2.c.data.contains("\"value\":\"13800138000\"") && c_2.c.data.contains("\"value\":\"先生\""));
        Activity screen = launch(ServiceMessageActivity.class, chat);
        assertEquals("金牌客服", ((TextView) screen.findViewById(com.qiyukf.unicorn.R.id.ysf_title_bar_title)).getText().toString());
    }

    @Test
    public void chatOpensAtOnceForTheSameUserAndAfterTheDelayForAnotherOne() {
        logIn();
        Activity contact = launch(ContactUsActivity.class, null);
        while (nextStarted(contact) != null) ;
        contact.findViewById(R.id.rlChat).performClick();
        advance(1500);
        nextStarted(contact);
        contact.findViewById(R.id.rlChat).performClick();
        assertEquals(ServiceMessageActivity.class.getName(), nextStarted(contact).getComponent().getClassName());

        MyApplication.getApp().saveToken("");
        logInOn(launch(LoginActivity.class, null), "13900139000", PASSWORD);
        waitFor(() -> MyApplication.getApp().getCurrentUser().getId() == 2);
        contact = launch(ContactUsActivity.class, null);
        while (nextStarted(contact) != null) ;
        contact.findViewById(R.id.rlChat).performClick();
        assertNull(nextStarted(contact));
        assertNull(c_2.c);
        advance(1500);
        assertEquals(ServiceMessageActivity.class.getName(), nextStarted(contact).getComponent().getClassName());
        assertEquals("2", c_2.c.userId);
        assertTrue(c_2.c.data.contains("\"value\":\"女士\""));
    }
}
