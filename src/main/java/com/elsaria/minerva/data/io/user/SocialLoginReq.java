/*
 * Signs a user in through an outside account by posting the full User profile to the register
 * endpoint. One constructor builds the User from a name and login type; the other takes a caller's
 * User as it is. params() flattens that User into sixteen string fields, sending empty strings for
 * missing ones. parse() decodes the returned User, overwrites its login type, and its username
 * when one was given, with this request's values, and passes it to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 第三方登录
 */
public class SocialLoginReq extends Action {

    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_WECHAT = "Wechat";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_SINA_WEIBO = "SinaWeibo";

    String uname;
    String password;
    /**
     * This is the login type that parse() applies to the returned user. The User constructor
     * copies it from user at construction, so later changes to the user's login type do not affect
     * it.
     */
    String loginType;
    User user;

    /**
     * params() reads every value from user, which this constructor makes from the given fields.
     */
    public SocialLoginReq(Context context, String uname, String password, String loginType) {
        super(context);
        this.uname = uname;
        this.password = password;
        this.loginType = loginType;
        saveCookie = true;
        user = new User();
        user.setUsername(uname);
        user.setLoginType(loginType);
    }

    /**
     * This path leaves uname null and does not set saveCookie, so parse() keeps the server's
     * username. user must be non-null, or getLoginType() throws.
     */
    public SocialLoginReq(Context context, User user) {
        super(context);
        this.user = user;
        loginType = user.getLoginType();
    }

    @Override
    public String getName() {
        return SocialLoginReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/clientuser/register";
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // Every value is read from user at call time, so changes made to a passed-in User after
        // construction are sent.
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
        // This local shadows the loginType field and is read from user, so params() and parse()
        // can differ if the user's login type changes after construction.
        String loginType = user.getLoginType();

        // Each key is always present; a null or empty value is sent as an empty string.
        params.put("openid", TextUtils.isEmpty(openid) ? "" : openid);
        params.put("pushId", TextUtils.isEmpty(pushId) ? "" : pushId);
        params.put("location", TextUtils.isEmpty(location) ? "" : location);
        params.put("state", TextUtils.isEmpty(state) ? "" : state);
        params.put("city", TextUtils.isEmpty(city) ? "" : city);
        params.put("address", TextUtils.isEmpty(address) ? "" : address);
        params.put("gender", TextUtils.isEmpty(gender) ? "" : gender);
        params.put("introduction", TextUtils.isEmpty(introduction) ? "" : introduction);
        params.put("age", TextUtils.isEmpty(age) ? "" : age);
        params.put("email", TextUtils.isEmpty(email) ? "" : email);
        params.put("phone", TextUtils.isEmpty(phone) ? "" : phone);
        params.put("name", TextUtils.isEmpty(name) ? "" : name);
        params.put("userIcon", TextUtils.isEmpty(userIcon) ? "" : userIcon);
        params.put("nickname", TextUtils.isEmpty(nickname) ? "" : nickname);
        params.put("username", TextUtils.isEmpty(username) ? "" : username);
        params.put("loginType", TextUtils.isEmpty(loginType) ? "" : loginType);
        return params;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        RealResult res = getFromGson(response, new TypeToken<RealResult>() {
        });

        if (res != null && res.entity != null
                && res.resultCode == 200) {
            // The entity's login type, and its username when this request was given one, are
            // replaced by this request's fields, so the server's values for them never reach
            // listeners.
            if (uname != null) res.entity.setUsername(uname);
            res.entity.setLoginType(loginType);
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
