/*
 * Sends a collect request for one news item, putting its id in the query string as newsId. A
 * resultCode 200 reply triggers onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class AddNewsFavorite extends Action {
    String id;

    public AddNewsFavorite(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return AddNewsFavorite.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/news/collect?newsId=" + id;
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
        CommonResult res = getFromGson(result, new TypeToken<CommonResult>() {});
        // A null parse or another code skips the callback. The result is still returned, so the
        // caller can inspect resultCode.
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }
}
