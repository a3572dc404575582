package com.elsaria.minerva.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.data.db.DbService;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.io.Action;

/**
 * The application: starts the app's parts before the first screen.
 * The server address is the system property {@link #SERVER_PROPERTY} (e.g.
 * -Dminerva.server=http://127.0.0.1:8080), and Action.BASE when it is unset.
 */
public class App extends Application {
    public static final String SERVER_PROPERTY = "minerva.server";

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Action copies DEBUG when it is first loaded, so it is set before anything touches Action.
        AppConstants.DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppPreferences.getInstance().initPreferences(this);
        initConstants();
        Action.resetServer(System.getProperty(SERVER_PROPERTY, Action.BASE));
        Fresco.initialize(this);
        DbService.getInstance(this);
        UserDbService.getInstance(this);
        ChannelManager.getInstance().loadChannels(this);
    }

    private void initConstants() {
        String deviceNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceNum)) deviceNum = Build.SERIAL;
        AppConstants.DEVICE_NUM = AppConstants.deviceNum = AppConstants.deviceId = deviceNum;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
        AppConstants.SCREEN = AppConstants.SCREEN_SIZE = metrics.widthPixels + "*" + metrics.heightPixels;

        AppConstants.PUSH_ID = JPushInterface.getRegistrationID(this);
        AppPreferences.getInstance().setPushId(AppConstants.PUSH_ID);

        // no analytics key: the analytics stand-in records nothing
        AppConstants.ANALYTICS_CONFIG = new MobclickAgent.UMAnalyticsConfig(this, null, String.valueOf(AppConstants.MARKET_ID));
    }
}
