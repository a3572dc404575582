/*
 * Requests one page of home-screen content and parses it into a Result holding three lists:
 * rows24, top and rows. On result code 200 it stores the total and passes the whole Result, not
 * only its rows, to onSafeCompleted, so the callback can read all three lists.
 */
package com.elsaria.minerva.data.io.v2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class HomeReq extends Action {
    int total;
    int pageSize = 20;
    int page;

    public HomeReq(Context context,int page) {
        super(context);
        this.page=page;
    }

    @Override
    public String getName() {
        return HomeReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The page comes from the constructor and the page size stays at 20, because no
        // constructor changes it.
        return SERVER+"/position/index/list?page="+page+"&pageSize="+pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        Result data = this.<Result>getFromGson(result, new TypeToken<Result>() {
        });
        if (null != data) {
            if (data.resultCode == 200) {
                total = data.total;
                // Unlike the other requests, there is no null check on the lists, so any of them
                // may be null in the callback.
                onSafeCompleted(data);
            }
        }
        return data;
    }

    public int getTotalPage() {
        // A total of 41 with pageSize 20 gives 2.05, which rounds up to 3 pages.
        return (int) Math.ceil((float) total / pageSize);
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    /**
     * Result and its fields are public so the callback receiver can read the three lists directly.
     */
    public class Result extends CommonResult {
        public List<Item24> rows24;
        public List<Item> top;
        public List<Item> rows;
        public int total;
    }
}
