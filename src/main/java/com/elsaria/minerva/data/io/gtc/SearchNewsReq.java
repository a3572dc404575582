/*
 * Same paged search flow as the publish search, but against the news search path. Query values
 * live in the URL, and a resultCode 200 reply updates total and sends the NewsItem rows to
 * onSafeCompleted.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class SearchNewsReq extends Action {
    public static final int pageSize = 20;
    int total;
    int page;
    String keywords;

    public SearchNewsReq(Context context, String keywords, int page) {
        super(context);
        this.keywords = keywords;
        this.page = page;
    }

    @Override
    public String getName() {
        return SearchNewsReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // keywords passes through encode, while page and the pageSize of 20 are appended as plain
        // numbers.
        return SERVER + "/news/search?keywords=" + encode(keywords) + "&page=" + page + "&pageSize=" + pageSize;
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
        // total is only assigned here, so getTotal() returns 0 until a reply passes this check.
        if (res != null && res.resultCode == 200) {
            total = res.total;
            onSafeCompleted(res.rows);
        }
        return res;
    }

    public int getTotal() {
        return total;
    }

    class Result extends CommonResult {
        List<NewsItem> rows;
        int total;
    }
}
