package com.elsaria.minerva.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.statistics.ShareActionReq;
import com.elsaria.minerva.data.io.user.SocialLoginReq;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.ClipboardUtil;
import com.elsaria.minerva.utils.Logger;

import java.util.Map;

/**
 * Shares content to the social platforms, signs in and out with them, through the Umeng social SDK.
 * A finished share of a news item is reported to the server (ShareActionReq). A social sign-in
 * hands the platform's user to the EventBus listeners (onUserUpdated), which log it in to the
 * server; a social logout removes the platform's authorization and then logs out of the app.
 */
public class ShareHelper implements UMShareListener {
    private static final String TAG = ShareHelper.class.getSimpleName();

    private final Activity activity;
    private String id;
    private String thumb;
    private String title;
    private String description;
    private String url;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper with(Activity activity) {
        return new ShareHelper(activity);
    }

    public static ShareHelper getInstance(Activity activity) {
        return with(activity);
    }

    /**
     * @param id  the news id, reported to the server after the share; null for no report
     * @param url the link shared and copied; may be null
     */
    public ShareHelper setContent(String id, String thumb, String title, String description, String url) {
        this.id = id;
        this.thumb = thumb;
        this.title = title;
        this.description = description;
        this.url = url;
        return this;
    }

    public ShareHelper setContent(String id, String thumb, String title, String description) {
        return setContent(id, thumb, title, description, null);
    }

    public ShareHelper setShareContent(String id, String thumb, String title, String description) {
        return setContent(id, thumb, title, description, null);
    }

    /**
     * The app itself: its name, the default digest and its store page.
     */
    public ShareHelper getAppShare() {
        return setContent(null, null, activity.getString(R.string.app_name),
                activity.getString(R.string.default_share_digest), "market://details?id=" + activity.getPackageName());
    }

    /**
     * Opens the share panel at the bottom of the screen; each button shares to its platform, copy
     * copies the link (shown only when there is one).
     */
    public void share(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.CalendarDialogTheme);
        dialog.setContentView(R.layout.dialog_share_app);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        bind(dialog, R.id.btn_share_app_qq, SHARE_MEDIA.QQ);
        bind(dialog, R.id.btn_share_app_wechat, SHARE_MEDIA.WEIXIN);
        bind(dialog, R.id.btn_share_app_moment, SHARE_MEDIA.WEIXIN_CIRCLE);
        bind(dialog, R.id.btn_share_app_weibo, SHARE_MEDIA.SINA);
        bind(dialog, R.id.btn_share_app_copy, null);
        dialog.findViewById(R.id.btn_share_app_copy).setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.btn_share_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void show(Activity activity) {
        share(activity);
    }

    private void bind(final Dialog dialog, int buttonId, final SHARE_MEDIA platform) {
        dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platform == null) {
                    copyLink(activity);
                    Navigator.showToast(activity, R.string.tip_copied);
                } else {
                    share(platform);
                }
                dialog.dismiss();
            }
        });
    }

    public void share(SHARE_MEDIA platform) {
        new ShareAction(activity).setPlatform(platform).withTitle(title).withText(description)
                .withTargetUrl(url).withImageUrl(thumb).setCallback(this).share();
    }

    public void copyLink(Context context) {
        ClipboardUtil.copyText(context, url);
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Logger.debug(TAG, "shared to " + platform + ", id:" + id);
        if (id != null) {
            new ShareActionReq(activity, id, url, channelOf(platform), ShareActionReq.TYPE_NEWS).execute(null);
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Logger.error(TAG, "share to " + platform + " failed: " + t.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Logger.debug(TAG, "share to " + platform + " cancelled");
    }

    private static String channelOf(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return ShareActionReq.CHANNEL_QQ;
            case WEIXIN:
                return ShareActionReq.CHANNEL_WX;
            case WEIXIN_CIRCLE:
                return ShareActionReq.CHANNEL_WX_MOMENT;
            default:
                return ShareActionReq.CHANNEL_SINA;
        }
    }

    /**
     * The login types that SettingsActivity's logout tells apart.
     */
    private static String loginTypeOf(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return SocialLoginReq.TYPE_QQ;
            case SINA:
                return SocialLoginReq.TYPE_SINA_WEIBO;
            default:
                return SocialLoginReq.TYPE_WECHAT;
        }
    }

    /**
     * Asks the platform for the signed-in user. A user found goes to the EventBus listeners; a
     * failure is shown as a toast.
     */
    public void authorize(final SHARE_MEDIA platform) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
                User user = new User();
                user.setLoginType(loginTypeOf(platform));
                user.setOpenid(data.get("openid"));
                user.setNickname(data.get("name"));
                EventBus.getInstance().notifyUserUpdated(user);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Navigator.showToastText(activity.getApplicationContext(), t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the platform's authorization, then logs out of the app whatever the platform answered.
     */
    public void logout(SHARE_MEDIA platform) {
        UMShareAPI.get(activity).deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
                EventBus.getInstance().logout(activity);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Logger.error(TAG, "logout from " + platform + " failed: " + t.getMessage());
                EventBus.getInstance().logout(activity);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });
    }
}
