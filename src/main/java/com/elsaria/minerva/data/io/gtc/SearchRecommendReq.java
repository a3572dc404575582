/*
 * Fetches the first page of 20 recommendations from a fixed URL that takes no caller input. On
 * resultCode 200 it keeps the total and hands the whole Result to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class SearchRecommendReq extends Action {
    int total;

    public SearchRecommendReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return SearchRecommendReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/position/recommend/list?page=1&pageSize=20";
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
        if (res != null && res.resultCode == 200) {
            total = res.total;
            // The full Result goes out, not just rows, so the receiver also gets hotKeywords and
            // total.
            onSafeCompleted(res);
        }
        return res;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Public, with public fields, so this class can be read outside this package.
     */
    public class Result extends CommonResult {
        public List<NewsItem> rows;
        public int total;
        public List<String> hotKeywords;
    }
}
