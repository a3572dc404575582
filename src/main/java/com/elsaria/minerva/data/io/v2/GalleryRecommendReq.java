/*
 * Requests up to pageSize related NewsItem entries for one news id and parses the Gson reply. Only
 * a 200 reply with non-null rows stores the total and hands the rows to onSafeCompleted;
 * getTotalPage then turns that total into a page count.
 */
package com.elsaria.minerva.data.io.v2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

//相关推荐
public class GalleryRecommendReq extends Action {

    String newsId;
    int total;
    int pageSize = 4;


    public GalleryRecommendReq(Context context, String newsId) {
        super(context);
        this.newsId = newsId;
    }


    @Override
    public String getName() {
        return GalleryRecommendReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The newsId from the constructor is inserted into the query string as given, with no
        // encoding.
        return SERVER + "/news/recommend?newsId="+newsId+"&pageSize="+pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        RealResult data = this.<RealResult>getFromGson(result, new TypeToken<RealResult>() {
        });
        // A null parse result, a non-200 code or missing rows all skip the callback and leave
        // total unchanged, but data is still returned.
        if (null != data) {
            if (data.resultCode == 200) {
                if (data.rows != null) {
                    total = data.total;
                    onSafeCompleted(data.rows);
                }
            }
        }
        return data;
    }


    public int getTotalPage() {
        // The float division keeps the fraction for ceil: a total of 10 with pageSize 4 gives 2.5,
        // which rounds up to 3, where integer division would give 2.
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
