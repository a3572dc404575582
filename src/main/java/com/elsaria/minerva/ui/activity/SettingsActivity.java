/*
 * Builds the settings screen, binding each row of activity_settings to a preference or action
 * through an AQuery helper created in onCreate. onCreate wires the row handlers and then registers
 * with EventBus, so onLogin and onLogout can update the user field and the login row while the
 * screen is open; onDestroy unregisters. The user field is read once from AppPreferences and then
 * changes only through those callbacks. It decides whether the login row starts a login or a
 * logout. Update checks on Android M and later first request storage permission and resume in
 * onRequestPermissionsResult.
 */
package com.elsaria.minerva.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.CacheSizeCalculator;
import com.elsaria.minerva.utils.Logger;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements EventBus.UserChangeListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * AQuery helper bound to this activity in onCreate; every method that touches rows goes
     * through it, so it must be set before any of them runs.
     */
    com.androidquery.AQuery views;
    private static final String KEY_SETTINGS_PUSH = "settings_push";
    private static final String KEY_CLEAR_CACHE = "key_clear_cache";
    private static final String KEY_CHECK_VERSION = "key_check_version";
    private static final String KEY_AUTO_CHECK_VERSION = "key_auto_check_version";
    private static final String KEY_AGREEMENT = "key_agreement";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both sides must see the same value.
     */
    private static int REQUEST_WRITE_STORAGE = 101;
    /**
     * Current logged-in user, or null when logged out; set from preferences in onCreate and
     * afterwards only by onLogin and onLogout.
     */
    User user;
    /**
     * Taps on the toolbar title since the last reset; the third one opens the preview-id dialog.
     */
    int titleClickCount = 0;
    /**
     * Created on the first call to showShareDialog and reused by later calls.
     */
    Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the layout is inflated with
        // the Welcome theme.
        setTheme(R.style.Welcome);
        // On M and later the content is laid out under the status bar, and the bar is painted
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_settings);
        this.views = new com.androidquery.AQuery(this);
        setupToolbar();
        boolean enable = com.elsaria.minerva.app.AppPreferences.getInstance().isPushOfflineEnabled();
        this.views.id(R.id.switch_push).checked(enable);
        this.views.id(R.id.btn_settings_push).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row toggles the switch by simulating a click. It then reads the
                // switch's new checked state and stores it, so the preference follows what the
                // switch shows.
                SettingsActivity.this.views.id(R.id.switch_push).click();
                com.elsaria.minerva.app.AppPreferences.getInstance().setPushOfflineEnabled(SettingsActivity.this.views.id(R.id.switch_push).isChecked());
            }
        });

        this.views.id(R.id.btn_settings_clearcache).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearCache();
            }
        });

        this.views.id(R.id.btn_settings_feedback).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startFeedback(SettingsActivity.this);
            }
        });
        this.views.id(R.id.tv_settings_version).text("v" + AppContext.getInstance().getVersionName());
        this.views.id(R.id.btn_settings_version).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });

        this.views.id(R.id.btn_settings_about).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutPage();
            }
        });
        // The user read here picks the row's first label: R.string.login when null,
        // R.string.logout otherwise.
        user = com.elsaria.minerva.app.AppPreferences.getInstance().getUser();
        refreshLoginButton();
        this.views.id(R.id.btn_settings_logout).text(user == null ? R.string.login : R.string.logout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tests the user field at click time, so the choice follows later onLogin and
                // onLogout callbacks rather than the value seen when the listener was attached.
                if (user != null) {
                    logout();
                } else {
                    Navigator.startLogin(SettingsActivity.this);
                }
            }
        });
        // Measured once when the screen opens; while it stays open, only clearCache changes the
        // label.
        updateCacheSize();
        // 连续点击标题三次打开新闻预览
        this.views.id(R.id.tv_toolbar_title).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is compared before it is incremented. Taps one and two see 0 and 1,
                // and each posts a reset to 0 one second later. A third tap that arrives before a
                // reset sees 2 and opens the dialog, so three quick taps are needed.
                if (titleClickCount++ == 2) {
                    showPreviewIdDialog();
                } else {
                    com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleClickCount = 0;
                        }
                    }, 1000L);
                }
            }
        });
        this.views.id(R.id.btn_settings_star).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If opening the store throws for any reason, the tip_install_market toast is
                // shown instead.
                try {
                    Navigator.openMarket(SettingsActivity.this);
                } catch (Exception e) {
                    Navigator.showToastText(getApplicationContext(), getString(R.string.tip_install_market));
                }
            }
        });
        this.views.id(R.id.btn_settings_share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // Paired with the unregister in onDestroy, so login and logout events update this screen
        // only while it exists.
        EventBus.getInstance().register(this);
        updateTextSizeLabel();
    }

    /**
     * The sheet is built once, anchored to the bottom at full width. Each platform button shares
     * the app through ShareHelper's app share for one SHARE_MEDIA target and then dismisses. The
     * copy button copies the link and shows a toast before dismissing.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.CalendarDialogTheme);
            shareDialog.setContentView(R.layout.dialog_share_app);
            // Changes the window's attribute object directly to set bottom gravity and
            // match-parent width.
            WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            shareDialog.findViewById(R.id.btn_share_app_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only while the dialog exists and is showing.
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            });
            shareDialog.findViewById(R.id.btn_share_app_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance(SettingsActivity.this).getAppShare().copyLink(SettingsActivity.this);
                    Navigator.showToast(getApplicationContext(), R.string.tip_copied);
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.btn_share_app_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance(SettingsActivity.this).getAppShare().share(com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.btn_share_app_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance(SettingsActivity.this).getAppShare().share(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.btn_share_app_moment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance(SettingsActivity.this).getAppShare().share(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE);
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.btn_share_app_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance(SettingsActivity.this).getAppShare().share(com.umeng.socialize.bean.SHARE_MEDIA.SINA);
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.show();
    }

    /**
     * Last stored or chosen size key; the text-size row reads it at click time, so the dialog
     * marks the current choice.
     */
    String textSize;

    /**
     * Maps the stored key to a label. Any key other than small, middle or large, including larger,
     * shows size_larger. The row's click listener is attached again on every call.
     */
    void updateTextSizeLabel() {
        textSize = AppPreferences.getInstance().getTextSize(this);
        String size = "";
        if (textSize.equals("small")) {
            size = getString(R.string.size_small);
        } else if (textSize.equals("middle")) {
            size = getString(R.string.size_middle);
        } else if (textSize.equals("large")) {
            size = getString(R.string.size_large);
        } else {
            size = getString(R.string.size_larger);
        }
        this.views.id(R.id.tv_settings_textsize).text(size);
        this.views.id(R.id.btn_settings_textsize).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSizeDialog(textSize);
            }
        });
    }

    /**
     * Turns the key into four flags in the order the dialog handler uses: 0 small, 1 middle, 2
     * large, 3 any other value. For example, large gives {false, false, true, false}.
     */
    protected void showTextSizeDialog(String value) {
        boolean[] size = new boolean[4];
        if (value.equals("small")) {
            size[0] = true;
            size[1] = false;
            size[2] = false;
            size[3] = false;
        } else if (value.equals("middle")) {
            size[0] = false;
            size[1] = true;
            size[2] = false;
            size[3] = false;
        } else if (value.equals("large")) {
            size[0] = false;
            size[1] = false;
            size[2] = true;
            size[3] = false;
        } else {
            size[0] = false;
            size[1] = false;
            size[2] = false;
            size[3] = true;
        }
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.title_settings_textsize).setMultiChoiceItems(R.array.textsize, size, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Any tap dismisses at once, so the multi-choice list acts as a single choice:
                // only which is used and isChecked is ignored.
                dialog.dismiss();
                String text = "";
                // Indexes 0 to 3 map to small, middle, large and larger. Each case updates the
                // field, the stored preference and the label text together.
                switch (which) {
                    case 0:
                        textSize = "small";
                        AppPreferences.getInstance().setTextSize(SettingsActivity.this, "small");
                        text = getString(R.string.size_small);
                        break;
                    case 1:
                        textSize = "middle";

                        AppPreferences.getInstance().setTextSize(SettingsActivity.this, "middle");
                        text = getString(R.string.size_middle);
                        break;
                    case 2:
                        textSize = "large";
                        AppPreferences.getInstance().setTextSize(SettingsActivity.this, "large");
                        text = getString(R.string.size_large);
                        break;
                    case 3:
                        textSize = "larger";
                        AppPreferences.getInstance().setTextSize(SettingsActivity.this, "larger");
                        text = getString(R.string.size_larger);
                        break;
                }
                SettingsActivity.this.views.id(R.id.tv_settings_textsize).text(text);
            }
        }).create().show();
    }

    /**
     * Picks the leading icon from whether user is null, keeps the right arrow, and sets a 10dp gap
     * converted to pixels. Called after every change of user so the icon matches the label.
     */
    private void refreshLoginButton() {
        TextView loginButton = this.views.id(R.id.btn_settings_logout).getTextView();
        loginButton.setCompoundDrawablesWithIntrinsicBounds(user == null ? R.drawable.ic_settings_login : R.drawable.ic_settings_logout, 0, R.drawable.ic_arrow_right, 0);
        loginButton.setCompoundDrawablePadding(com.androidquery.util.AQUtility.dip2pixel(this, 10.0F));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * The input takes numbers only. The positive button is labelled cancel and only dismisses. The
     * negative button, labelled ok, reads the entered id.
     */
    private void showPreviewIdDialog() {
        final EditText idInput = new EditText(this);
        idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle("输入预览新闻id").setView(idInput).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Empty input shows a toast and opens nothing.
                if (TextUtils.isEmpty(idInput.getEditableText())) {
                    Navigator.showToastText(getApplicationContext(), "@阿明 别调皮，你咋能啥也不填呢？");
                } else {
                    String id = idInput.getEditableText().toString();
                    //预览新闻时，第三个参数传null
                    Navigator.startNewsDetail(SettingsActivity.this, id, null);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Reached only when user is non-null. The login type picks the action: QQ, SinaWeibo and
     * Wechat log out through ShareHelper for the matching platform, and any other type goes to
     * EventBus.logout. This method does not clear user or relabel the row; that happens when
     * onLogout arrives.
     */
    private void logout() {
        Logger.d(TAG, "user.getLoginType():" + user.getLoginType());
        if (user.getLoginType().equals("QQ")) {

            ShareHelper.getInstance(this).logout(com.umeng.socialize.bean.SHARE_MEDIA.QQ);

        } else if (user.getLoginType().equals("SinaWeibo")) {

            ShareHelper.getInstance(this).logout(com.umeng.socialize.bean.SHARE_MEDIA.SINA);

        } else if (user.getLoginType().equals("Wechat")) {

            ShareHelper.getInstance(this).logout(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);

        } else {

            EventBus.getInstance().logout(SettingsActivity.this);
        }
    }

    /**
     * On M and later without WRITE_EXTERNAL_STORAGE, it asks for the permission and leaves the
     * check to onRequestPermissionsResult. In every other case it calls checkUpdate directly.
     */
    private void checkForUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } else {
                AppContext.getInstance().checkUpdate(this);
            }
        } else {
            AppContext.getInstance().checkUpdate(this);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Called after setSupportActionBar so getSupportActionBar has a bar to return; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Only one permission is requested, so only the first result is read. An empty result
            // array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppContext.getInstance().checkUpdate(this);
            } else {
                Navigator.showToastText(getApplicationContext(), "您拒绝了文件写入权限，如果需要请在应用权限中开通");
            }
        }
    }

    /**
     * Reads the auto-check flag from the default SharedPreferences and returns true when the key
     * was never written.
     */
    public static boolean isAutoCheckVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_CHECK_VERSION, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        // The home arrow closes the screen through finish, which also plays the closing animation.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this screen's exit uses the act_finish pair instead of the
        // default transition.
        overridePendingTransition(R.anim.act_finish_in, R.anim.act_finish_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity plays the act_start pair, including the restart path in
        // restartActivity.
        overridePendingTransition(R.anim.act_start_in, R.anim.act_start_out);
    }

    /**
     * Posts to a Handler on the calling thread with a 1 ms delay. Before Honeycomb it finishes and
     * relaunches with the same intent; later versions call recreate, which is why NewApi is
     * suppressed.
     */
    @SuppressLint("NewApi")
    public void restartActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    finish();
                    Intent intent = SettingsActivity.this.getIntent();
                    startActivity(intent);
                } else
                    recreate();
            }
        }, 1);
    }

    private void openAboutPage() {
        // Opens a document page titled with R.string.about at a fixed address.
        Navigator.startDoc(this, getString(R.string.about), "https://app.example/ceres.wap/m/aboutUs");
    }

    /**
     * Clears the AQuery cache asynchronously, then Fresco's main disk cache and the IO cache. The
     * label is set to 0B right away rather than measured again, because the asynchronous clean may
     * still be running.
     */
    private void clearCache() {
        com.androidquery.util.AQUtility.cleanCacheAsync(this, 0L, 0L);
        Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
        IO.getInstance().clearCache();
        this.views.id(R.id.tv_settings_cache_size).text("0B");
    }

    /**
     * Adds the size of AQuery's cache folder to Fresco's main disk cache size and shows the sum
     * formatted by Formatter.formatFileSize.
     */
    private void updateCacheSize() {
        long cacheDirSize = CacheSizeCalculator.getFolderSize(com.androidquery.util.AQUtility.getCacheDir(this));
        long imageCacheSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        long total = Math.abs(cacheDirSize + imageCacheSize);
        String size = Formatter.formatFileSize(this, total);
        this.views.id(R.id.tv_settings_cache_size).text(size);
    }

    private void confirmClearCache() {
        // Only the positive button clears; cancel just dismisses.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.tip).setMessage("点击确定将会清除所有缓存、离线的内容及图片，是否继续？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearCache();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Profile changes are ignored, so the user field is not refreshed by this event.
     */
    @Override
    public void onUserChanged(User user) {
        //ignore
    }

    /**
     * Stores the new user and relabels the row as logout, so the next click logs out.
     */
    @Override
    public void onLogin(User user) {
        this.user = user;
        this.views.id(R.id.btn_settings_logout).text(R.string.logout);
        refreshLoginButton();
    }

    @Override
    public void onUserError(String user) {
        //ignore
    }

    /**
     * Clears user and relabels the row as login, so the next click opens the login screen.
     */
    @Override
    public void onLogout() {
        this.user = null;
        this.views.id(R.id.btn_settings_logout).text(R.string.login);
        refreshLoginButton();
    }

    @Override
    public void onLoginFailed(String user) {

    }

    @Override
    public void onLogoutFailed(String user) {
    }
}
