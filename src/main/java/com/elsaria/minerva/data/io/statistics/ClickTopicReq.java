/*
 * Reports a read of a topic by putting type and id in the query string. parse only turns the reply
 * into a CommonResult and returns it, with no resultCode check and no onSafeCompleted call.
 */
package com.elsaria.minerva.data.io.statistics;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class ClickTopicReq extends Action {
    /**
     * Fixed to "topic", so every request built here carries type=topic in its URL.
     */
    String type = "topic";
    String id;

    public ClickTopicReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return ClickTopicReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/position/readcount?type=" + type + "&id=" + id;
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
        return res;
    }
}
