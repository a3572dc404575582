/*
 * Lets the user sign in either with a phone number and password or through Weibo, WeChat or QQ
 * authorization via ShareHelper. Phone login validates the inputs, sends the MD5 hex of the
 * password with LoginReq and passes the returned user to completeLogin. Social login arrives as an
 * EventBus user callback, which triggers SocialLoginReq and then the same completeLogin.
 * completeLogin stores the user, syncs the push ID to the server when needed, broadcasts the login
 * and closes the screen. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.LoginReq;
import com.elsaria.minerva.data.io.user.SocialLoginReq;
import com.elsaria.minerva.data.io.user.UpdateUserInfoReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.Md5Utils;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements EventBus.UserChangeListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        // Registration has to be in place before any authorization button is pressed, or
        // onUserUpdated would not receive the third-party user.
        EventBus.getInstance().register(this);
        initViews();
    }

    AQuery viewHelper;

    void initViews() {
        viewHelper = new AQuery(this);
        // Each social button only starts authorization; the result comes back through
        // onActivityResult and then reaches onUserUpdated.
        viewHelper.id(R.id.btn_login_weibo).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.with(LoginActivity.this).authorize(SHARE_MEDIA.SINA);
            }
        });
        viewHelper.id(R.id.btn_login_weixin).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.with(LoginActivity.this).authorize(SHARE_MEDIA.WEIXIN);
            }
        });
        viewHelper.id(R.id.btn_login_qq).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.with(LoginActivity.this).authorize(SHARE_MEDIA.QQ);
            }
        });
        viewHelper.id(R.id.btn_login_forget).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startForgetPwd(LoginActivity.this);
            }
        });
        viewHelper.id(R.id.btn_login_register).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startRegister(LoginActivity.this);
            }
        });
        viewHelper.id(R.id.btn_login).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        viewHelper.id(R.id.btn_close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in order: empty phone, then empty password, then phone format; each failure shows
     * its own toast and returns before any request is sent.
     */
    private void login() {
        Editable plane = viewHelper.id(R.id.et_login_uname).getEditable();
        Editable pwd = viewHelper.id(R.id.et_login_pwd).getEditable();
        if (TextUtils.isEmpty(plane)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_phone);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_pwd);
            return;
        }

        if (!CountFormatter.isPhoneNumber(plane.toString())) {
            Navigator.showToast(getApplicationContext(), R.string.tip_invalid_phone);
            return;
        }
        // Only the hex digest is sent; it is final so the callback can store the same value on the
        // returned user.
        final String md5Hex = Md5Utils.md5Hex(pwd.toString());
        new LoginReq(this, plane.toString(), md5Hex).execute(new Action.Callback<User>() {
            @Override
            public void onCompleted(User data) {
                loadingDialog.dismiss();
                // The server's user object receives the hashed password before completeLogin
                // persists it.
                data.setPassword(md5Hex);
                completeLogin(data, null);
            }

            @Override
            public void progress() {
                // progress shows the loading dialog, and both onCompleted and onError dismiss it.
                loadingDialog.show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                Navigator.showToastText(getApplicationContext(), errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled authorization, are ignored entirely.
        if (resultCode == RESULT_OK) {
            // For request code 8020 the phone and password extras fill the two fields and login
            // runs after a one second delay; any other code is forwarded to ShareHelper to finish
            // a social authorization.
            if (requestCode == 8020) {
                String phone = data.getStringExtra("phone");
                String password = data.getStringExtra("password");
                viewHelper.id(R.id.et_login_uname).text(phone);
                viewHelper.id(R.id.et_login_pwd).text(password);
                AQUtility.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                }, 1000);

            } else {
                ShareHelper.with(this).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * UserChangeListener 第三方授权获取到的用户信息
     *
     * @param socialUser
     */
    @Override
    public void onUserUpdated(final User socialUser) {
        // The social login request is retried up to three times; if it still fails the activity
        // closes without a message.
        new SocialLoginReq(this, socialUser).setRetry(3).execute(new Action.Callback<User>() {
            @Override
            public void onCompleted(User data) {
                completeLogin(data, socialUser);
            }

            @Override
            public void progress() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                finish();
            }
        });
    }

    /**
     * socialUser is null for phone login; for social login its openid is copied onto the server's
     * user.
     */
    private void completeLogin(User data, User socialUser) {
        if (socialUser != null)
            data.setOpenid(socialUser.getOpenid());
        // 登录信息更新
        AppPreferences.getInstance().setUser(data);
        String pushId = AppPreferences.getInstance().getPushId(getApplicationContext());
        // Syncs the device push ID when the server has none, or when both are set and differ.
        // Example: server "a" and device "b" sends an update and stores "b"; server "a" and an
        // empty device value keeps "a"; an empty server value always sends the device value, even
        // an empty one.
        if (TextUtils.isEmpty(data.getPushId()) ||
                (!TextUtils.isEmpty(data.getPushId()) && !TextUtils.isEmpty(pushId) && !data.getPushId().equals(pushId))) {
            User user = new User();
            user.setPushId(pushId);
            // The update is sent with a null callback, so login continues without waiting for its
            // outcome.
            new UpdateUserInfoReq(this, user).execute(null);
            data.setPushId(pushId);
        }
        // Saved a second time so the stored user carries the push ID that may have been replaced
        // just above.
        AppPreferences.getInstance().setUser(data);
        EventBus.getInstance().notifyLogin(data);
        finish();
    }

    /**
     * Any login broadcast on the EventBus closes this screen.
     */
    @Override
    public void onUserLogin(User user) {
        finish();
    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onIconChanged(String icon) {

    }

    @Override
    public void onNicknameChanged(String nickname) {

    }

    @Override
    public void onIntroductionChanged(String introduction) {

    }
}
