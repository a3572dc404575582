package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.GetVerifyCodeReq;
import com.elsaria.minerva.data.io.user.ResetPwdReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.Md5Utils;

import java.util.Locale;

public class ForgetPwdActivity extends BaseActivity {

    private static final String TAG = ForgetPwdActivity.class.getSimpleName();
    com.androidquery.AQuery viewFinder;

    long countdownMillis = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setupToolbar();
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        bindButtons();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_forget_pwd);
    }

    void bindButtons() {
        viewFinder = new com.androidquery.AQuery(this);

        viewFinder.id(R.id.btn_get_verify_code).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        viewFinder.id(R.id.btn_register_commit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

    }

    private void startCountdown() {
        if (countdownMillis <= 0) {
            viewFinder.id(R.id.btn_get_verify_code).text(R.string.get_verify_code).enabled(true);
        } else {

            countdownMillis = countdownMillis - 1000;
            com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  // A finished screen stops counting.
                                  if (isFinishing()) return;
                                  viewFinder.id(R.id.btn_get_verify_code).text(String.format(Locale.CHINA, getString(R.string.wait_second), countdownMillis / 1000));
                                  startCountdown();
                              }
                          }
                    , 1000L);
        }
    }

    private void requestVerifyCode() {

        Editable unameText = viewFinder.id(R.id.et_register_uname).getEditable();

        if (TextUtils.isEmpty(unameText)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_phone);

        } else if (!CountFormatter.isPhoneNumber(unameText.toString())) {
            Navigator.showToast(getApplicationContext(), R.string.tip_invalid_phone);

        } else {

            GetVerifyCodeReq getVerifyCodeReq = new GetVerifyCodeReq(this, unameText.toString());
            getVerifyCodeReq.execute(new Action.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean model) {
                    onSuccess(model);
                }

                @Override
                public void progress() {
                    viewFinder.id(R.id.btn_get_verify_code).enabled(false);
                }

                @Override
                public void onError(int error, String message) {
                    viewFinder.id(R.id.btn_get_verify_code).enabled(true);
                    Navigator.showToastText(getApplicationContext(), "获取验证码失败：" + message);

                }

                public void onSuccess(Boolean b) {
                    Navigator.showToastText(getApplicationContext(), getString(R.string.tip_verify_sent));
                    viewFinder.id(R.id.btn_get_verify_code).enabled(false);
                    countdownMillis = 60 * 1000;
                    startCountdown();
                }
            });

        }

    }

    private void submitReset() {
        final Editable unameText = viewFinder.id(R.id.et_register_uname).getEditable();
        Editable verifyText = viewFinder.id(R.id.et_register_verify_code).getEditable();
        final Editable pwdText = viewFinder.id(R.id.et_register_pwd).getEditable();
        Editable pwdAgainText = viewFinder.id(R.id.et_register_pwd_mksure).getEditable();

        if (checkForm(unameText, verifyText, pwdText, pwdAgainText)) {
            final String md5 = Md5Utils.md5Hex(pwdText.toString());
            ResetPwdReq resetReq = new ResetPwdReq(this, unameText.toString(), md5, verifyText.toString());
            resetReq.execute(new Action.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean model) {
                    onSuccess(model);
                }

                @Override
                public void progress() {
                    loadingDialog.show();
                }

                @Override
                public void onError(int error, String message) {
                    loadingDialog.dismiss();
                    Navigator.showToastText(getApplicationContext(), message);

                }

                public void onSuccess(Boolean b) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("phone", unameText.toString());
                    intent.putExtra("password", pwdText.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }


    }

    /**
     * Shows the first fault of the form as a toast; true when the form can be sent.
     */
    boolean checkForm(Editable unameText, Editable verifyText, Editable pwdText, Editable pwdAgainText) {
        if (TextUtils.isEmpty(unameText)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_phone);
        } else if (TextUtils.isEmpty(verifyText)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_verifycode);
        } else if (TextUtils.isEmpty(pwdText)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_pwd);
        } else if (TextUtils.isEmpty(pwdAgainText)) {
            Navigator.showToast(getApplicationContext(), R.string.tip_empty_pwdmksure);

        } else if (!CountFormatter.isPhoneNumber(unameText.toString())) {
            Navigator.showToast(getApplicationContext(), R.string.tip_invalid_phone);

        } else if (!pwdText.toString().equals(pwdAgainText.toString())) {
            Navigator.showToast(getApplicationContext(), R.string.tip_pwd_diff);

        } else if (!CountFormatter.isValidPassword(pwdText.toString())) {
            Navigator.showToast(getApplicationContext(), R.string.tip_invalid_pwd);

        } else {
            return true;
        }
        return false;
    }
}
