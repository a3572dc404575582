/*
 * Sends a feedback text and optional contact details to the server's /feedback/add endpoint and
 * reports success through onSafeCompleted(true). The Action base class runs the request. This
 * class supplies the endpoint, the parameters and the parsing of the reply.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedbackReq extends Action {
    String content;
    String contact;

    public FeedbackReq(Context context, String content, String contact) {
        super(context);
        this.content = content;
        this.contact = contact;
    }

    @Override
    public String getName() {
        return FeedbackReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/feedback/add";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // Null or empty input is sent as an empty string, so both keys are present in every
        // request.
        params.put("content", TextUtils.isEmpty(content) ? "" : content);
        params.put("contact", TextUtils.isEmpty(contact) ? "" : contact);
        return params;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        CommonResult res = getFromGson(response, new TypeToken<CommonResult>() {
        });
        // Only a parsed result with code 200 counts as success. With any other code, or a null
        // result, the result is returned without calling onSafeCompleted.
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }

    @Override
    public boolean appendUrlParams() {
        // Returning false keeps the parameters out of the URL.
        return false;
    }
}
