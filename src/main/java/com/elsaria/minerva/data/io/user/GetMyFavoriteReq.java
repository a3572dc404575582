/*
 * Fetches one page of the user's saved items. parse() decodes the JSON into Result, records the
 * server's total, copies each row into a FavoriteItem and passes the list to onSafeCompleted.
 * getTotalPage() reads that total, so it returns 0 before a successful parse().
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.io.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取我的收藏
 */
public class GetMyFavoriteReq extends Action {

    int page;
    int pageSize = 20;
    int total;

    public GetMyFavoriteReq(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    public String getName() {
        return GetMyFavoriteReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/news/collectList?page=" + page + "&pageSize=" + pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        Result res = getFromGson(response, new TypeToken<Result>() {
        });

        // Only a 200 result with a rows list counts. Otherwise no listener is called and total
        // keeps its old value, while the decoded result, possibly null, is still returned.
        if (res != null
                && res.resultCode == 200
                && res.rows != null) {
            total = res.total;
            List<FavoriteItem> items = new ArrayList<>();
            for (CollectItem item : res.rows) {
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.setId(item.id);
                // dataType becomes the item's type and description becomes its digest; the other
                // fields keep their names.
                favoriteItem.setType(item.dataType);
                favoriteItem.setTitle(item.title);
                favoriteItem.setAddTime(item.addTime);
                favoriteItem.setDigest(item.description);
                favoriteItem.setThumb(item.listPicUrl);
                items.add(favoriteItem);
            }
            onSafeCompleted(items);
        }

        return res;
    }

    public int getTotalPage() {
        // Rounds up so a partial last page counts: total 45 with pageSize 20 gives 2.25, then 3;
        // total 0 gives 0.
        return (int) Math.ceil((float) total / pageSize);
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    class Result extends CommonResult {
        List<CollectItem> rows;
        int total;
    }

    public class CollectItem {
        public String addTime;
        public String dataType;
        public String description;
        public String id;
        public String listPicUrl;
        public String title;
    }
}
