package fighting.wonderful.golderrand;

import static fighting.wonderful.golderrand.MyOrdersTest.confirm;
import static fighting.wonderful.golderrand.MyOrdersTest.row;
import static fighting.wonderful.golderrand.OrderDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import fighting.wonderful.golderrand.activity.CommentActivity;
import fighting.wonderful.golderrand.activity.MyOrderActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {
    @Test
    public void confirmingAnOrderOpensTheCommentAndAnUntouchedCommentSendsFiveStarsAndPraise() {
        Activity comment = confirmTakeOrder();
        waitFor(() -> "张师傅".equals(text(comment, R.id.tvOtherName)));
        assertEquals(List.of("129单", "5.0分", "取东西", "取一个快递", "武林银泰", "武林广场"), List.of(text(comment, R.id.tvOrderNumber),
                text(comment, R.id.tvStar), text(comment, R.id.tvType), text(comment, R.id.tvContent),
                text(comment, R.id.tvStartAddress), text(comment, R.id.tvEndAddress)));
        comment.findViewById(R.id.btSubmitComment).performClick();
        waitFor(comment::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("5 默认好评！", server.orders.get("6").get("star_level") + " " + server.orders.get("6").get("appraise"));
    }

    @Test
    public void starsAndTextAreSentAndARefusedCommentStays() {
        server.outages.put("attendant/attmsg", 503);
        Activity comment = confirmTakeOrder();
        comment.findViewById(R.id.ivCallOther).performClick();
        assertEquals("当前网络连接慢，获取小哥信息失败！", ShadowToast.getTextOfLatestToast());
        View stars = comment.findViewById(R.id.ratingBar2);
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.5f, y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ((EditText) comment.findViewById(R.id.etConment)).setText("很准时");
        server.orders.get("6").put("status", "6");
        comment.findViewById(R.id.btSubmitComment).performClick();
        waitFor(() -> "提交失败,请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        server.orders.get("6").put("status", "4");
        comment.findViewById(R.id.btSubmitComment).performClick();
        waitFor(comment::isFinishing);
        assertEquals("3 很准时", server.orders.get("6").get("star_level") + " " + server.orders.get("6").get("appraise"));
    }

    /** Confirms order 6 in my orders, as a user does, and opens the comment screen it starts. */
    private static Activity confirmTakeOrder() {
        logIn();
        // drop the map screen the log in started: the wait below is for the screen the confirm starts
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        MyOrderActivity my = launch(MyOrderActivity.class, null);
        row(my, 2, "取一个快递").findViewById(R.id.btConfirm).performClick();
        confirm("是否确认完成该订单？");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(my)) != null);
        assertEquals("4", server.orders.get("6").get("status"));
        assertTrue(texts(MyOrdersTest.list(my, 2)).isEmpty());
        return launch(CommentActivity.class, next[0]);
    }
}
