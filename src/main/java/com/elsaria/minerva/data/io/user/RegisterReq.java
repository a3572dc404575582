/*
 * Registers a new account from a phone, password, nickname and verification code. params() posts
 * those values, sending empty strings for null or empty ones, with a fixed loginType of phone.
 * parse() decodes the new User, marks it as a phone login and passes it to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 注册
 */
public class RegisterReq extends Action {

    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_WECHAT = "Wechat";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_SINA_WEIBO = "SinaWeibo";

    String phone;
    String password;
    String nickname;
    String verifyCode;

    /**
     * The argument order is phone, password, verifyCode, nickname, which differs from the field
     * order, so callers must pass the code before the nickname.
     */
    public RegisterReq(Context context, String phone, String password, String verifyCode, String nickname) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;
        this.nickname = nickname;
        saveCookie = true;
    }

    @Override
    public String getName() {
        return RegisterReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/clientuser/register";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", TextUtils.isEmpty(phone) ? "" : phone);
        params.put("password", TextUtils.isEmpty(password) ? "" : password);
        // verifyPassword is filled from the same password value, so the two always match.
        params.put("verifyPassword", TextUtils.isEmpty(password) ? "" : password);
        params.put("nickname", TextUtils.isEmpty(nickname) ? "" : nickname);
        params.put("verifyCode", TextUtils.isEmpty(verifyCode) ? "" : verifyCode);
        params.put("loginType", TYPE_PHONE);
        return params;

    }

    @Override
    public CommonResult parse(String response) throws Exception {
        RealResult res = getFromGson(response, new TypeToken<RealResult>() {
        });

        // Success here depends only on a non-null entity. resultCode is not checked, so an entity
        // returned with any code still reaches listeners.
        if (res != null && res.entity != null) {
            res.entity.setLoginType(TYPE_PHONE);
            onSafeCompleted(res.entity);
        }
        return res;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    class RealResult extends CommonResult {
        User entity;
    }
}
