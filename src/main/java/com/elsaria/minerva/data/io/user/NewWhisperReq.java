/*
 * Posts a message's content together with userId and clientUserId to the addMessage endpoint.
 * parse() reports true to onSafeCompleted when the reply has resultCode 200 and returns the
 * decoded result either way.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 新发消息
 */
public class NewWhisperReq extends Action {

    String userId;
    String clientUserId;
    String content;

    public NewWhisperReq(Context context, String userId, String clientUserId, String content) {
        super(context);
        this.userId = userId;
        this.clientUserId = clientUserId;
        this.content = content;
    }

    @Override
    public String getName() {
        return NewWhisperReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/user/addMessage";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // Unlike the other requests here, values are put in as given. HashMap accepts null values,
        // so a null field lands in the map as null rather than as an empty string.
        params.put("userId", userId);
        params.put("clientUserId", clientUserId);
        params.put("content", content);
        return params;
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
