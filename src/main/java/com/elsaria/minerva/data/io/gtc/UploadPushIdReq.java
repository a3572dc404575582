/*
 * Registers a push token with the server by putting the shared AppConstants.ssid and the given
 * pushId in the URL query. A resultCode 200 reply triggers onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class UploadPushIdReq extends Action {
    String pushId;

    public UploadPushIdReq(Context context, String pushId) {
        super(context);
        this.pushId = pushId;
    }

    @Override
    public String getName() {
        return UploadPushIdReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/device/addToken?ssid=" + AppConstants.ssid + "&token=" + pushId;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        // Only the common result fields are parsed, since no payload is read from this reply.
        CommonResult res = getFromGson(result, new TypeToken<CommonResult>() {});
        if (res != null && res.resultCode == 200) {
            // Any other code or a null parse skips the callback, but the parsed result is still
            // returned.
            onSafeCompleted(true);
        }
        return res;
    }
}
