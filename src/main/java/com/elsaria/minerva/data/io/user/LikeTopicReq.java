/*
 * Likes a topic by id, passed as topicId in the query string. parse() reports true to
 * onSafeCompleted only for a resultCode of 200 and returns the decoded result in every case.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 点赞话题
 */
public class LikeTopicReq extends Action {
    String id;

    public LikeTopicReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return LikeTopicReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The id goes in unescaped, so characters that are special in a URL are sent as they are.
        return SERVER + "/topic/like?topicId=" + id;
    }

    @Override
    public HashMap<String, String> params() {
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
