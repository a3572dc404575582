/*
 * Likes an item through the quick endpoint, sending the id as newsId in the query string. A
 * decoded reply with resultCode 200 makes parse() call onSafeCompleted with true; anything else
 * only returns the result.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 要闻点赞
 */
public class LikeYwReq extends Action {

    String id;

    public LikeYwReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return LikeYwReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/quick/like?newsId=" + id;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        // A null from getFromGson falls through the check below and is returned as null.
        CommonResult res = getFromGson(response, new TypeToken<CommonResult>() {
        });
        if (res != null
                && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }
}
