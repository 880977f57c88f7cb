/*
 * Robolectric tests of the food guide screen. The list is filled from the server, meal-type
 * buttons swap its contents, and tapping a row opens a detail screen with the food's text and
 * cover image. Paging is driven by finger swipes at the bottom of the list. Swipes load pages
 * until a no-more toast removes the footer, and switching meal type starts again from the first
 * page. `titles` reads the food items behind the list's header/footer wrapper, and `swipeUp`
 * builds the drag.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import fighting.wonderful.golderrand.activity.DeliciousActivity;
import fighting.wonderful.golderrand.entity.Food;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class FoodGuideTest extends DrawerTestBase {
    /**
     * The day the list rows and the detail screen are expected to show, formatted in the default
     * time zone.
     */
    private static final String SEED_DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L));

    @Test
    public void foodGuideFromTheMapOpensAFoodWithItsCover() {
        Activity map = mainMap();
        Activity guide = open(map, R.id.ivToOnlineServer);
        ListView lv = (ListView) guide.findViewById(R.id.lvDelicious);
        // Six titles on first open: the same six the breakfast button brings back later.
        waitFor(() -> titles(lv).size() == 6);
        assertEquals(Arrays.asList("小笼包", "葱包桧", "豆浆油条", "片儿川", "粢饭团", "生煎包"), titles(lv));
        List<String> shown = texts(lv);
        // The meal buttons' labels and the date must be among the texts on screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("早餐", "午餐", "晚餐", "夜宵", "小笼包", SEED_DAY)));
        // Clicking position 2 below opens the second food, so one header row sits at position 0.
        // Child 1 is therefore the first food row.
        ImageView rowCover = (ImageView) lv.getChildAt(1).findViewById(R.id.ivCover);
        // Covers load asynchronously, so this waits until a bitmap is set.
        waitFor(() -> rowCover.getDrawable() instanceof BitmapDrawable);

        guide.findViewById(R.id.btLunch).performClick();
        waitFor(() -> titles(lv).equals(Arrays.asList("西湖醋鱼", "东坡肉")));
        // Position 2 is the second food, 东坡肉, counting the header at 0.
        lv.performItemClick(lv.getChildAt(2), 2, 1);
        Activity detail = launchStarted(guide);
        assertEquals("东坡肉", text(detail, R.id.tvTitle));
        assertEquals("东坡肉", text(detail, R.id.tvFoodName));
        assertEquals(SEED_DAY, text(detail, R.id.tvTime));
        assertEquals("慢火焖炖，肥而不腻。", text(detail, R.id.tvContent));
        ImageView cover = (ImageView) detail.findViewById(R.id.ivCover);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        // Checks the decoded bitmap's real width, not just that some bitmap arrived.
        assertEquals(32, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pagesAtTheBottomUntilNoMoreAndMealTypesRestartAtTheFirstPage() {
        logIn();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger on a phone
        Activity guide = launch(DeliciousActivity.class, null);
        ListView lv = (ListView) guide.findViewById(R.id.lvDelicious);
        waitFor(() -> titles(lv).size() == 6);
        // Reaching the bottom of six rows requests the next page, which adds two.
        swipeUp(lv);
        waitFor(() -> titles(lv).size() == 8);
        assertEquals(Arrays.asList("鲜肉馄饨", "葱油饼"), titles(lv).subList(6, 8));
        swipeUp(lv);
        // Past the last page, the screen toasts and drops the loading footer.
        waitFor(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()) && lv.getFooterViewsCount() == 0);
        assertEquals(8, titles(lv).size());

        guide.findViewById(R.id.btLunch).performClick();
        // Two meal buttons in a row: only the last choice must decide the list.
        guide.findViewById(R.id.btMidnightSnack).performClick();
        waitFor(() -> titles(lv).equals(Arrays.asList("烧烤拼盘", "麻辣小龙虾")));
        swipeUp(lv);
        assertEquals("a short list asks for no next page", 0, lv.getFooterViewsCount());

        guide.findViewById(R.id.btBreakfast).performClick();
        // Breakfast returns to its first page of six, not the eight loaded earlier, with no footer
        // left behind.
        waitFor(() -> titles(lv).size() == 6 && lv.getFooterViewsCount() == 0);
        assertEquals("小笼包", titles(lv).get(0));
    }

    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        // Before the adapter is set this returns an empty list, so `waitFor` conditions read false
        // instead of throwing.
        if (lv.getAdapter() == null) return out;
        // The list's adapter wraps header and footer rows. Reading the wrapped adapter counts only
        // food items.
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) out.add(((Food) a.getWrappedAdapter().getItem(i)).getTitle());
        return out;
    }

    /** On the laid-out list a finger drags up from the lowest row shown and lifts without flinging. */
    private static void swipeUp(ListView lv) {
        // Lets pending layout and loading settle, so the child positions read below are current.
        advance(100);
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the lower of the last row's bottom and the list's bottom, so the
        // finger lands inside a shown row.
        int x = lv.getWidth() / 2, y = Math.min(lv.getHeight(), lv.getChildAt(lv.getChildCount() - 1).getBottom()) - 5;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        // The finger then rests at 5 for 800 ms, so its speed at lift is about zero and no fling
        // follows.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 5, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
