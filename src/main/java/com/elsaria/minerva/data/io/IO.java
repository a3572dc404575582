package com.elsaria.minerva.data.io;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import c.a.m;
import c.ab;
import c.ad;
import c.c_2;
import c.d_2;
import c.v;
import c.y;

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
    private static final long MAX_CACHE_SIZE = 20 * 1024 * 1024; //设置Cache的大小为20M
    private static IO ourInstance = new IO();


    public static final int sMaxAge = 60 * 10;
    public static final int sMaxStale = 60 * 60 * 24 * 28;

    private File httpCacheDirectory;
    private c_2 cache;

    public static IO getInstance() {
        return ourInstance;
    }

    private IO() {

        httpCacheDirectory = new File(App.getInstance().getCacheDir(), "cache");
        cache = new c_2(httpCacheDirectory, MAX_CACHE_SIZE);

    }

    /**
     * set cache.
     *
     * @param useCache use cache.
     * @param expire   max-age of cached responses, in seconds
     * @return the singleton instance
     */
    public IO setUseCache(boolean useCache, long expire) {
        this.useCache = useCache;
        this.expire = expire;

        return ourInstance;
    }

    public <T> T execute(final Class<T> apiClass) {

        //创建OKHttpClientBuilder
        y.a_2 builder = new y.a_2();

        //给builder配置缓存
        builder.a(cache);

        //设置缓存Response的网络拦截器
        builder.b().add(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        //设置要缓存Response的拦截器
        builder.a().add(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        //设置Header
        builder.a().add(new AddHeaderInterceptor());

        //设置Cookie
        builder.a().add(new ReceivedCookiesInterceptor());

        //设置log打印的拦截器
        if (Action.DEBUG) {
            builder.a().add(new c.b.a_2().a(c.b.a_2.a_3.BODY));
        }



        //设置超时时间（读取、写入）
        builder.c(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        builder.b(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

        //设置连接超时时间
        builder.a(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);

        //创建OKHttpClient
        y client = builder.c();

        //创建Retrofit
        //注意要配置CallAdapterFactory，和ConverterFactory
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Action.SERVER + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        Logger.debug(TAG, "Retrofit." + "execute");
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
        return (int) Math.ceil((float)count / (float)pageSize);
    }

    /**
     * 判断是否过期
     *
     * @param request 请求
     * @param time    过期时长（毫秒）
     * @return 缓存文件存在且已过期时返回true
     */
    public static boolean isCacheExpired(ab request, long time) {
        //获取缓存文件
        File file = new File(new File(App.getInstance().getCacheDir(), "cache"), urlToKey(request) + ".1");
        System.out.println("cacheFile:" + file);

        if (file.exists()) {
            System.out.println("file.date:" + DateFormatUtils.formatDateTime(new Date(file.lastModified())));
            if ((System.currentTimeMillis() - file.lastModified()) > time) {
                return true;
            }
        }

        return false;
    }

    private static String urlToKey(ab request) {
        return m.a(request.a().toString());
    }

    public void clearCache() {
        try {
            cache.c();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 这是缓存的拦截器
     */
    private final v REWRITE_CACHE_CONTROL_INTERCEPTOR = new v() {
        @Override
        public ad intercept(v.a_2 chain) throws IOException {
            ab request = chain.a();

            int networkType = NetworkUtils.getNetworkType(App.getInstance());
            ab.a_2 b = request.f();
            // 网络类型为0时只使用缓存
            if (useCache && networkType == 0) {
                b.a(d_2.b);
            } else {
                b.a(d_2.a);
            }
            request = b.d();

            ad originalResponse = chain.a(request);


            ad response;
            switch (networkType) {
                case 1:
                    response = originalResponse.i()
                            .b("Pragma")
                            .b("Cache-Control")
                            .a("Cache-Control", "public, max-age=" + expire)
                            .a();
                    break;
                case 5:
                    response = originalResponse.i()
                            .b("Pragma")
                            .b("Cache-Control")
                            .a("Cache-Control", "public, max-age=" + expire)
                            .a();
                    break;
                case 0:
                    response = originalResponse.i()
                            .b("Pragma")
                            .b("Cache-Control")
                            .a("Cache-Control", "public, only-if-cached, max-stale=" + sMaxStale)
                            .a();
                    break;

                default:
                    throw new IllegalStateException("network state is Error!");
            }
            return response;
        }
    };

    /**
     * A {@link v} that stores the cookies set by responses.
     */
    public class ReceivedCookiesInterceptor implements v {

        @Override
        public ad intercept(a_2 chain) throws IOException {

            ad originalResponse = chain.a(chain.a());


            if (!originalResponse.a("Set-Cookie").isEmpty()) {
                List<String> headers = originalResponse.a("Set-Cookie");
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

    public class AddHeaderInterceptor implements v {
        @Override
        public ad intercept(a_2 chain) throws IOException {

            String versionName = AppContext.getInstance().getVersionName();
            User user = AppPreferences.getInstance().getUser();
            ab.a_2 requestBuilder = chain.a().f()
                    .b("X-DEVICE-NUM", AppConstants.DEVICE_NUM)
                    .b("X-VERSION", "android-" + versionName)
                    .b("X-TYPE", Build.MODEL)
                    .b("X-SYSTEM", "android")
                    .b("X-SYSTEM-VERSION", String.valueOf(Build.VERSION.SDK_INT))
                    .b("X-SCREEN", AppConstants.SCREEN_SIZE)
                    .b("X-MARKET", String.valueOf(AppConstants.MARKET_ID))
                    .b("X-PUSHID", AppConstants.PUSH_ID);

            //add User related info
            if (user != null) {
                requestBuilder.b("X-UID", user.getId());
                requestBuilder.b("X-LOGIN-TYPE", user.getLoginType());
                if (user.getLoginType().equals("phone")) {
                    requestBuilder.b("X-PHONE", user.getPhone());
                    requestBuilder.b("X-PASSWORD", user.getPassword());
                } else {
                    requestBuilder.b("X-OPENID", user.getOpenid());
                }
            }
            Log.v(TAG, "=======add GET Headers======");
            return chain.a(requestBuilder.d());
        }
    }

    /**
     * Session 拦截器，在全局设置Cookie
     */
    public class AddCookiesInterceptor implements v {

        @Override
        public ad intercept(a_2 chain) throws IOException {
            ab.a_2 builder = chain.a().f();
            for (String cookie1 : AppPreferences.getInstance().getCookieSet()) {
                builder.b("Cookie", cookie1);
                Log.v("OkHttp", "Adding Header: Cookie");
            }

            // 全局添加 JSESSIONID cookie
            String JSESSIONID = AppPreferences.getInstance().getCookie();

            if (!TextUtils.isEmpty(JSESSIONID)) {
                builder.b("Cookie", "JSESSIONID=" + JSESSIONID + ";");
                Log.v(TAG, "JSESSIONID added");
            }
            return chain.a(builder.d());
        }
    }



    private static final long DEFAULT_CONNECT_TIMEOUT = 15;
    private static final long DEFAULT_WRITE_TIMEOUT = 30;
    private static final long DEFAULT_READ_TIMEOUT = 30;
    private static final String TAG = IO.class.getSimpleName();
}
