/*
 * Builds a fixed request for the first page of twenty entries from the position/allSee list
 * endpoint and parses the JSON reply with Gson into a list of NewsItem. On result code 200 it
 * records the server's total and hands the rows to onSafeCompleted, and getTotal reads that count
 * back, so it stays 0 until a successful parse.
 */
package com.elsaria.minerva.data.io.v2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

//发现
public class FaxianRecommendReq extends Action {

    int total;

    public FaxianRecommendReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return FaxianRecommendReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The page and page size are fixed in the query string, so every instance asks for the
        // same first twenty entries.
        return SERVER+"/position/allSee/list?page=1&pageSize=20";
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        Result data = this.<Result>getFromGson(result, new TypeToken<Result>() {
        });
        // Rows are passed on without a null check, so a 200 reply that lacks rows hands null to
        // onSafeCompleted.
        if (null != data && data.resultCode == 200) {
            total = data.total;
            onSafeCompleted(data.rows);
        }
        return data;
    }

     class Result extends CommonResult {
        List<NewsItem> rows;
         int total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

}
