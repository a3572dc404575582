/*
 * Sends a paged keyword search to the publish search path. On a reply with resultCode 200 it keeps
 * the reported total and hands the NewsItem rows to onSafeCompleted. All query values sit in the
 * URL, so params() is null.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class SearchItemsReq extends Action {
    public static final int pageSize = 20;
    String keywords;
    int total;
    int page;

    public SearchItemsReq(Context context, String keywords, int page) {
        super(context);
        this.keywords = keywords;
        this.page = page;
    }

    @Override
    public String getName() {
        return SearchItemsReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // Only keywords goes through encode. Page and the fixed pageSize are appended as numbers,
        // so page 2 gives ...&page=2&pageSize=20.
        return SERVER + "/publish/search?keywords=" + encode(keywords) + "&page=" + page + "&pageSize=" + pageSize;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        Result res = getFromGson(result, new TypeToken<Result>() {});
        // Another code or a null parse leaves total at its prior value, but res is still returned
        // to the caller.
        if (res != null && res.resultCode == 200) {
            total = res.total;
            onSafeCompleted(res.rows);
        }
        return res;
    }

    public int getTotal() {
        Log.d(TAG, "getTotal:" + total);
        return total;
    }

    class Result extends CommonResult {
        List<NewsItem> rows;
        int total;
    }
}
