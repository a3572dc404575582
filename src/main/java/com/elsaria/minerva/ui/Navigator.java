/*
 * Static helpers for screen navigation and small UI chores: most methods build an explicit Intent
 * for one activity, put extras under string keys that the target activity reads, and start it.
 * openItem sits on top of these, choosing which start method to call from an Item's content type
 * and, for activity items, building the page URL first. The rest create a self-dismissing
 * PopupWindow or a sized AlertDialog, show or hide the soft keyboard, post toasts, and open URIs
 * in other apps. No state is kept between calls; the only fields are constants.
 */
package com.elsaria.minerva.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.ui.activity.AuthorDetailActivity;
import com.elsaria.minerva.ui.activity.CategoryDetailActivity;
import com.elsaria.minerva.ui.activity.ChangeAreaActivity;
import com.elsaria.minerva.ui.activity.CommentCenterActivity;
import com.elsaria.minerva.ui.activity.CommentDetailActivity;
import com.elsaria.minerva.ui.activity.CommentListActivity;
import com.elsaria.minerva.ui.activity.Detail24Activity;
import com.elsaria.minerva.ui.activity.DocActivity;
import com.elsaria.minerva.ui.activity.FeedbackActivity;
import com.elsaria.minerva.ui.activity.ForgetPwdActivity;
import com.elsaria.minerva.ui.activity.GalleryNewsActivity;
import com.elsaria.minerva.ui.activity.ImageDetailActivity;
import com.elsaria.minerva.ui.activity.LikeMeListActivity;
import com.elsaria.minerva.ui.activity.LoginActivity;
import com.elsaria.minerva.ui.activity.ModifyInfoActivity;
import com.elsaria.minerva.ui.activity.MsgActivity;
import com.elsaria.minerva.ui.activity.MyFavoriteActivity;
import com.elsaria.minerva.ui.activity.NewsDetailActivity;
import com.elsaria.minerva.ui.activity.RegisterActivity;
import com.elsaria.minerva.ui.activity.SearchActivity;
import com.elsaria.minerva.ui.activity.SettingsActivity;
import com.elsaria.minerva.ui.activity.TopicBoxActivity;
import com.elsaria.minerva.ui.activity.TopicDetailActivity;
import com.elsaria.minerva.ui.activity.UserCenterActivity;
import com.elsaria.minerva.ui.activity.UserInfoDetailActivity;
import com.elsaria.minerva.ui.activity.VideoActivity;
import com.elsaria.minerva.ui.activity.WebViewActivity;
import com.elsaria.minerva.ui.activity.YwDetailActivity;
import com.elsaria.minerva.utils.Logger;

import java.util.ArrayList;

public class Navigator {

    /**
     * Log tag, used by openItem through Log.e and by the author-detail launchers through Logger.
     */
    protected static final String TAG = Navigator.class.getSimpleName();

    /**
     * Builds the popup without showing it, so the caller still has to show it. Being focusable
     * lets the popup take key events, and being outside-touchable lets it receive touches that
     * land outside it.
     */
    public static PopupWindow showPopupWindow(View layout, int animation, int w, int h) {
        final PopupWindow popupWindow = new PopupWindow(layout, w, h);
        popupWindow.setAnimationStyle(animation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the layout, so any value below zero, or at or past
                // its width or height, lies outside it; on a 300-pixel-wide layout, x = 300
                // already counts as outside.
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())) {
                    popupWindow.dismiss();
                    return true;
                }
                // ACTION_OUTSIDE arrives because setOutsideTouchable(true) was set above; the
                // popup closes and the event is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                // Touches inside the layout go to the view's own handling, so its normal touch
                // behaviour stays.
                return v.onTouchEvent(event);
            }
        });
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both key-down and key-up, even when the popup is already
                // hidden, so the event stops here; every other key returns false and is handled
                // normally.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK :
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return true;
                }
                return false;
            }
        });
        // Only views that are focusable when this runs get the back-key listener; views added to
        // the layout later do not. Each one needs it because key events go to the focused view,
        // not to the layout.
        ArrayList<View> keyList = layout.getFocusables(0);
        if (keyList != null) {
            for (View v : keyList) {
                v.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK :
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                return true;
                        }
                        return false;
                    }
                });
            }
        }
        return popupWindow;
    }

    /**
     * Creates, but does not show, a dialog with the given theme and content view, then sets its
     * window's width and height to w and h.
     */
    public static AlertDialog createDialog(Context context, View layout, int theme, int w, int h) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        AlertDialog ad = builder.create();
        ad.setView(layout);
        Window dialogWindow = ad.getWindow();
        dialogWindow.setLayout(w, h);
        return ad;
    }

    public static void doNothing(Activity context) {
    }

    /**
     * The keyboard is hidden only while the view is attached, since a detached view has no window
     * token; any exception, such as one from a null context or view, is swallowed so the call
     * never throws.
     */
    public static void hideSoftInput(Context context, View token) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = token.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * flag is passed unchanged to InputMethodManager.showSoftInput; as in hideSoftInput, every
     * exception is swallowed.
     */
    public static void showSoftInput(Context context, View view, int flag) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Nothing happens while the view is detached, as it has no window token then.
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                imm.showSoftInput(view, flag);
            }
        } catch (Exception e) {
        }
    }

    public static final String ACTOR_TYPE = "actor";
    public static final String DIRECTORS_TYPE = "directors";

    /**
     * 打开搜索页
     * 
     * @param context
     */
    public static void startSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开用户中心
     * 
     * @param activity
     */
    public static void startUserCenter(Activity activity) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开详细的用户信息
     * 
     * @param activity
     */
    public static void startUserInfoDetail(Activity activity, User user) {
        Intent intent = new Intent(activity, UserInfoDetailActivity.class);
        // The whole User goes as one extra under "user"; this compiles only because User fits one
        // of Intent.putExtra's object overloads, such as Parcelable or Serializable.
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    /**
     * 打开意见反馈界面
     * 
     * @param activity
     */
    public static void startFeedback(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开news详细
     * 
     * @param context
     * @param itemId
     */
    public static void startNewsDetail(Context context, String itemId, String thumb) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // The receiving activity reads these extras by key, so "id", "thumb" and "showAuthor" must
        // match it exactly; showAuthor is always true here.
        intent.putExtra("id", itemId);
        intent.putExtra("thumb", thumb);
        intent.putExtra("showAuthor", true);
        context.startActivity(intent);
    }

    /**
     * Same extras as startNewsDetail plus "fromAd", which carries isFromAd as given, so passing
     * false differs from startNewsDetail only in that extra being present.
     */
    public static void startNewsDetailFromAd(Context context, boolean isFromAd, String itemId, String thumb) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("thumb", thumb);
        intent.putExtra("fromAd", isFromAd);
        intent.putExtra("showAuthor", true);
        context.startActivity(intent);
    }

    /**
     * 打开作者详细
     * 
     * @param context
     * @param authorId
     */
    public static void startAuthorDetail(Context context, String authorId, String authorName, String authorIcon) {
        Intent intent = new Intent(context, AuthorDetailActivity.class);
        // The author extras use dotted keys; startAuthorDetailFromPush sends the same three plus a
        // "fromPush" flag to the same activity.
        intent.putExtra("author.id", authorId);
        intent.putExtra("author.name", authorName);
        intent.putExtra("author.icon", authorIcon);
        // Logging happens before the activity starts, so the values are recorded even if
        // startActivity throws.
        Logger.log(TAG, "authorId:" + authorId + ",name:" + authorName + ",icon:" + authorIcon);
        context.startActivity(intent);
    }

    /**
     * 打开作者详细
     * 
     * @param context
     * @param authorId
     * @param fromPush
     */
    public static void startAuthorDetailFromPush(Context context, String authorId, String authorName, String authorIcon, boolean fromPush) {
        Intent intent = new Intent(context, AuthorDetailActivity.class);
        intent.putExtra("author.id", authorId);
        intent.putExtra("author.name", authorName);
        intent.putExtra("author.icon", authorIcon);
        intent.putExtra("fromPush", fromPush);
        Logger.log(TAG, "authorId:" + authorId + ",name:" + authorName + ",icon:" + authorIcon);
        context.startActivity(intent);
    }

    /**
     * 打开盒子详细
     * 
     * @param context
     * @param item
     */
    public static void startTopicBox(Context context, TopicItem item) {
        // startTopicBox and startTopicDetail send the whole TopicItem under "item", while
        // startTopicDetailById sends only an id under "id" to the same TopicDetailActivity.
        Intent intent = new Intent(context, TopicBoxActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * 打开专题详细
     * 
     * @param context
     * @param item
     */
    public static void startTopicDetail(Context context, TopicItem item) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * 打开专题详细
     * 
     * @param context
     * @param itemId
     */
    public static void startTopicDetailById(Context context, String itemId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("id", itemId);
        context.startActivity(intent);
    }

    /**
     * The list goes under "image.imgs" and the starting position within it under
     * "image.imgs.index".
     */
    public static void startImageDetail(Context context, ArrayList<String> imgs, int index) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putStringArrayListExtra("image.imgs", imgs);
        intent.putExtra("image.imgs.index", index);
        context.startActivity(intent);
    }

    /**
     * 打开Detail24详情页
     * 
     * @param context
     * @param itemId
     */
    public static void startDetail24(Context context, String itemId) {
        Intent intent = new Intent(context, Detail24Activity.class);
        intent.putExtra("id", itemId);
        context.startActivity(intent);
    }

    /**
     * 打开忘记密码界面
     * 
     * @param activity
     */
    public static void startForgetPwd(Activity activity) {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        // Started for a result with request code 8020, so the reply comes back to this activity's
        // onActivityResult with that code.
        activity.startActivityForResult(intent, 8020);
    }

    /**
     * 打开新用户注册界面
     * 
     * @param activity
     */
    public static void startRegister(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入评论列表界面
     * 
     * @param context
     * @param itemId
     */
    public static void startCommentList(Context context, String itemId ,String type) {
        // The type goes under "commentType" next to the id, so the list screen receives both.
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("commentType", type);
        context.startActivity(intent);
    }

    public static void startCommentDetail(Context context,Comment comment) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("item", comment);
        context.startActivity(intent);
    }

    /**
     * 进入我的收藏
     * 
     * @param context
     */
    public static void startMyFavorite(Context context) {
        Intent intent = new Intent(context, MyFavoriteActivity.class);
        context.startActivity(intent);
    }

    public static void startCommentCenter(Context context) {
        Intent intent = new Intent(context, CommentCenterActivity.class);
        context.startActivity(intent);
    }

    public static void startLikeMeList(Context context) {
        Intent intent = new Intent(context, LikeMeListActivity.class);
        context.startActivity(intent);
    }

    public static void startMsg(Context context, boolean isSys) {
        Intent intent = new Intent(context, MsgActivity.class);
        intent.putExtra("isSys", isSys);
        context.startActivity(intent);
    }

    /***
     * 主题详情
     * 
     * @param context
     * @param category
     */
    public static void startCategoryDetail(Context context, Category category) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("item", category);
        context.startActivity(intent);
    }

    public static void startGalleryNews(Context context, Item item) {
        Intent intent = new Intent(context, GalleryNewsActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * Chooses a screen from item.getContentType(): an empty or null type and CONTENT_NEWS open the
     * news detail, CONTENT_TOPIC opens the topic by id, gallery news gets the whole item,
     * advertisement and activity items open the web view with types 1 and 2, and any other type
     * opens item.getUrl() as a plain web page. Matching uses equals, so the type must match a
     * constant exactly, including case.
     */
    public static void openItem(Context context, Item item) {
        String contentType = item.getContentType();
        if (TextUtils.isEmpty(contentType)) {
            Log.e(TAG, "contentType is null,default normal news");
            startNewsDetail(context, item.getId(), item.getThumb());
        } else {
            if (contentType.equals(Item.CONTENT_NEWS)) {
                startNewsDetail(context, item.getId(), item.getThumb());
            } else if (contentType.equals(Item.CONTENT_TOPIC)) {
                startTopicDetailById(context, item.getId());
            } else if (contentType.equals(Item.CONTENT_GIF) || contentType.equals(Item.CONTENT_VIDEO) || contentType.equals(Item.CONTENT_LIVE)) {
                // 暂不处理
            } else if (contentType.equals(Item.CONTENT_GALLERY_NEWS)) {
                startGalleryNews(context, item);
            } else if (contentType.equals(Item.CONTENT_ADVERTISEMENT)) {
                // For an advertisement the same URL is both the loaded page and the share URL.
                startWebViewWithType(context, 1, item.getId(), item.getUrl(), item.getTitle(), item.getThumb(),item.getUrl());
            } else if (contentType.equals(Item.CONTENT_ACTIVITY)) {
                // Example: a URL U with no '?' becomes U?deviceNum=N, while one that already has a
                // query gets &deviceNum=N instead; AppConstants.deviceNum is read at call time.
                String activityUrl = "";
                if (TextUtils.isEmpty(item.getUrl())) {
                    activityUrl = "";
                } else if (item.getUrl().contains("?")) {
                    activityUrl = item.getUrl() + "&deviceNum=" + AppConstants.deviceNum;
                } else {
                    activityUrl = item.getUrl() + "?deviceNum=" + AppConstants.deviceNum;
                }
                // The version parameter is appended unless the text already holds "version=", so
                // U?deviceNum=N becomes U?deviceNum=N&version=android-V, where V is the app's
                // version name; startWebViewWithType then adds &activityId=ID.
                if (!activityUrl.contains("version=")) {
                    activityUrl = activityUrl + "&version=android-" + AppContext.getInstance().getVersionName();
                }
                // The untouched item.getUrl() goes as sourceUrl, so sharing uses the URL without
                // the added device, version and activity parameters.
                startWebViewWithType(context, 2, item.getId(), activityUrl, item.getTitle(), item.getThumb(),item.getUrl());
            } else {
                // 默认打开链接
                startWebView(context, item.getUrl(),"");
            }
        }
    }

    /**
     * Sends only id and thumb, whereas startGalleryNews sends the whole Item under "item"; the
     * gallery screen receives one form or the other.
     */
    public static void startGalleryNewsById(Context context, String itemId, String thumb) {
        Intent intent = new Intent(context, GalleryNewsActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("thumb", thumb);
        context.startActivity(intent);
    }

    /**
     * 打开Yw详情
     * 
     * @param context
     * @param itemId
     */
    public static void startYwDetail(Context context, String itemId) {
        Intent intent = new Intent(context, YwDetailActivity.class);
        intent.putExtra("id", itemId);
        context.startActivity(intent);
    }

    public static void startVideo(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Lets any installed app handle the URI through ACTION_VIEW; any failure, such as no app
     * handling it, is printed and swallowed so the caller carries on.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Type 0 marks a plain link, in the type codes that startWebViewWithType's comment lists.
        intent.putExtra("type", 0);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context; startWebViewWithType adds no such flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 调用Webview ，传 type, type 0: 普通链接，1：广告，2：活动
     * 
     * @param context
     * @param type
     * @param url
     * @param title
     */
    public static void startWebViewWithType(Context context, int type, String id, String url, String title, String thumb,String sourceUrl) {
        String finalUrl = url;
        // Only type 2 gets the activity id, joined with '&' onto a URL that openItem has already
        // given a query string; for example, U?deviceNum=N and id 7 give
        // U?deviceNum=N&activityId=7.
        if (type == 2) {
            finalUrl = url + "&activityId=" + id;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("url", finalUrl);
        intent.putExtra("type", type);
        intent.putExtra("thumb", thumb);
        // shareUrl carries sourceUrl apart from the loaded URL, so a page can load with extra
        // parameters while the plain URL is the one shared.
        intent.putExtra("shareUrl", sourceUrl);
        context.startActivity(intent);
    }

    /**
     * 打开帮助文档界面并传递title和url
     * 
     * @param context
     * @param title
     * @param url
     */
    public static void startDoc(Context context, String title, String url) {
        Intent intent = new Intent(context, DocActivity.class);
        // The doc screen gets its extras under "key.title" and "key.url", not under the "title"
        // and "url" keys the web view uses.
        intent.putExtra("key.title", title);
        intent.putExtra("key.url", url);
        context.startActivity(intent);
    }

    /**
     * 弹出吐司
     * 
     * @param context
     * @param resId
     */
    public static void showToast(final Context context,final int resId) {
        // Toast has to be created on a thread with a Looper, so the call is posted through
        // AQUtility.post.
        AQUtility.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹出吐司
     * 
     * @param context
     * @param text
     */
    public static void showToastText(final Context context, final String text) {
        // Posted the same way as showToast, so it can be called from a background thread; the
        // toast appears only when the posted task runs.
        AQUtility.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 打开设置页面
     * 
     * @param context
     */
    public static void startSettings(FragmentActivity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开登录界面
     * 
     * @param context
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startModifyInfo(Activity activity, String key, String value) {
        // The key and the current value travel under "key" and "user.info.value"; the answer
        // returns to onActivityResult with request code 8016.
        Intent intent = new Intent(activity, ModifyInfoActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("user.info.value", value);
        activity.startActivityForResult(intent, 8016);
    }

    public static void startChangeArea(Activity activity, String key, String value) {
        Intent intent = new Intent(activity, ChangeAreaActivity.class);
        // The key extra is always the fixed string "area", and the request code is 8016 as in
        // startModifyInfo, so the request code alone does not tell the two results apart.
        intent.putExtra("key", "area");
        activity.startActivityForResult(intent, 8016);
    }

    /**
     * 跳到market
     * 
     * @param activity
     */
    public static void openMarket(Activity activity) {
        // Builds a market: URI for this app's own package name; with no try/catch here,
        // startActivity throws ActivityNotFoundException when no installed app handles that
        // scheme.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Callback that hands back one selected value as a String.
     */
    public interface OnItemSelectedListener {
        public void onSelected(String value);
    }

}
