package cn.jpush.android.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK's JPushInterface (no registry serves it). There is no push service
 * here: stopping and resuming push only affect this process, and nothing is sent outside the app.
 * A message reaches the app as JPush delivers it: the broadcast ACTION_MESSAGE_RECEIVED with its
 * extras.
 * The registration id is derived from the device (its ANDROID_ID, or the build fingerprint when the
 * device has none) and the app's package, so it is stable for one install on one device.
 */
public class JPushInterface {

    /** The broadcast of a custom message, sent to the app's package as its category. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** The message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** A JSON object of the sender's own keys. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private JPushInterface() {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static String getRegistrationID(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null || device.length() == 0) {
            device = Build.FINGERPRINT;
        }
        String seed = device + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
