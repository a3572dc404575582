/*
 * Launch screen. It compares the version code stored in preferences with the app's current one and
 * opens the guide on the first launch of a newer version, otherwise the main screen. It then
 * closes itself.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.Logger;

/**
 * 启动页：本设备第一次打开这个版本时进入引导页，否则进入首页
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = AppPreferences.getInstance();
        int preVersion = preferences.getDeviceRegisteredCount(this);
        int cVersion = AppContext.getInstance().getVersionCode();
        Logger.info(TAG, "cVersion:" + cVersion + ",preVersion:" + preVersion);
        // Example: stored 5 and current 6 stores 6 and opens the guide. The next launch reads 6,
        // which is not below 6, and opens the main screen.
        if (preVersion < cVersion) {
            preferences.setDeviceRegisteredCount(cVersion);
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Closes this screen, so Back from the next screen does not return to it.
        finish();
    }
}
