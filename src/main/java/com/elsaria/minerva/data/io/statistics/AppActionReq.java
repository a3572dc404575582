/*
 * Reports an app usage record, made of an open time and a duration, to the stat path. The values
 * come from params(), appendUrlParams() is false, and resultCode 200 leads to
 * onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.statistics;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class AppActionReq extends Action {

    String open_time;
    long duration;

    public AppActionReq(Context context, String open_time, long duration) {
        super(context);
        this.open_time = open_time;
        this.duration = duration;
    }

    @Override
    public String getName() {
        return AppActionReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/stat/appAction";
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> p = new HashMap<>();
        p.put("open_time", open_time);
        // duration is sent as its decimal text, so 1500 becomes "1500". open_time is passed
        // through unchanged.
        p.put("duration", String.valueOf(duration));
        return p;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        CommonResult res = getFromGson(result, new TypeToken<CommonResult>() {});
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }
}
