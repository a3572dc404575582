package com.elsaria.minerva.account;

import android.content.Context;

import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;

/**
 * The signed-in user, as stored by the login.
 */
public class UserSession {
    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) instance = new UserSession();
        return instance;
    }

    private UserSession() {
    }

    /**
     * Null when no one is signed in.
     */
    public User getUser(Context context) {
        return AppPreferences.getInstance().getUser();
    }
}
