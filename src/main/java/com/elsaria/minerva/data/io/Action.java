/*
 * Base for one HTTP request sent through AQuery and reported to a Callback. A subclass supplies
 * getName, url, params and parse. execute calls progress, attaches device, user and location
 * headers, and sends the request. On HTTP 200 it hands the body to a ParseTask, which runs parse
 * on ThreadPools.EXECUTOR and reports a non-200 resultCode or a parse failure through onError; any
 * other HTTP code goes to onError directly. onCompleted is reached only through onSafeCompleted,
 * which subclass code must call with the parsed value. SERVER, DEBUG and headers are static and
 * shared by all instances.
 */
package com.elsaria.minerva.data.io;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.ThreadPools;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

public abstract class Action {
    /**
     * getName is called while fields initialize, before the subclass constructor body runs, so it
     * must not depend on subclass fields.
     */
    public String TAG = getName();
    public static final String BASE = "https://www.newsportal.example";
    public static final String TEST_BASE="https://dev.newsportal.example";
    public static String SERVER = BASE + "/ceres.service";
    int retry = 0;
    /**
     * Zero sends the request without an expiry; any other value goes to AQuery's ajax overload
     * that can answer from its cache, and filePut below limits what gets stored there.
     */
    private long expire = 0;
    private boolean refresh = false;

    /**
     * Set to true by execute and back to false when the response callback runs; cancel does not
     * reset it.
     */
    private boolean loading = false;

    //保存cookie
    public boolean saveCookie = false;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give 4 * 2 + 1 = 9 concurrent network requests, the limit set in
     * the static block.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static boolean DEBUG = AppConstants.DEBUG;
    public static HashMap<String, String> headers;
    static {
        // Runs once when the class loads: every request gets a 15000 ms timeout and the shared
        // network limit.
        AQUtility.setDebug(DEBUG);
        AjaxCallback.setTimeout(15000);
        AjaxCallback.setNetworkLimit(MAXIMUM_POOL_SIZE);
        headers=new HashMap<String, String>();
    }
    public static void resetServer(String domain) {
        SERVER = domain + "/ceres.service";
    }

    public abstract String getName();

    public Action(Context context){
        this.context = context;
    }

    /**
     * The setters return this so they can be chained before execute.
     */
    public Action setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public Action setExpire(long expire) {
        this.expire = expire;
        return this;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public Action setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public boolean isLoading() {
        return loading;
    }


    public interface Callback<T> {
        public void progress();
        public void onCompleted(T t);
        public void onError(int code, String message);
    }

    /**
     * Set by each execute call and read later by onSafeCompleted, so a second execute replaces the
     * callback of the first.
     */
    Callback callback;
    public abstract HashMap<String, String> params();

    /**
     * 解析返回结果
     * @param json
     * @return
     * @throws Exception
     */
	public abstract CommonResult parse(String json) throws Exception;

    public Context context;
    AQuery androidQuery;

    public <T> void execute(final Callback<T> callback) {
        this.callback = callback;
        loading = true;
        if (callback != null) {
            try {
                // An exception thrown by progress is swallowed, so the request is still sent.
                callback.progress();
            } catch (Exception e) {

            }
        }

        String actionUrl = url();
        AjaxCallback<String> http = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                loading = false;
                // Only HTTP 200 goes on to parsing; the application-level resultCode is checked
                // later by ParseTask.
                if (status.getCode() == 200) {

                    // 保存cookies
                    if (saveCookie) {
                        List<Cookie> cookies = status.getCookies();
                        for (Cookie cookie : cookies) {
                            // Only the cookie named JSESSIONID is kept; any other cookie is
                            // ignored.
                            if (cookie.getName().equals("JSESSIONID")) {
                                Log.d(TAG, "save.cookie");
                                AppPreferences.getInstance().saveCookie(cookie.getValue());
                            }
                        }
                    }

                    if (DEBUG) {
                        Log.d(TAG, "url:" + url);
                    }

                    if (DEBUG) {
                        Log.i(TAG, json == null ? "没有数据返回" + json : json);
                    }
                    if (callback != null) {
                        // The status goes along so the parse step can invalidate it when the
                        // server's resultCode is not 200.
                        ParseTask<T> parse = new ParseTask<T>(json, callback, status);
                        parse.executeOnExecutor(ThreadPools.EXECUTOR);
                    } else {
                        if (DEBUG) {
                            Log.e(TAG, "data callback is null");
                        }
                    }
                } else {
                    if (callback != null) {
                        try {
                            // -101 and 500 get the localized network and server error strings; any
                            // other code passes AQuery's own message to onError.
                            switch (status.getCode()) {
                                case -101:
                                    callback.onError(status.getCode(), context.getString(R.string.tip_loading_error_network));
                                    break;
                                case 500:
                                    callback.onError(status.getCode(), context.getString(R.string.tip_loading_error_server));
                                    break;
                                default:
                                    callback.onError(status.getCode(), status.getMessage());
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    Log.e(TAG, "url:" + url);
                    Log.e(TAG, "response:" + json);
                    Log.e(TAG, "info: code:" + status.getCode() + " ;message:" + status.getMessage());
                    // Invalidating the status keeps this failed response out of AQuery's cache.
                    status.invalidate();
                }
                if (DEBUG) {
                    Log.v(TAG, "====" + getName() + "=========本次连接耗时" + status.getDuration() + "毫秒============");
                }
            }

            @Override
            protected void filePut(String url, String json, java.io.File file, byte[] data) {
                // AQuery stores the body before ParseTask's status.invalidate() can stop it: keep
                // only an answer that the server marks as done.
                CommonResult result = null;
                try {
                    // A body that does not parse leaves result null, so nothing is stored; for
                    // example {"resultCode":500} is dropped while {"resultCode":200,...} is
                    // cached.
                    result = new Gson().fromJson(json, CommonResult.class);
                } catch (Exception e) {
                }
                if (result != null && result.resultCode == 200) {
                    super.filePut(url, json, file, data);
                }
            }
        };

        // When refresh is true AQuery skips its cached copy and fetches again.
        http.refresh(refresh);


        // params() may be called up to three times, so it should return the same map each time; a
        // null or empty map attaches no parameters.
        if (params() != null && params().size() > 0) {
            http.params(params());
        }

        try {
            // If building the headers throws, the error is printed and the request is still sent
            // without the rest of the headers.
            setBaseHeader(http);
        } catch (Exception e) {
            e.printStackTrace();
        }

        http.retry(retry);
        // The AQuery object is created once and reused, so cancel stops the request that this
        // object sent.
        if (this.androidQuery == null) {
            this.androidQuery = new AQuery(context);
        }
        if (this.expire != 0) {
            this.androidQuery.ajax(actionUrl, String.class, expire, http);
        } else {
            this.androidQuery.ajax(actionUrl, String.class, http);
        }
    }

    /**
     * resultCode is the server's application status, separate from the HTTP code; only 200 counts
     * as success in ParseTask and filePut.
     */
    public static class CommonResult {
        public int resultCode;
        public String resultMsg;
    }

    public void cancel() {
        // Does nothing if execute has never run.
        if (this.androidQuery != null) {
            if (DEBUG) Log.d(TAG, getName() + ".ajaxCancel!!!");
            this.androidQuery.ajaxCancel();
        }
    }

    public abstract boolean appendUrlParams();

    public abstract String url();

    /**
     * Clears and refills the one shared static map and returns that same map, so a later call
     * overwrites what an earlier caller still holds. Unlike setBaseHeader it sends the session as
     * a plain "JSESSIONID=value" Cookie header and adds no X-LOCATION.
     */
    public static HashMap<String,String> getHeaders(Context context){
        headers.clear();
        headers.put("X-DEVICE-NUM", AppConstants.DEVICE_NUM);

        String version = AppContext.getInstance().getVersionName();
        String VERSION = "android-" + version;

        headers.put("X-VERSION",VERSION);

        String TYPE = Build.MODEL;
        headers.put("X-TYPE", TYPE);
        String SYSTEM = "android";

        headers.put("X-SYSTEM", SYSTEM);
        String SYSTEM_VERSION = String.valueOf(Build.VERSION.SDK_INT);
        headers.put("X-SYSTEM-VERSION", SYSTEM_VERSION);
        String SCREEN = AppConstants.SCREEN;
        headers.put("X-SCREEN", SCREEN);
        String MARKET = String.valueOf(AppConstants.MARKET);
        headers.put("X-MARKET",MARKET);
        String PUSHID = AppConstants.PUSH_ID;
        headers.put("X-PUSHID",PUSHID);

        // cookies

        String jsessionid = AppPreferences.getInstance().getCookie();
        if (!TextUtils.isEmpty(jsessionid)) {
            String cookieValue = "JSESSIONID=" + jsessionid;
            headers.put("Cookie", cookieValue);
        }

        User user = AppPreferences.getInstance().getUser();
        if (user != null) {
            String UID = user.getId();
            headers.put("X-UID", UID);
            String LOGIN_TYPE = user.getLoginType();
            headers.put("X-LOGIN-TYPE", LOGIN_TYPE);
            // When a user is stored, getLoginType must be non-null, or this equals call throws.
            if (user.getLoginType().equals("phone")) {
            String PHONE = user.getPhone();
            headers.put("X-PHONE", PHONE);
            String PASSWORD = user.getPassword();
            headers.put("X-PASSWORD", PASSWORD);
            } else {
                String OPENID = user.getOpenid();
                headers.put("X-OPENID", OPENID);
            }
        }
        return headers;
    }

    /**
     * Sets the same identity headers as getHeaders, but directly on the request and with the
     * session set through http.cookie. It also adds X-LOCATION.
     */
    private void setBaseHeader(AjaxCallback http) {
        http.header("X-DEVICE-NUM", AppConstants.DEVICE_NUM);
        if (DEBUG) Log.i(TAG, "X-DEVICE-NUM:" + AppConstants.DEVICE_NUM);
        String version = AppContext.getInstance().getVersionName();
        String VERSION = "android-" + version;
        http.header("X-VERSION",VERSION);
        if (DEBUG) Log.i(TAG, "X-VERSION:" + VERSION);
        String TYPE = Build.MODEL;
        http.header("X-TYPE", TYPE);
        if (DEBUG) Log.i(TAG, "X-TYPE:" + TYPE);
        String SYSTEM = "android";
        http.header("X-SYSTEM", SYSTEM);
        if (DEBUG) Log.i(TAG, "X-SYSTEM:" + SYSTEM);
        String SYSTEM_VERSION = String.valueOf(Build.VERSION.SDK_INT);
        http.header("X-SYSTEM-VERSION", SYSTEM_VERSION);
        if (DEBUG) Log.i(TAG, "X-SYSTEM-VERSION:" + SYSTEM_VERSION);
        String SCREEN = AppConstants.SCREEN;
        http.header("X-SCREEN", SCREEN);
        if (DEBUG) Log.i(TAG, "X-SCREEN:" + SCREEN);
        String MARKET = String.valueOf(AppConstants.MARKET);
        http.header("X-MARKET",MARKET);
        if (DEBUG) Log.i(TAG, "X-MARKET:" + MARKET);

        String PUSHID = AppConstants.PUSH_ID;
        http.header("X-PUSHID",PUSHID);
        if (DEBUG) Log.i(TAG, "X-PUSHID:"+PUSHID);
        // cookies

        String jsessionid = AppPreferences.getInstance().getCookie();
        if (!TextUtils.isEmpty(jsessionid)) {
            http.cookie("JSESSIONID", jsessionid);
            Log.i(TAG, "Cookie set");
        }

        User user = AppPreferences.getInstance().getUser();
        if (user != null) {
            String UID = user.getId();
            http.header("X-UID", UID);
            if (DEBUG) Log.i(TAG, "X-UID:" + UID);
            String LOGIN_TYPE = user.getLoginType();
            http.header("X-LOGIN-TYPE", LOGIN_TYPE);
            if (DEBUG) Log.i(TAG, "X-LOGIN-TYPE:" + LOGIN_TYPE);
            // A phone login sends phone and password headers; any other login type sends only the
            // openid.
            if (user.getLoginType().equals("phone")) {
                String PHONE = user.getPhone();
                http.header("X-PHONE", PHONE);
                if (DEBUG) Log.i(TAG, "X-PHONE:" + PHONE);
                String PASSWORD = user.getPassword();
                http.header("X-PASSWORD", PASSWORD);
                if (DEBUG) Log.i(TAG, "X-PASSWORD set");
            } else {
                String OPENID = user.getOpenid();
                http.header("X-OPENID", OPENID);
                if (DEBUG) Log.i(TAG, "X-OPENID:" + OPENID);
            }
        }

        { // 地理位置信息
            // A non-empty AppConstants.LOCATION wins; otherwise the stored coordinates are sent
            // longitude first, for example lon 116.4 and lat 39.9 give "116.4,39.9".
            if (!TextUtils.isEmpty(AppConstants.LOCATION)) {
                http.header("X-LOCATION", AppConstants.LOCATION);
                if (DEBUG) Log.i(TAG, "X-LOCATION:" + AppConstants.LOCATION);
            } else {
                double lon = AppPreferences.getInstance().getLongitude();
                double lat = AppPreferences.getInstance().getLatitude();
                String coord = lon + "," + lat;
                http.header("X-LOCATION", coord);
                if (DEBUG) Log.i(TAG, "X-LOCATION:" + coord);
            }
        }

    }

    /**
     * Encodes in application/x-www-form-urlencoded style, so "a b&c" becomes "a+b%26c"; if the
     * encoding throws, the input is returned unchanged.
     */
    public static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return url;
    }


    /**
     * Runs parse off the main thread and reports failures on it. A successful result is not
     * delivered here; parse must pass it on through onSafeCompleted.
     */
    class ParseTask<T> extends AsyncTask<Void, Void, CommonResult> {
        AjaxStatus status;
        String json;
        Callback<T> callback;

        public ParseTask(String json,Callback<T> callback,AjaxStatus status){
            this.json=json;
            this.callback=callback;
            this.status=status;
        }

        /**
         * This constructor leaves status null, which is why onPostExecute checks it before
         * invalidating.
         */
        public ParseTask(String json,Callback<T> callback) {
            this.json=json;
            this.callback=callback;
        }

        @Override
        protected CommonResult doInBackground(Void... params) {

            try {
                // An exception from parse is printed and turns into a null result, which
                // onPostExecute reports as ERROR_UNKNOWN.
                return parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The body is dropped in every case once parsing ends, and a garbage collection is
                // requested.
                json = null;
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // A resultCode of 200 passes through silently; any other code invalidates the
                    // cache entry and reports the message that ErrorCode maps for it.
                    if (result.resultCode != 200) {
                        if (status != null) {
                            status.invalidate();
                        }
                        callback.onError(result.resultCode, ErrorCode.getError(context,result.resultCode));
                    }
                } else {
                    if (status != null) {
                        status.invalidate();
                    }
                    callback.onError(ErrorCode.ERROR_UNKNOWN, "数据解析错误");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }

    public void onSafeCompleted(final Object t){
        // If the context is a destroyed BaseActivity, the context is cleared and the callback is
        // not invoked.
        if(this.context!=null&&(this.context instanceof BaseActivity)){
            if(((BaseActivity)this.context).wasDestroyed()){
                this.context=null;
                return;
            }
        }
        // AQUtility.post runs the callback on the main thread, whatever thread parse ran on;
        // exceptions thrown by onCompleted are printed and swallowed.
        AQUtility.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if(callback!=null){
                       callback.onCompleted(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The TypeToken keeps generic type arguments that a plain Class would lose, for example new
     * TypeToken<List<Comment>>(){} for a list.
     */
    public <T extends Object> T getFromGson(String json, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }


    public static int getTotalPage(int total,int pageSize){
        // Rounds up: total 45 with pageSize 20 gives 2.25, so 3 pages; total 0 gives 0. A pageSize
        // of 0 makes the division infinite or NaN before the cast.
        return (int)Math.ceil((float)total/pageSize);
    }
}
