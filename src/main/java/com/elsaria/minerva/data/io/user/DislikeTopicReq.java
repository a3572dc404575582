/*
 * Sends an unlike for a topic, with its id as topicId in the query string and no params.
 * resultCode 200 leads to onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class DislikeTopicReq extends Action {
    String id;

    public DislikeTopicReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return DislikeTopicReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // For example, id 42 gives .../topic/unlike?topicId=42.
        return SERVER + "/topic/unlike?topicId=" + id;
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
        // Another code or a null parse skips the callback, but the parsed result is still
        // returned.
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }
}
