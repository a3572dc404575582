/*
 * Describes a paged request for the user's comments. url() carries the page and a fixed page size
 * of 20 in its query string. parse() returns null without reading the response or calling
 * onSafeCompleted.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

/**
 * 获取我的评论
 */
public class GetMyCommentsReq extends Action {
    /**
     * The initializer is always replaced by the constructor's argument before url() can read it.
     */
    int page = 1;
    int pageSize = 20;

    public GetMyCommentsReq(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    public String getName() {
        return GetMyCommentsReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/service/findMyCommentAction.do?cpage=" + page
                + "&pageSize=" + pageSize;
    }

    @Override
    public HashMap<String, String> params() {
        return null;
    }

    @Override
    public CommonResult parse(String response) throws Exception {
        return null;
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }
}
