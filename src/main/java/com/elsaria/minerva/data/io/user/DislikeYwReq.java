/*
 * Sends an unlike to the quick path, passing the id under newsId in the query string with no
 * params. A resultCode 200 reply calls onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class DislikeYwReq extends Action {
    String id;

    public DislikeYwReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return DislikeYwReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The key is newsId even though the path is quick, so id 7 gives
        // .../quick/unlike?newsId=7.
        return SERVER + "/quick/unlike?newsId=" + id;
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
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }
}
