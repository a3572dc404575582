/*
 * Fetches one page of the user's notifications, 30 per page, and passes the decoded PushMessage
 * list straight to onSafeCompleted. total, and so getTotalPage(), are set only by a successful
 * parse().
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

/**
 * 获取我的通知
 */
public class GetMyMessageListReq extends Action {
    int page;
    int pageSize = 30;
    int total;

    public GetMyMessageListReq(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    public String getName() {
        return GetMyMessageListReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/service/findMessageAction.do?cpage=" + page
                + "&pageSize=" + pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        RealResult res = getFromGson(response, new TypeToken<RealResult>() {
        });

        // messages is not null-checked, so a 200 response lacking that field passes null to
        // listeners.
        if (res != null && res.resultCode == 200) {
            total = res.total;
            onSafeCompleted(res.messages);
        }

        return res;
    }

    public int getTotalPage() {
        // With pageSize 30, total 61 gives 2.03, rounded up to 3 pages.
        return (int) Math.ceil((float) total / pageSize);
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    class RealResult extends CommonResult {
        List<PushMessage> messages;
        int total;

    }
}
