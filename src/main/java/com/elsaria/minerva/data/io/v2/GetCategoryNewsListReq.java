/*
 * Requests one page of NewsItem entries for a category code and parses the Gson reply. Page and
 * page size come from the constructor and are built straight into the URL. A 200 reply with
 * non-null rows stores the total and passes the rows to onSafeCompleted, after which getTotalPage
 * gives the page count for paging further.
 */
package com.elsaria.minerva.data.io.v2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetCategoryNewsListReq extends Action {

    int page;
    String code;
    int total;
    /**
     * This is the default of 20, which the three-argument constructor keeps and the four-argument
     * constructor overrides.
     */
    int pageSize = 20;

    public GetCategoryNewsListReq(Context context, String code, int page) {
        super(context);
        this.page = page;
        this.code = code;
    }

    public GetCategoryNewsListReq(Context context, String code, int page, int pageSize) {
        super(context);
        this.page = page;
        this.code = code;
        this.pageSize = pageSize;
    }

    @Override
    public String getName() {
        return GetCategoryNewsListReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The code is inserted as given, so its value must already be valid in a query string.
        return SERVER + "/news/categoryNewsList?code=" + code + "&page=" + page + "&pageSize="+pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        RealResult data = this.<RealResult>getFromGson(result, new TypeToken<RealResult>() {
        });
        if (null != data) {
            if (data.resultCode == 200) {
                if (data.rows != null) {
                    // Total is updated only here, so a failed or empty reply leaves it at 0 or its
                    // last value.
                    total = data.total;
                    onSafeCompleted(data.rows);
                }
            }
        }
        return data;

    }

    public int getTotalPage() {
        // A total of 45 with pageSize 20 gives 2.25, which rounds up to 3 pages, and a total of 0
        // gives 0.
        return (int) Math.ceil((float) total / pageSize);
    }

    class RealResult extends CommonResult {
        List<NewsItem> rows;
        int total;
    }


    @Override
    public boolean appendUrlParams() {
        return false;
    }

}
