/*
 * Requests a verification code for a phone number by posting the number under the phone key.
 * parse() reports true to onSafeCompleted only when the reply's resultCode is 200.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 获取验证码
 */
public class GetVerifyCodeReq extends Action {

    String phone;

    public GetVerifyCodeReq(Context context, String phone) {
        super(context);
        this.phone = phone;
        // Turns on the inherited saveCookie flag for this request.
        saveCookie = true;
    }

    @Override
    public String getName() {
        return GetVerifyCodeReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/verify/code";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // TextUtils.isEmpty treats null and empty alike, so a missing phone is sent as an empty
        // string rather than leaving the key out.
        params.put("phone", TextUtils.isEmpty(phone) ? "" : phone);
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
