/*
 * Resets the password for a phone number. params() posts the phone, the new password twice (as
 * password and verifyPassword) and the verification code, sending each null or empty value as an
 * empty string. parse() reports true to onSafeCompleted for a resultCode of 200.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 重置密码
 */
public class ResetPwdReq extends Action {

    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_WECHAT = "Wechat";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_SINA_WEIBO = "SinaWeibo";

    String phone;
    String password;
    String verifyCode;

    public ResetPwdReq(Context context, String phone, String password, String verifyCode) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;
        saveCookie = true;
    }

    @Override
    public String getName() {
        return ResetPwdReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/clientuser/resetpwd";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", TextUtils.isEmpty(phone) ? "" : phone);
        params.put("password", TextUtils.isEmpty(password) ? "" : password);
        // The confirmation field copies password, so any value given is confirmed against itself.
        params.put("verifyPassword", TextUtils.isEmpty(password) ? "" : password);
        params.put("verifyCode", TextUtils.isEmpty(verifyCode) ? "" : verifyCode);
        return params;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        CommonResult res = getFromGson(response, new TypeToken<CommonResult>() {
        });
        // Nothing but the result code is read from the reply. The decoded CommonResult is returned
        // for callers to inspect when the code is not 200.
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
