package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's UMShareAPI (no registry serves it). A sign-in service is not
 * rebuilt here: by default no one is signed in to a platform, so asking for the user's info answers
 * with an error. Test hook: only a test's own call to signInForTest signs a platform user in; then
 * the user's info is the values it gave (openid, name). Removing the authorization always
 * succeeds and signs that user out. Answers come on the main thread. No platform app returns
 * results, so onActivityResult has nothing to do.
 */
public class UMShareAPI {

    private static final Map<SHARE_MEDIA, Map<String, String>> signedIn = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Test hook: signs a user with these values in to the platform; null signs it out. */
    public static void signInForTest(SHARE_MEDIA platform, Map<String, String> info) {
        if (info == null) {
            signedIn.remove(platform);
        } else {
            signedIn.put(platform, info);
        }
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    private UMShareAPI() {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> info = signedIn.get(platform);
                if (info == null) {
                    listener.onError(platform, new IllegalStateException("not signed in to " + platform));
                } else {
                    listener.onComplete(platform, info);
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        signedIn.remove(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, Collections.<String, String>emptyMap());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
