/*
 * Records an emotion choice for a news item by putting newsId and the chosen option in the query
 * string. On resultCode 200 it hands the returned list of EmotionLikeItem to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.EmotionLikeItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class EmotionLikeReq extends Action {
    String newsId;
    String optionIndex;

    public EmotionLikeReq(Context context, String newsId, String optionIndex) {
        super(context);
        this.newsId = newsId;
        this.optionIndex = optionIndex;
    }

    @Override
    public String getName() {
        return EmotionLikeReq.class.getSimpleName();
    }

    @Override
    public String url() {
        // optionIndex is a String and is appended as is, so newsId 10 and option "2" give
        // ...?newsId=10&option=2.
        return SERVER + "/news/emotionlike?newsId=" + newsId + "&option=" + optionIndex;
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
            onSafeCompleted(res.emotions);
        }
        return res;
    }

    /**
     * Public, with a public field, so this class can be read outside this package.
     */
    public class Result extends CommonResult {
        public List<EmotionLikeItem> emotions;
    }
}
