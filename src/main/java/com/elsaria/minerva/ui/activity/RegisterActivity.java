/*
 * Registers a new user on the form inherited from ForgetPwdActivity and logs the user in on
 * success. A click on the commit button runs register(), which reads four fields, checks them with
 * the inherited checkForm and sends the phone number, hashed password and code as a RegisterReq.
 * The request's callbacks drive the inherited loading dialog. On success the user is saved to
 * preferences, login listeners are told, and the screen closes.
 */
package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.RegisterReq;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.Md5Utils;

/**
 * 新用户注册：手机号、验证码、密码；注册成功即登录。
 * 与找回密码同一表单，验证码与倒计时沿用 ForgetPwdActivity，提交改为注册
 */
public class RegisterActivity extends ForgetPwdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate, which sets up the action bar this call uses.
        getSupportActionBar().setTitle(R.string.register);
    }

    @Override
    void bindButtons() {
        // Keeps whatever the parent binds and adds the register commit on top.
        super.bindButtons();
        viewFinder.id(R.id.btn_register_commit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        Editable unameText = viewFinder.id(R.id.et_register_uname).getEditable();
        Editable verifyText = viewFinder.id(R.id.et_register_verify_code).getEditable();
        Editable pwdText = viewFinder.id(R.id.et_register_pwd).getEditable();
        Editable pwdAgainText = viewFinder.id(R.id.et_register_pwd_mksure).getEditable();

        // Nothing is sent unless checkForm accepts all four fields.
        if (checkForm(unameText, verifyText, pwdText, pwdAgainText)) {
            // The request carries the MD5 hex of the password, not its text, and the same hash is
            // saved with the user afterwards.
            final String md5Hex = Md5Utils.md5Hex(pwdText.toString());
            new RegisterReq(this, unameText.toString(), md5Hex, verifyText.toString(), null).execute(new Action.Callback<User>() {
                @Override
                public void onCompleted(User data) {
                    loadingDialog.dismiss();
                    // The user is given the hashed password before it is stored, so the saved user
                    // holds it.
                    data.setPassword(md5Hex);
                    AppPreferences.getInstance().setUser(data);
                    // Listeners are told only after the user is stored, then the screen closes.
                    EventBus.getInstance().notifyLogin(data);
                    finish();
                }

                @Override
                public void progress() {
                    loadingDialog.show();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    // The server's message is shown as is, and the form stays open for another
                    // try.
                    Navigator.showToastText(getApplicationContext(), errorMsg);
                }
            });
        }
    }
}
