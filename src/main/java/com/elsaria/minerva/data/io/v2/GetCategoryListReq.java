/*
 * Fetches the category list and parses the reply with Gson into a list of Category. The rows reach
 * onSafeCompleted only when the parse succeeds, the result code is 200 and rows is present.
 */
package com.elsaria.minerva.data.io.v2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

/**
 * 获取分类列表
 */
public class GetCategoryListReq extends Action {

    public GetCategoryListReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return GetCategoryListReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // The endpoint takes no query parameters, and params() returns null.
        return SERVER + "/category/list";
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }


    @Override
    public CommonResult parse(String result) throws Exception {
        Result data = this.<Result>getFromGson(result, new TypeToken<Result>() {
        });
        // Each nested check must pass before the callback runs, while the parsed object is
        // returned either way, including a non-200 reply.
        if (null != data) {
            if (data.resultCode == 200) {
                if (data.rows != null) {
                    onSafeCompleted(data.rows);
                }
            }
        }
        return data;
    }

    class Result extends CommonResult {
        List<Category> rows;
    }


    @Override
    public boolean appendUrlParams() {
        return false;
    }

}
