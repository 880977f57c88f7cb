/*
 * Robolectric tests check the customer-service chat screen from the Unicorn SDK. They cover the
 * title-bar action menu, the evaluation dialog, the styling of menu entries, and the tips label.
 * Each test opens the chat through the SDK's own entry point and launches the activity it starts.
 * The menu tests then drive the menu through the SDK classes directly. Unicorn.init is called
 * again with new options whenever a test needs a customization or an image loader.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.qiyukf.nim.uikit.common.b.e.c;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.ui.a.a;
import com.qiyukf.unicorn.ui.a.b;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class QiyuChatTest extends AppTestBase {
    /**
     * Two drawables passed to every entry; which of them a view shows is read back with resId.
     */
    private static final int DARK = R.drawable.ysf_ic_menu_more_dark, LIGHT = R.drawable.ysf_ic_menu_more_light;

    @Test
    public void chatMenuShowsTheFirstEntryAndTheRestInThePopupOfTheMoreIcon() {
        Activity chat = openChat();
        ViewGroup row = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.ysf_title_bar_actions)).getChildAt(0);
        // In the inline row, only the first entry's text shows; child 1 is the "more" icon, which
        // opens the rest in a popup.
        assertEquals(Arrays.asList("评价"), texts(row));
        ImageView more = (ImageView) row.getChildAt(1);
        assertEquals(DARK, resId(more));
        more.performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // While the popup is open the window is dimmed to alpha 0.6; closing it with a second
        // click restores 1.
        assertEquals(0.6f, chat.getWindow().getAttributes().alpha, 0f);
        assertEquals(Arrays.asList("关闭会话", "清空消息"), texts(popup.getContentView()));
        more.performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, chat.getWindow().getAttributes().alpha, 0f);

        more.performClick();
        entry(popup.getContentView(), "清空消息").performClick();
        assertFalse(popup.isShowing());
        // "清空消息" leaves the message list with no children.
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.ysf_message_list)).getChildCount());
        more.performClick();
        entry(popup.getContentView(), "关闭会话").performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void evaluationRowOpensTheDialogAndShowsTheResultAfterAPick() {
        Activity chat = openChat();
        View list = chat.findViewById(R.id.ysf_message_list);
        TextView label = (TextView) list.findViewById(R.id.message_item_notification_label);
        // The result label stays hidden until an evaluation is picked.
        assertEquals(View.GONE, label.getVisibility());
        list.findViewById(R.id.ysf_btn_message_item_evaluation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        entry(dialog.getWindow().getDecorView(), "满意").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.message_item_evaluation).getVisibility());
        // After a pick, the evaluation button row is hidden and the label shows the chosen result.
        assertEquals("您对本次服务的评价：满意", label.getText().toString());
    }

    @Test
    public void oneOrTwoEntriesStayInlineAndAnEqualListKeepsItsViews() {
        Activity chat = openChat();
        // This menu is built with no customization and attached to the same title-bar container
        // the chat uses.
        a menu = new a(null);
        menu.a((ViewGroup) chat.findViewById(R.id.ysf_title_bar_actions));
        menu.a(items("一", "二"));
        ViewGroup row = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.ysf_title_bar_actions)).getChildAt(0);
        assertEquals(Arrays.asList("一", "二"), texts(row));
        assertEquals(2, row.getChildCount());
        // With two entries, both stay inline; only the second one gets a left margin.
        assertEquals(c.a(10f), ((LinearLayout.LayoutParams) row.getChildAt(1).getLayoutParams()).leftMargin);
        assertEquals(0, ((LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams()).leftMargin);
        View first = row.getChildAt(0);
        menu.a(items("一", "二"));
        // Passing an equal list again keeps the existing child views instead of rebuilding them.
        assertSame(first, row.getChildAt(0));
        menu.a(items("一"));
        assertEquals(Arrays.asList("一"), texts(row));

        // With four entries, the first stays inline and child 1 opens a popup for the other three.
        // The popup panel then holds five children, and the one at index 1 is not a LinearLayout.
        menu.a(items("一", "二", "三", "四"));
        row.getChildAt(1).performClick();
        PopupWindow popup = popup();
        ViewGroup panel = (ViewGroup) popup.getContentView();
        assertEquals(5, panel.getChildCount());
        assertFalse(panel.getChildAt(1) instanceof LinearLayout);
        // Passing an equal list leaves the popup open; a changed list closes it, and the next
        // click builds a new popup holding the new entries.
        menu.a(items("一", "二", "三", "四"));
        assertTrue(popup.isShowing());
        menu.a(items("一", "二", "三", "五"));
        assertFalse(popup.isShowing());
        row.getChildAt(1).performClick();
        assertNotSame(popup, popup());
        assertEquals(Arrays.asList("二", "三", "五"), texts(popup().getContentView()));
    }

    @Test
    public void kindsStyleAndIconsFollowTheEntryAndTheTitleBarStyle() {
        Activity chat = openChat();
        UICustomization ui = new UICustomization();
        // titleBarStyle 1 makes the inline title and icons use LIGHT and white text, while entries
        // folded into the popup use DARK and 0xff222222.
        ui.titleBarStyle = 1;
        List<String> loaded = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // The loader records each request and answers at once with a fixed bitmap, so the URL icon
        // can be checked right away.
        init(null, new UnicornImageLoader() {
            public Bitmap loadImageSync(String uri, int width, int height) {
                return null;
            }

            public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
                loaded.add(uri + " " + width + "x" + height);
                listener.onLoadComplete(bitmap);
            }
        });
        a menu = new a(ui);
        List<View> decorated = new ArrayList<>();
        List<b> clicked = new ArrayList<>();
        menu.a((ViewGroup) chat.findViewById(R.id.ysf_title_bar_actions));
        // Gets each view built for an entry of kind b.a.d; only "排队" reaches it, and that view is
        // disabled.
        menu.a(new com.qiyukf.unicorn.ui.evaluate.c() {
            public void a(View view) {
                decorated.add(view);
            }
        });
        // Receives the entry that was clicked.
        menu.a(clicked::add);
        b capped = new b(b.a.b, "很长的人工客服", null, DARK, LIGHT, true);
        b decoratedItem = new b(b.a.d, "排队", null, DARK, LIGHT, true);
        b withUrl = new b(b.a.a, "图", "http://img/x.png", DARK, LIGHT, true);
        menu.a(Arrays.asList(capped, decoratedItem, withUrl));
        ViewGroup row = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.ysf_title_bar_actions)).getChildAt(0);
        assertEquals(LIGHT, resId((ImageView) row.getChildAt(1)));
        TextView title = (TextView) row.getChildAt(0).findViewById(R.id.ysf_action_menu_title);
        // The inline title is capped at 3 ems with an end ellipsis; the folded title has no cap,
        // which reads back as -1.
        assertEquals(3, title.getMaxEms());
        assertEquals(TextUtils.TruncateAt.END, title.getEllipsize());
        assertEquals(0xffffffff, title.getCurrentTextColor());
        assertEquals(LIGHT, resId((ImageView) row.getChildAt(0).findViewById(R.id.ysf_action_menu_icon)));

        row.getChildAt(1).performClick();
        PopupWindow popup = popup();
        View queued = entry(popup.getContentView(), "排队");
        assertEquals(Arrays.asList(queued), decorated);
        assertFalse(queued.isEnabled());
        TextView folded = (TextView) queued.findViewById(R.id.ysf_action_menu_title);
        assertEquals(0xff222222, folded.getCurrentTextColor());
        assertEquals(-1, folded.getMaxEms());
        assertEquals(DARK, resId((ImageView) queued.findViewById(R.id.ysf_action_menu_icon)));
        // Only the entry with a URL goes to the loader, requested at c.a(24f) in both dimensions.
        assertEquals(Arrays.asList("http://img/x.png " + c.a(24f) + "x" + c.a(24f)), loaded);
        ImageView urlIcon = (ImageView) entry(popup.getContentView(), "图").findViewById(R.id.ysf_action_menu_icon);
        assertSame(bitmap, ((BitmapDrawable) urlIcon.getDrawable()).getBitmap());
        entry(popup.getContentView(), "图").performClick();
        // Clicking a folded entry closes the popup and hands that entry to the click listener.
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(withUrl), clicked);
    }

    @Test
    public void tipsSizeAndColourApplyOnlyWhenSet() {
        UICustomization ui = new UICustomization();
        init(ui, null);
        // Views are taken from one chat opened before the second init. plain keeps the default
        // 13sp and grey even after re-init, so the setting applies when the chat is created.
        TextView plain = (TextView) openChat().findViewById(R.id.message_item_notification_label);
        ui = new UICustomization();
        ui.tipsTextSize = 20;
        ui.tipsTextColor = 0xffff0000;
        init(ui, null);
        TextView custom = (TextView) openChat().findViewById(R.id.message_item_notification_label);
        assertEquals(13f, plain.getTextSize() / plain.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(0xff999999, plain.getCurrentTextColor());
        assertEquals(20f, custom.getTextSize() / custom.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(0xffff0000, custom.getCurrentTextColor());
    }

    private static void init(UICustomization ui, UnicornImageLoader loader) {
        YSFOptions options = new YSFOptions();
        options.uiCustomization = ui;
        // loader may be null, as the tests that need no image icons pass.
        Unicorn.init(RuntimeEnvironment.getApplication(), "key", options, loader);
    }

    private static List<b> items(String... titles) {
        List<b> out = new ArrayList<>();
        for (String t : titles) out.add(new b(b.a.a, t, null, DARK, LIGHT, true));
        return out;
    }

    private static Activity openChat() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK starts its chat activity from the application context; that intent is then
        // launched as an activity.
        Unicorn.openServiceActivity(app, "金牌客服", new ConsultSource(null, null, null));
        return launch(ServiceMessageActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int resId(ImageView image) {
        // Reads back which resource the drawable was created from, through Robolectric's drawable
        // shadow.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The clickable view around the text shown. */
    private static View entry(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isClickable() ? root : (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = entry(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
