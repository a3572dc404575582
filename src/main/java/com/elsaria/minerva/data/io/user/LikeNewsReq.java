/*
 * Posts a like for an article id given in the query string and reports true to onSafeCompleted
 * when the decoded reply has resultCode 200. The decoded result is returned either way, so the
 * caller can inspect failures.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 文章点赞
 */
public class LikeNewsReq extends Action {

    String id;

    public LikeNewsReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return LikeNewsReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/news/like?newsId=" + id;
    }

    @Override
    public HashMap<String, String> params() {
        // No parameter map; the only value sent is the id inside url().
        return null;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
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
