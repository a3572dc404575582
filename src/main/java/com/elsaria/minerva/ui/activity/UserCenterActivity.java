/*
 * Shows the user's personal center screen with the welcome theme and, on Android 6.0 and later, a
 * white light-style status bar with the content laid out beneath it.
 */
package com.elsaria.minerva.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.base.BaseActivity;

/**
 * 用户个人中心
 */
public class UserCenterActivity extends BaseActivity {

    private static final String TAG = UserCenterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the window and its views
        // are created.
        setTheme(R.style.Welcome);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            // 浅色状态栏，内容延伸到状态栏下方
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

}
