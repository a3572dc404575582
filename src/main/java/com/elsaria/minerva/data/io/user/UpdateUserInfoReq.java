/*
 * Updates the user's profile on the server. params() either returns a map supplied by the caller
 * unchanged, or builds one from a User that keeps only the non-empty fields and logs each
 * resulting pair. parse() passes the returned User entity to onSafeCompleted when resultCode is
 * 200. The constructor chosen decides which source params() uses.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.utils.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * 更新用户信息
 */
public class UpdateUserInfoReq extends Action {

    User user;
    File file;
    /**
     * When non-null, this map wins over user and is returned as the very same object, so later
     * changes by the caller are sent too.
     */
    HashMap<String, String> params;

    /**
     * user must be non-null when params() runs, since every field is read from it.
     */
    public UpdateUserInfoReq(Context context, User user) {
        super(context);
        this.user = user;
    }

    /**
     * A null map here sends params() to the user branch with user null, which throws a
     * NullPointerException.
     */
    public UpdateUserInfoReq(Context context, HashMap<String, String> params) {
        super(context);
        this.params = params;
    }

    public UpdateUserInfoReq(Context context, User user, File file) {
        super(context);
        this.user = user;
        this.file = file;
    }

    @Override
    public String getName() {
        return UpdateUserInfoReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/clientuser/update";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params;
        if (this.params != null) {
            params = this.params;
        } else {
            params = new HashMap<>();
            String openid = user.getOpenid();
            String pushId = user.getPushId();
            String location = user.getLocation();
            String state = user.getState();
            String city = user.getCity();
            String address = user.getAddress();
            String gender = user.getGender();
            String introduction = user.getIntroduction();
            String age = user.getAge();
            String email = user.getEmail();
            String phone = user.getPhone();
            String name = user.getName();
            String userIcon = user.getUserIcon();
            String nickname = user.getNickname();
            String username = user.getUsername();
            String loginType = user.getLoginType();

            // Empty values are left out rather than sent as empty strings, so only fields with
            // content are sent and an empty field never appears in the request.
            if (!TextUtils.isEmpty(openid)) params.put("openid", openid);
            if (!TextUtils.isEmpty(pushId)) params.put("pushId", pushId);
            if (!TextUtils.isEmpty(location)) params.put("location", location);
            if (!TextUtils.isEmpty(state)) params.put("state", state);
            if (!TextUtils.isEmpty(city)) params.put("city", city);
            if (!TextUtils.isEmpty(address)) params.put("address", address);
            if (!TextUtils.isEmpty(gender)) params.put("gender", gender);
            if (!TextUtils.isEmpty(introduction))
                params.put("introduction", introduction);
            if (!TextUtils.isEmpty(age)) params.put("age", age);
            if (!TextUtils.isEmpty(email)) params.put("email", email);
            if (!TextUtils.isEmpty(phone)) params.put("phone", phone);
            if (!TextUtils.isEmpty(name)) params.put("name", name);
            if (!TextUtils.isEmpty(userIcon)) params.put("userIcon", userIcon);
            if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
            if (!TextUtils.isEmpty(username)) params.put("username", username);
            if (!TextUtils.isEmpty(loginType))
                params.put("loginType", loginType);

            // Logs each pair built from user under TAG; a map given to the constructor is not
            // logged.
            for (String key:params.keySet()){
                Logger.log(TAG,"key:"+key+",value:"+params.get(key));
            }
        }

        return params;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        RealResult res = getFromGson(response, new TypeToken<RealResult>() {
        });
        // entity is not null-checked, so a 200 reply without one passes null to listeners.
        if (res != null
                && res.resultCode == 200) {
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
