package com.elsaria.minerva.app;

import android.app.Activity;
import android.content.Context;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.Navigator;

/**
 * Version facts of the installed app, the session cookie, and the update check.
 */
public class AppContext {
    private static AppContext instance;

    public static AppContext getInstance() {
        if (instance == null) instance = new AppContext();
        return instance;
    }

    private AppContext() {
    }

    /**
     * The versionName of the installed package, e.g. "1.0.0".
     */
    public String getVersionName() {
        return AppPreferences.getPackageInfo(App.getInstance()).versionName;
    }

    public int getVersionCode() {
        return AppPreferences.getPackageInfo(App.getInstance()).versionCode;
    }

    /**
     * The JSESSIONID value that the last request with saveCookie received.
     */
    public String getCookie() {
        return AppPreferences.getInstance().getCookie();
    }

    /**
     * Updates are published through the app's store page, so the check opens it; without a store
     * app the install-market tip is shown.
     */
    public void checkUpdate(Context context) {
        try {
            Navigator.openMarket((Activity) context);
        } catch (Exception e) {
            Navigator.showToastText(context.getApplicationContext(), context.getString(R.string.tip_install_market));
        }
    }
}
