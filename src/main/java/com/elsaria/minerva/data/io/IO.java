/*
 * Builds Retrofit service proxies over OkHttp, all sharing one disk cache in the app cache
 * directory's "cache" folder. The single IO instance is created when the class loads. setUseCache
 * stores useCache and expire on it, and the cache interceptor reads those fields on every request,
 * so a setting stays in force for later calls until it is changed. Each execute call builds a
 * fresh client with cache, header, cookie-receiving and optional logging interceptors, then
 * returns a proxy for the given API interface. Static helpers compute page counts and inspect the
 * age of cache entries.
 */
package com.elsaria.minerva.data.io;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.elsaria.minerva.app.App;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;
import com.elsaria.minerva.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class IO {
    private boolean useCache;
    private long expire;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final long MAX_CACHE_SIZE = 20 * 1024 * 1024; //设置Cache的大小为20M
    private static IO ourInstance = new IO();


    /**
     * Ten minutes expressed in seconds, 600.
     */
    public static final int sMaxAge = 60 * 10;
    /**
     * 28 days in seconds: 60*60*24*28 = 2,419,200. Sent as max-stale when there is no network.
     */
    public static final int sMaxStale = 60 * 60 * 24 * 28;

    private File httpCacheDirectory;
    private Cache cache;

    public static IO getInstance() {
        return ourInstance;
    }

    /**
     * The directory matches the one isCacheExpired builds, so both refer to the same entries.
     */
    private IO() {

        httpCacheDirectory = new File(App.getInstance().getCacheDir(), "cache");
        cache = new Cache(httpCacheDirectory, MAX_CACHE_SIZE);

    }

    /**
     * set cache.
     *
     * @param useCache use cache.
     * @param expire   max-age of cached responses, in seconds
     * @return the singleton instance
     */
    public IO setUseCache(boolean useCache, long expire) {
        // These fields are shared by every client built from this singleton. The interceptor reads
        // them per request, not when a client is built.
        this.useCache = useCache;
        this.expire = expire;

        return ourInstance;
    }

    /**
     * A new OkHttpClient is built on each call, but all of them share the one Cache object, so a
     * response stored through one client is visible to the others.
     */
    public <T> T execute(final Class<T> apiClass) {

        //创建OKHttpClientBuilder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //给builder配置缓存
        builder.cache(cache);

        //设置缓存Response的网络拦截器
        builder.networkInterceptors().add(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        //设置要缓存Response的拦截器
        builder.interceptors().add(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        //设置Header
        builder.interceptors().add(new AddHeaderInterceptor());

        //设置Cookie
        builder.interceptors().add(new ReceivedCookiesInterceptor());

        //设置log打印的拦截器
        if (Action.DEBUG) {
            // Added after the header interceptor, so the BODY-level log shows the headers added
            // there; X-PASSWORD is redacted for that reason.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
            logging.redactHeader("X-PASSWORD");
            builder.interceptors().add(logging);
        }



        //设置超时时间（读取、写入）
        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        // Units are seconds: 30 for read and write, 15 for connect, taken from the constants at
        // the end of the class.
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

        //设置连接超时时间
        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);

        //创建OKHttpClient
        OkHttpClient client = builder.build();

        //创建Retrofit
        //注意要配置CallAdapterFactory，和ConverterFactory
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Action.SERVER + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        Logger.debug(TAG, "Retrofit." + "execute");
        // The base URL is Action.SERVER plus a trailing slash, so the relative paths in the API
        // interface resolve beneath it. Gson parses the bodies and the RxJava adapter lets methods
        // return Observables.
        return retrofit.create(apiClass);
    }


    /**
     * <b>Function:</b> 根据记录总数和每页记录数获取分页数<br>
     *
     * @param count    总记录条数
     * @param pageSize 分页尺寸
     * @return  总页数
     */
    public static int getTotalPage(int count, int pageSize) {
        // Float division is rounded up: 45 records at 20 per page gives 2.25, so 3 pages, while
        // exactly 40 gives 2. A pageSize of 0 does not throw, because float division yields
        // infinity or NaN before the cast.
        return (int) Math.ceil((float)count / (float)pageSize);
    }

    /**
     * 判断是否过期
     *
     * @param request 请求
     * @param time    过期时长（毫秒）
     * @return 缓存文件存在且已过期时返回true
     */
    public static boolean isCacheExpired(Request request, long time) {
        //获取缓存文件
        File file = new File(new File(App.getInstance().getCacheDir(), "cache"), urlToKey(request) + ".1");
        System.out.println("cacheFile:" + file);

        // Compares milliseconds against the last-modified time of the file named by the cache key
        // plus ".1". Unlike Expire's checks, a missing file gives false here.
        if (file.exists()) {
            System.out.println("file.date:" + DateFormatUtils.formatDateTime(new Date(file.lastModified())));
            if ((System.currentTimeMillis() - file.lastModified()) > time) {
                return true;
            }
        }

        return false;
    }

    private static String urlToKey(Request request) {
        // OkHttp derives the key from the full URL, so requests that differ only in query
        // parameters map to different entries.
        return Cache.key(request.url());
    }

    public void clearCache() {
        try {
            // Failures while evicting are printed and swallowed, so callers get no signal.
            cache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 这是缓存的拦截器
     */
    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        // This interceptor is registered both as an application interceptor and as a network
        // interceptor. In the network position its rewritten Cache-Control header is what the
        // shared Cache stores, so that header decides how long a response stays fresh.
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            int networkType = NetworkUtils.getNetworkType(App.getInstance());
            Request.Builder b = request.newBuilder();
            // 网络类型为0时只使用缓存
            if (useCache && networkType == NetworkUtils.NETWORK_NONE) {
                // The cache is forced only when caching is enabled and there is no network.
                // Offline with useCache true gives FORCE_CACHE, while offline with useCache false
                // still forces the network.
                b.cacheControl(CacheControl.FORCE_CACHE);
            } else {
                b.cacheControl(CacheControl.FORCE_NETWORK);
            }
            request = b.build();

            // The header rewrite below applies to whatever response comes back, whether it was
            // served from cache or from the network.
            Response originalResponse = chain.proceed(request);


            Response response;
            switch (networkType) {
                case NetworkUtils.NETWORK_WIFI:
                    // With a connection, freshness comes from expire in seconds: an expire of 600
                    // gives "public, max-age=600".
                    response = originalResponse.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + expire)
                            .build();
                    break;
                case NetworkUtils.NETWORK_OTHER:
                    response = originalResponse.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + expire)
                            .build();
                    break;
                case NetworkUtils.NETWORK_NONE:
                    // Offline, a response is marked as usable from cache for up to sMaxStale, 28
                    // days.
                    response = originalResponse.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + sMaxStale)
                            .build();
                    break;

                default:
                    // Any network type other than the three handled cases fails the call with this
                    // exception.
                    throw new IllegalStateException("network state is Error!");
            }
            return response;
        }
    };

    /**
     * A {@link Interceptor} that stores the cookies set by responses.
     */
    public class ReceivedCookiesInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // The call proceeds first, since cookies can only be read from the response.
            Response originalResponse = chain.proceed(chain.request());


            // The stored set is replaced only when the response carries at least one Set-Cookie
            // header. Duplicate values collapse in the HashSet, and the log records only that a
            // cookie arrived, not its value.
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                List<String> headers = originalResponse.headers("Set-Cookie");
                HashSet<String> cookieStrings = new HashSet<>();
                for (String header : headers) {
                    cookieStrings.add(header);
                    Log.v(TAG, "Set-Cookie,header received");
                }
                AppPreferences.getInstance().setCookieSet(cookieStrings);
            }

            return originalResponse;
        }
    }

    public class AddHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            // Adds device, app version, model, OS level, screen, market and push id headers to
            // every request passing through.
            String versionName = AppContext.getInstance().getVersionName();
            User user = AppPreferences.getInstance().getUser();
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .addHeader("X-DEVICE-NUM", AppConstants.DEVICE_NUM)
                    .addHeader("X-VERSION", "android-" + versionName)
                    .addHeader("X-TYPE", Build.MODEL)
                    .addHeader("X-SYSTEM", "android")
                    .addHeader("X-SYSTEM-VERSION", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("X-SCREEN", AppConstants.SCREEN_SIZE)
                    .addHeader("X-MARKET", String.valueOf(AppConstants.MARKET_ID))
                    .addHeader("X-PUSHID", AppConstants.PUSH_ID);

            //add User related info
            if (user != null) {
                // When a user is stored, the login type picks the credentials sent: "phone" adds
                // the phone number and password, and any other type adds the openid.
                requestBuilder.addHeader("X-UID", user.getId());
                requestBuilder.addHeader("X-LOGIN-TYPE", user.getLoginType());
                if (user.getLoginType().equals("phone")) {
                    requestBuilder.addHeader("X-PHONE", user.getPhone());
                    requestBuilder.addHeader("X-PASSWORD", user.getPassword());
                } else {
                    requestBuilder.addHeader("X-OPENID", user.getOpenid());
                }
            }
            Log.v(TAG, "=======add GET Headers======");
            return chain.proceed(requestBuilder.build());
        }
    }

    /**
     * Session 拦截器，在全局设置Cookie
     */
    public class AddCookiesInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Each stored cookie becomes a separate Cookie header. A JSESSIONID cookie is then
            // appended when a non-empty value is saved, and addHeader appends rather than
            // replaces.
            Request.Builder builder = chain.request().newBuilder();
            for (String cookie : AppPreferences.getInstance().getCookieSet()) {
                builder.addHeader("Cookie", cookie);
                Log.v("OkHttp", "Adding Header: Cookie");
            }

            // 全局添加 JSESSIONID cookie
            String JSESSIONID = AppPreferences.getInstance().getCookie();

            if (!TextUtils.isEmpty(JSESSIONID)) {
                builder.addHeader("Cookie", "JSESSIONID=" + JSESSIONID + ";");
                Log.v(TAG, "JSESSIONID added");
            }
            return chain.proceed(builder.build());
        }
    }



    /**
     * These timeouts are in seconds and are applied in execute with TimeUnit.SECONDS.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = 15;
    private static final long DEFAULT_WRITE_TIMEOUT = 30;
    private static final long DEFAULT_READ_TIMEOUT = 30;
    private static final String TAG = IO.class.getSimpleName();
}
