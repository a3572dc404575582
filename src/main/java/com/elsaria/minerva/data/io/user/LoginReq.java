/*
 * Logs in with a phone number and password: params() posts both, and parse() decodes a User from
 * the reply's entity field, tags it with login type phone and hands it to onSafeCompleted. Only a
 * 200 result with a non-null entity reaches listeners. The decoded result is returned whether or
 * not it succeeded.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginReq extends Action {

    public static final String TYPE_PHONE = "phone";

    String phone;
    String password;

    public LoginReq(Context context, String phone, String password) {
        super(context);
        this.phone = phone;
        this.password = password;
        saveCookie = true;
    }

    @Override
    public String getName() {
        return LoginReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/clientuser/login";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", TextUtils.isEmpty(phone) ? "" : phone);
        params.put("password", TextUtils.isEmpty(password) ? "" : password);
        return params;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        RealResult res = getFromGson(response, new TypeToken<RealResult>() {
        });

        if (res != null
                && res.entity != null
                && res.resultCode == 200) {
            // The login type is set on the client side rather than taken from the server, so every
            // user from this request reads as phone.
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
