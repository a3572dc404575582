/*
 * Wraps one SharedPreferences file with typed getters and setters for session, push, display,
 * location, cookie, theme and unread-message settings, plus a few static device helpers.
 * initPreferences must run before any preference accessor, because they all read the preferences
 * or editor fields it creates. Reads are synchronous. Many setters pass the value to an RxJava
 * Observable subscribed on a new thread, so the write lands in the background and a read right
 * afterward may still return the old value. Objects such as the logged-in user are kept as Gson
 * JSON strings through saveObject and getObject.
 */
package com.elsaria.minerva.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.utils.Logger;

import java.io.File;
import java.util.HashSet;

public class AppPreferences {
    /**
     * Name of the SharedPreferences file opened in initPreferences; the other key constants name
     * entries inside that file.
     */
    private static final String PREFS_NAME_KEY = "config";
    private static final String USER_PREFS_KEY = "userPrefs";
    private static final String USER_NAME_KEY = "u.name";
    private static final String USER_KEY_KEY = "u.key";
    private static final String USER_TICKET_KEY = "u.ticket";
    private static final String PUSH_ID_KEY = "push_id";
    private static final String FORCE_UPDATE_KEY = "forceUpdate";
    private static final String BATCH_NUM_KEY = "batchNum";
    private static final String TEXT_SIZE_KEY = "text_size";
    private static final String UNREAD_MSG_COUNT_KEY = "unreadMsgCount";
    private static final String LOCATION_LATITUDE_KEY = "location.latitude";
    private static final String LOCATION_LONGITUDE_KEY = "location.longitude";
    private static final String LOCATION_SETTLED_KEY = "location.settled";
    private static final String COOKIE_KEY = "cookie";

    /**
     * Public so other classes can use these keys with the generic saveString, saveBoolean,
     * getBoolean, getStringValue and removeKey.
     */
    public static final String VERSION_KEY = "version";
    public static final String DEVICE_REGISTERED_KEY = "device_registered";
    public static final String DEVICE_REGISTERED_SET_KEY = "device_registered_set";
    public static final String DARK_THEME_KEY = "dark_theme?";
    public static final String NO_WIFI_NO_IMAGE_KEY = "no_wifi_no_image?";
    public static final String AUTO_CHECK_UPDATE_KEY = "auto_check_update?";
    public static final String NEWS_TEXT_SIZE_KEY = "news_text_size";
    public static final String PUSH_OFFLINE_ENABLE_KEY = "push_offline_enable";
    /**
     * Values stored under TEXT_SIZE_KEY; getTextSize falls back to TEXT_SIZE_MIDDLE when nothing
     * is stored.
     */
    public static final String TEXT_SIZE_SMALL = "small";
    public static final String TEXT_SIZE_MIDDLE = "middle";
    public static final String TEXT_SIZE_LARGE = "large";
    public static final String TEXT_SIZE_LARGER = "larger";
    public static final int DEFAULT_THEME_CODE = 0;
    public static final int CUTOFF_YEAR = 2017;

    public static final String COOKIE_SET_KEY = "cookieSet";
    private static final String UNREAD_AUTHOR_MSG_KEY = "unread_author_msg";
    private static final String UNREAD_SYS_MSG_KEY = "unread_sys_msg";
    private static final String UNREAD_COMMENT_REPLY_KEY = "unread_comment_reply";
    private static final String UNREAD_COMMENT_LIKE_KEY = "unread_comment_like";

    /**
     * Cached copies of the last value read or set; the getters re-read storage on each call, so
     * these fields never serve as the source of a returned value.
     */
    private double latitude;
    private double longitude;
    private static AppPreferences instance;
    /**
     * Both are created once in initPreferences; several setters share this editor, while others
     * open a fresh editor for each write.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Cache of the stored theme code, refreshed by getThemeCode and setThemeCode.
     */
    int themeCode = DEFAULT_THEME_CODE;
    private static final String TAG = AppPreferences.class.getSimpleName();
    /**
     * Context kept from initPreferences and used to build the debug component name and reach the
     * PackageManager.
     */
    private Context context;
    Gson gson = new Gson();

    public boolean isLocationSettled() {
        return preferences.getBoolean(LOCATION_SETTLED_KEY, false);
    }

    public double getLongitude() {
        // Stored as a float and widened to double; returns 2.2 when the key was never written.
        longitude = preferences.getFloat(LOCATION_LONGITUDE_KEY, 2.2f);
        return longitude;
    }

    /**
     * Updates the cached field at once and writes on a new thread; this write also sets the
     * settled flag that isLocationSettled reads.
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
        rx.Observable.just(longitude).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Float) o);
            }

            public void store(Float x) {
                preferences.edit().putFloat(LOCATION_LONGITUDE_KEY, x).putBoolean(LOCATION_SETTLED_KEY, true).apply();
            }
        });
    }

    public double getLatitude() {
        // Returns 48.5 when the key was never written.
        latitude = preferences.getFloat(LOCATION_LATITUDE_KEY, 48.5f);
        return latitude;
    }

    /**
     * Unlike setLongitude, this write leaves the settled flag unchanged.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
        rx.Observable.just(latitude).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Float) o);
            }

            public void store(Float x) {
                preferences.edit().putFloat(LOCATION_LATITUDE_KEY, x).apply();
            }
        });
    }

    /**
     * Calling again replaces the stored context but keeps the existing preferences and editor.
     */
    public void initPreferences(Context context) {
        this.context = context;
        if (preferences == null) preferences = context.getSharedPreferences(PREFS_NAME_KEY, Context.MODE_PRIVATE);
        if (editor == null) editor = preferences.edit();
    }

    public boolean isDefaultTheme() {
        return getThemeCode() == DEFAULT_THEME_CODE;
    }

    public int getThemeCode() {
        // Uses the literal key "themeCode" and returns DEFAULT_THEME_CODE when nothing is stored.
        themeCode = preferences.getInt("themeCode", DEFAULT_THEME_CODE);
        return themeCode;
    }

    public void setThemeCode(int themeCode) {
        this.themeCode = themeCode;
        // Writes through the shared editor on the calling thread, unlike the Rx-based setters.
        editor.putInt("themeCode", themeCode).apply();
    }

    /**
     * Lazily creates the single instance; it has no preferences until initPreferences is called on
     * it.
     */
    public static AppPreferences getInstance() {
        if (instance == null) instance = new AppPreferences();
        return instance;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the directory chain on external storage when it is absent and returns the File
     * without checking whether creation worked.
     */
    public static File getExternalDir(String name) {

        File ret = new File(Environment.getExternalStorageDirectory(), name);

        if (!ret.exists())
            ret.mkdirs();

        return ret;
    }

    public boolean isRingerNormal(Context context) {

        return ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    @SuppressWarnings("deprecation")
    public static boolean isSdkAtLeast(int value) {
        return Build.VERSION.SDK_INT >= value;
    }

    /**
     * Returns a non-null result: a failed lookup is printed and replaced by an empty PackageInfo
     * whose fields keep their defaults, such as versionCode 0 and a null versionName.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null) {
            pi = new PackageInfo();
            
        }

        return pi;
    }

    public int getDeviceRegisteredCount(Context context) {
        return preferences.getInt(DEVICE_REGISTERED_KEY, 0);
    }

    public void setDeviceRegisteredCount(int value) {
        // The background write goes through the shared editor rather than a new one.
        rx.Observable.just(value).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer value) {
                editor.putInt(DEVICE_REGISTERED_KEY, value).apply();
            }
        });
    }

    public static void clearLibraryCache() {
        BitmapAjaxCallback.clearCache();
    }

    public boolean isDarkTheme(Context context) {
        return preferences.getBoolean(DARK_THEME_KEY, false);
    }

    public void setDarkTheme(boolean value) {
        preferences.edit().putBoolean(DARK_THEME_KEY, value).apply();
    }

    public boolean isNoWifiNoImage(Context context) {
        return preferences.getBoolean(NO_WIFI_NO_IMAGE_KEY, false);
    }

    public void setNoWifiNoImage(Context context, boolean value) {
        preferences.edit().putBoolean(NO_WIFI_NO_IMAGE_KEY, value).apply();
    }

    /**
     * The contains check makes the result false whenever the key was never stored.
     */
    public boolean isAutoCheckUpdate() {
        return preferences.contains(AUTO_CHECK_UPDATE_KEY)
                && preferences.getBoolean(AUTO_CHECK_UPDATE_KEY, false);
    }

    public void setAutoCheckUpdate(boolean value) {
        rx.Observable.just(value).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Boolean) o);
            }

            public void store(Boolean value) {
                preferences.edit().putBoolean(AUTO_CHECK_UPDATE_KEY, value).apply();
            }
        });
    }

    public int getNewsTextSize(Context context) {
        // Defaults to 1 when no size was chosen.
        return preferences.getInt(NEWS_TEXT_SIZE_KEY, 1);
    }
    public void setNewsTextSize(Context context, int textSize) {
        preferences.edit().putInt(NEWS_TEXT_SIZE_KEY, textSize).apply();
    }

    public boolean isPushOfflineEnabled() {
        // Defaults to true, so offline push stays on until it is turned off; ActivityStackManager
        // reads this before stopping push on exit.
        return preferences.getBoolean(PUSH_OFFLINE_ENABLE_KEY, true);
    }

    public void setPushOfflineEnabled(boolean value) {
        rx.Observable.just(value).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Boolean) o);
            }

            public void store(Boolean value) {
                preferences.edit().putBoolean(PUSH_OFFLINE_ENABLE_KEY, value).apply();
            }
        });
    }

    public boolean isDeviceRegisteredSet() {
        // False until setDeviceRegistered has stored a value.
        return preferences.contains(DEVICE_REGISTERED_SET_KEY) && preferences.getBoolean(DEVICE_REGISTERED_SET_KEY, false);
    }

    public void setDeviceRegistered(boolean registered) {
        rx.Observable.just(registered).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Boolean) o);
            }

            public void store(Boolean registered) {
                preferences.edit().putBoolean(DEVICE_REGISTERED_SET_KEY, registered).apply();

            }
        });
    }

    public void setPushId(String pushId) {
        rx.Observable.just(pushId).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((String) o);
            }

            public void store(String pushId) {
                preferences.edit().putString(PUSH_ID_KEY, pushId).apply();
            }
        });
    }

    public String getPushId(Context context) {
        return preferences.getString(PUSH_ID_KEY, null);
    }

    public String getTextSize(Context context) {
        return preferences.getString(TEXT_SIZE_KEY, TEXT_SIZE_MIDDLE);
    }

    public void setTextSize(Context context, String textSize) {
        // The value is logged on the calling thread and stored later on a new thread.
        Logger.log(TAG, "setTextSize:" + textSize);
        rx.Observable.just(textSize).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((String) o);
            }

            public void store(String textSize) {
                preferences.edit().putString(TEXT_SIZE_KEY, textSize).apply();
            }
        });
    }

    public void saveCookie(String cookie) {
        Logger.log(TAG, "saveCookieSet:" + cookie);
        rx.Observable.just(cookie).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((String) o);
            }

            public void store(String cookieSetStr) {
                preferences.edit().putString(COOKIE_KEY, cookieSetStr).apply();
            }
        });
    }

    public String getCookie() {
        // Returns an empty string, not null, when no cookie is stored.
        return preferences.getString(COOKIE_KEY, "");
    }

    public String getStringValue(String key) {
        // Returns null for a missing key, unlike getCookie.
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Returns false for a missing key.
        return preferences.getBoolean(key, false);
    }

    public void setForceUpdate(boolean forceUpdate) {
        editor.putBoolean(FORCE_UPDATE_KEY, forceUpdate).apply();
    }

    public boolean isForceUpdate(Context context) {
        return preferences.getBoolean(FORCE_UPDATE_KEY, false);
    }

    public void removeKey(String key) {
        // Removes the key through the shared editor, and only when it is present.
        if (preferences.contains(key)) editor.remove(key).apply();
    }

    public void setUser(User user) {
        // Stored as JSON under the key "user"; getUser returns null when nothing is stored, and
        // clearUser removes the same key.
        saveObject("user", user);
    }

    public User getUser() {
        return getObject("user", User.class);
    }

    public void clearUser(Context context) {
        editor.remove("user").apply();
    }

    public void incrementUnreadMsgCount() {
        // Reads the current count on the calling thread and writes that count plus one on a new
        // thread, e.g. a stored 4 becomes 5.
        rx.Observable.just(getUnreadMsgCount()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_MSG_COUNT_KEY, unreadMsgCount + 1).apply();
            }
        });
    }

    public int getUnreadAuthorMsgCount() {
        // Returns 0 when no author message has been counted.
        return preferences.getInt(UNREAD_AUTHOR_MSG_KEY, 0);
    }

    public void incrementUnreadAuthorMsgCount() {
        // Same read-then-increment pattern as incrementUnreadMsgCount, applied to the
        // author-message key.
        rx.Observable.just(getUnreadAuthorMsgCount()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_AUTHOR_MSG_KEY, unreadMsgCount + 1).apply();
            }
        });
    }

    public void clearUnreadAuthorMsgCount() {
        // The emitted 0 only triggers the background write; store writes 0 whatever value it
        // receives.
        rx.Observable.just(0).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_AUTHOR_MSG_KEY, 0).apply();
            }
        });
    }

    public int getUnreadSysMsgCount() {
        return preferences.getInt(UNREAD_SYS_MSG_KEY, 0);
    }

    public void incrementUnreadSysMsgCount() {
        // Increments the system-message count on a new thread, starting from the value read on the
        // caller thread.
        rx.Observable.just(getUnreadSysMsgCount()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_SYS_MSG_KEY, unreadMsgCount + 1).apply();
            }
        });
    }

    public void clearUnreadSysMsgCount() {
        // Resets the system-message count to 0 on a new thread.
        rx.Observable.just(0).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_SYS_MSG_KEY, 0).apply();
            }
        });
    }

    public int getUnreadCommentReplyCount() {
        return preferences.getInt(UNREAD_COMMENT_REPLY_KEY, 0);
    }

    public void incrementUnreadCommentReplyCount() {
        // Increments the comment-reply count on a new thread, starting from the value read on the
        // caller thread.
        rx.Observable.just(getUnreadCommentReplyCount()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_COMMENT_REPLY_KEY, unreadMsgCount + 1).apply();
            }
        });
    }

    public void clearUnreadCommentReplyCount() {
        // Resets the comment-reply count to 0 on a new thread.
        rx.Observable.just(0).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_COMMENT_REPLY_KEY, 0).apply();
            }
        });
    }

    public int getUnreadCommentLikeCount() {
        return preferences.getInt(UNREAD_COMMENT_LIKE_KEY, 0);
    }

    public void incrementUnreadCommentLikeCount() {
        // Increments the comment-like count on a new thread, starting from the value read on the
        // caller thread.
        rx.Observable.just(getUnreadCommentLikeCount()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_COMMENT_LIKE_KEY, unreadMsgCount + 1).apply();
            }
        });
    }

    public void clearUnreadCommentLikeCount() {
        // Resets the comment-like count to 0 on a new thread.
        rx.Observable.just(0).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_COMMENT_LIKE_KEY, 0).apply();
            }
        });
    }

    public void clearUnreadMsgCount() {
        // Resets the general unread count to 0 on a new thread; the per-type counts above are
        // cleared separately.
        rx.Observable.just(0).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((Integer) o);
            }

            public void store(Integer unreadMsgCount) {
                preferences.edit().putInt(UNREAD_MSG_COUNT_KEY, 0).apply();
            }
        });
    }

    public int getUnreadMsgCount() {
        return this.preferences.getInt(UNREAD_MSG_COUNT_KEY, 0);
    }

    public String getPushTag(Context context) {
        // Uses the literal key "pushTag" and returns null when unset.
        return preferences.getString("pushTag", null);
    }

    public void setPushTag(String pushTag) {
        rx.Observable.just(pushTag).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((String) o);
            }

            public void store(String pushTag) {
                preferences.edit().putString("pushTag", pushTag).apply();
            }
        });
    }

    public void setFirstId(String firstId) {
        // The background write uses the shared editor under the literal key "firstId".
        rx.Observable.just(firstId).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((String) o);
            }

            public void store(String firstId) {
                editor.putString("firstId", firstId).apply();
            }
        });
    }

    public String getFirstId() {
        return preferences.getString("firstId", null);
    }

    public void setCookieSet(HashSet<String> cookieSet) {
        // The background write stores the set through the shared editor under COOKIE_SET_KEY.
        rx.Observable.just(cookieSet).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                store((HashSet) o);
            }

            public void store(HashSet<String> cookieSet) {
                editor.putStringSet(COOKIE_SET_KEY, cookieSet).apply();
            }
        });
    }

    public HashSet<String> getCookieSet() {
        // Returns an empty HashSet when nothing is stored; otherwise the stored set is cast to
        // HashSet.
        return (HashSet<String>) preferences.getStringSet(COOKIE_SET_KEY, new HashSet<String>());
    }

    public void saveObject(String key, Object object) {
        // A null object is rejected with IllegalArgumentException before the key is checked; the
        // value is stored as Gson JSON through the shared editor.
        if (object == null) throw new IllegalArgumentException("object is null");
        if (key.equals("") || key == null) throw new IllegalArgumentException("key is empty or null");
        editor.putString(key, gson.toJson(object)).apply();
    }

    /**
     * Returns null when the key is absent; a stored string that Gson cannot parse into clazz is
     * turned into an IllegalArgumentException.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        T object = null;
        if (json != null) {
            try {
                object = gson.fromJson(json, clazz);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }
        return object;
    }

    /**
     * Cache of the stored test-device flag, refreshed on each isTestDevice call.
     */
    private boolean isTestDevice = false;

    public boolean isTestDevice() {
        isTestDevice = preferences.getBoolean("isTestDevice", false);
        return isTestDevice;
    }

    public void setTestDevice(boolean testDevice) {
        editor.putBoolean("isTestDevice", testDevice).apply();
    }

    /**
     * Disables the Debug activity component through the context from initPreferences, then clears
     * the test-device flag.
     */
    public void disableDebugEntry() {
        Log.d(TAG, ">>>>关闭调试入口");
        disableComponent(new ComponentName(context, "com.elsaria.minerva.ui.activity.Debug"));
        setTestDevice(false);
    }

    /**
     * Enables the Debug activity component and records the device as a test device.
     */
    public void enableDebugEntry() {
        Log.d(TAG, ">>>>开启调试入口");
        enableComponent(new ComponentName(context, "com.elsaria.minerva.ui.activity.Debug"));
        setTestDevice(true);
    }

    /**
     * DONT_KILL_APP changes the component state without stopping the running process.
     */
    private void enableComponent(ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
