/*
 * Tracks the app's open activities in a static stack and coordinates app exit. Activities are
 * pushed as they start and are removed or finished through the finish methods. The stack is
 * created lazily by pushActivity, so that call must come before any other stack method.
 * handleDoubleBackExit decides from the timing of two back presses whether the app may close. On
 * exit it calls onAppExit, which releases both database services, cancels pending requests, trims
 * the AQuery cache and reports how long the session lasted.
 */
package com.elsaria.minerva.app;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.db.DbService;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.statistics.AppActionReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class ActivityStackManager {

    /**
     * Cache sizes passed to AQUtility.cleanCacheAsync: the max is the size that triggers cleaning
     * and the min is the size the cache is trimmed down to.
     */
    private static final int CACHE_MIN_SIZE = 30000000;
    private static final int CACHE_MAX_SIZE = 50000000;

    /**
     * Static, so every instance shares one stack; it stays null until the first pushActivity.
     */
    private static Stack<Activity> activityStack;
    private static final String TAG = ActivityStackManager.class.getSimpleName();
    private static ActivityStackManager instance = null;
    /**
     * Time of the first back press in the current exit window, or 0 when no window is open;
     * volatile because a helper thread resets it.
     */
    private volatile long lastBackPressTime = 0;
    /**
     * Package-visible, so code in this package can set it directly as well as through
     * setInBackground.
     */
    static boolean inBackground = false;

    /**
     * Lazily creates the instance on the first call and returns that same instance afterward.
     */
    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static void setInBackground(boolean inBackground) {
        ActivityStackManager.inBackground = inBackground;
    }

    /**
     * Releases resources in a fixed order: databases, pending AQuery requests, cache trimming,
     * then the session report, which is sent asynchronously.
     */
    public void onAppExit(Context context) {
        try {
            UserDbService.getInstance(context).release();
            DbService.getInstance(context).release();
            AjaxCallback.cancel();
            AQUtility.cleanCacheAsync(context, CACHE_MAX_SIZE, CACHE_MIN_SIZE);
            // Reports only when a start time was recorded and a user is logged in; the duration is
            // now minus start, e.g. a start of 1,000,000 ms and an exit at 1,600,000 ms reports
            // 600,000 ms, with the start time formatted as the update time.
            if (AppConstants.appStartTime > 0 && AppPreferences.getInstance().getUser() != null) {
                String updateTime = DateFormatUtils.formatDateTime(new Date(AppConstants.appStartTime));
                AppActionReq req = new AppActionReq(context, updateTime, System.currentTimeMillis() - AppConstants.appStartTime);
                req.execute(new Action.Callback() {
                    @Override
                    public void onCompleted(Object result) {
                        store((Boolean) result);
                    }

                    @Override
                    public void progress() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Clearing the start time on both success and error keeps the same session
                        // from being reported again on a later exit.
                        AppConstants.appStartTime = 0;
                    }

                    public void store(Boolean result) {
                        AppConstants.appStartTime = 0;
                    }
                });
            }

        } catch (Exception e) {
            // Any failure during cleanup is only printed, so the caller still goes on to exit.
            e.printStackTrace();
        }
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // Duplicates are not checked, so pushing the same activity twice leaves two entries.
        activityStack.add(activity);
    }

    /**
     * Requires a non-empty stack, because Stack.lastElement throws NoSuchElementException when it
     * is empty.
     */
    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        if (activity != null) activity.finish();
    }

    /**
     * Removes the first matching entry and then finishes that activity; a null argument does
     * nothing.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishActivitiesOf(Class<?> cls) {
        // iterate over a copy, removeActivity modifies the stack
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Exact class match through equals, so instances of subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                removeActivity(activity);
            }
        }
    }

    /**
     * Finishes every non-null entry from bottom to top, then empties the stack in one step, so
     * indexes stay valid during the loop.
     */
    public void finishAllActivities() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Returns true only on a second press that comes quickly enough; the first press opens a
     * window, shows the hint toast and returns false.
     */
    public boolean handleDoubleBackExit(Context context) {
        boolean canExit = false;
        if (lastBackPressTime == 0) {
            lastBackPressTime = System.currentTimeMillis();
            Navigator.showToast(context, R.string.tip_exit_again);
            // Closes the window after 3000 ms by resetting the timestamp, so the next press starts
            // over with a new toast.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                        lastBackPressTime = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // e.g. first press at 10,000 ms and second at 11,200 ms gives 1,200 < 1,500, so the
            // app exits; a second press at 12,000 ms returns false, and later presses stay refused
            // until the reset at 13,000 ms.
            if (System.currentTimeMillis() - lastBackPressTime < 1500) {
                // Push is stopped on exit only when offline push is disabled, and that setting
                // defaults to true.
                if (!AppPreferences.getInstance().isPushOfflineEnabled()) {
                    JPushInterface.stopPush(context);
                }
                onAppExit(context);
                canExit = true;
            }
        }
        return canExit;
    }
}
