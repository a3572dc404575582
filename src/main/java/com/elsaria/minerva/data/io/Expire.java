/*
 * Holds cache lifetimes in milliseconds, building up from SECOND = 1000, so MIN is 60000 and LIST
 * or NEWS_LIST is 600000. It also checks whether the AQuery cache file for an action's URL is
 * older than a given lifetime. Both checks return false when the context or action is null, and
 * true when no cache file exists.
 */
package com.elsaria.minerva.data.io;

import android.content.Context;

import com.androidquery.util.AQUtility;

import java.io.File;

public class Expire {


    public static final long SECOND = 1000;
    public static final long SECOND_30 = SECOND * 30;
    public static final long MIN = SECOND * 60;
    public static final long HOUR = MIN * 60;
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;
    public static final long MONTH = DAY * 30;

    public static final long NEWS_DETAIL = MIN * 5;
    public static final long LIST = MIN * 10;
    public static final long CHANNEL_LIST = HOUR;
    public static final long TOPIC_DETAIL = MIN * 5;
    public static final long TOPIC_LIST = MIN * 10;
    public static final long REFRESH_MKT = MIN * 5;
    public static final long NEWS_LIST = MIN * 10;
    public static final long ACTIVITY_LIST = MIN * 10;
    public static final long GAME_LIST = MIN * 10;
    public static long EXPIRE_REFRESH = 10;

    /**
     * Age is now minus the file's last-modified time. A file written 11 minutes ago, checked
     * against LIST, gives 660000 > 600000, so it is expired; an age exactly equal to the limit is
     * not.
     */
    public static boolean isCacheExpired(Context context, Action action, long expireMillis) {
        if (context != null && action != null) {
            File file = AQUtility.getCacheFile(AQUtility.getCacheDir(context), action.url());
            if (file != null && file.exists()) {
                long time = file.lastModified();
                return System.currentTimeMillis() - time > expireMillis;
            }
            // no cached file counts as expired
            return true;
        }
        return false;
    }

    /**
     * Same check as the overload above, with the limit fixed at NEWS_LIST, ten minutes.
     */
    public static boolean isCacheExpired(Context context, Action action) {
        if (context != null && action != null) {
            File file = AQUtility.getCacheFile(AQUtility.getCacheDir(context), action.url());
            if (file != null && file.exists()) {
                long time = file.lastModified();
                return System.currentTimeMillis() - time > NEWS_LIST;
            }
            // no cached file counts as expired
            return true;
        }
        return false;
    }
}
