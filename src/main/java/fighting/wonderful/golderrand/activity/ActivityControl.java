/*
 * Keeps one static list of live activities, filled and emptied by BaseActivity, so finishAll can
 * close every tracked screen at once.
 */
package fighting.wonderful.golderrand.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityControl {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static boolean hasActivities() {
        return !activities.isEmpty();
    }

    public static void finishAll() {
        // Iterating a copy keeps removals made by onDestroy from disturbing the loop; activities
        // already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
