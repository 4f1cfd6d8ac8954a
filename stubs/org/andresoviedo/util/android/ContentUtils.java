// Stand-in for the 3D engine's content helper (the engine is not served here): keeps the activity.
package org.andresoviedo.util.android;

import android.app.Activity;

public class ContentUtils {
    private static final ThreadLocal<Activity> currentActivity = new InheritableThreadLocal<>();

    public static void setThreadActivity(Activity activity) {
        currentActivity.set(activity);
    }
}
