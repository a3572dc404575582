package com.elsaria.minerva.app;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * Process-wide values read by requests and screens. Device, screen, push and analytics values are
 * filled by App.onCreate; the others hold their defaults until the code that owns them sets them.
 */
public class AppConstants {

    /**
     * True when the installed app is debuggable. Set first in App.onCreate, before Action copies it.
     */
    public static boolean DEBUG = false;

    /**
     * Market (distribution channel) of this build, sent as X-MARKET. 0 is the build with no market.
     */
    public static final int MARKET_ID = 0;
    public static final int MARKET = MARKET_ID;
    public static final int market = MARKET_ID;

    /**
     * The device number, from the device's ANDROID_ID; the three names hold the same value.
     */
    public static String DEVICE_NUM;
    public static String deviceNum;
    public static String deviceId;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen size in pixels as "width*height", e.g. "1080*1920"; both names hold the same value.
     */
    public static String SCREEN;
    public static String SCREEN_SIZE;

    /**
     * The push registration id of this install.
     */
    public static String PUSH_ID;
    public static String ssid;

    /**
     * "longitude,latitude" when a position is known; while empty, requests send the stored one.
     */
    public static String LOCATION;

    /**
     * Folder under external storage where downloaded images are saved.
     */
    public static final String IMAGE_DIR = "minerva/image";

    /**
     * The classic (pre-2017) look is used only before AppPreferences.CUTOFF_YEAR.
     */
    public static boolean classicStyle = Calendar.getInstance().get(Calendar.YEAR) < AppPreferences.CUTOFF_YEAR;
    public static boolean legacyTabStyle = classicStyle;

    /**
     * Start of the current session in milliseconds; 0 when none is recorded.
     */
    public static long appStartTime;

    public static MobclickAgent.UMAnalyticsConfig ANALYTICS_CONFIG;
}
