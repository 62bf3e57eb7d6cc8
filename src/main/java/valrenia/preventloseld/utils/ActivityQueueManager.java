/*
 * Keeps one process-wide list of open activities so they can be closed together. Screens are added
 * with pushActivity and removed with popActivity, which also finishes them. finishAllActivity
 * finishes every listed screen and empties the list, and AppExit does the same before killing the
 * process.
 */
package valrenia.preventloseld.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 已打开界面的栈：退出登录、退出应用时一起关闭
 */
public class ActivityQueueManager {
    /**
     * Eager singleton, so every caller works on this one list.
     */
    private static final ActivityQueueManager INSTANCE = new ActivityQueueManager();
    private final List<Activity> activities = new LinkedList<>();

    public static ActivityQueueManager getInstance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        // Iterates a copy, so changes to the list while activities are finishing do not break the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void AppExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
