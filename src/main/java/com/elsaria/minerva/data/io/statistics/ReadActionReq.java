/*
 * Reports one reading record for an item to the stat path: the item id, an open time, a duration
 * and a percentage. All of these come from params() rather than the URL. A resultCode 200 reply
 * triggers onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.statistics;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class ReadActionReq extends Action {
    String id;
    String open_time;
    long duration;
    int percentage;

    public ReadActionReq(Context context, String id, String open_time, long duration, int percentage) {
        super(context);
        this.id = id;
        this.open_time = open_time;
        this.duration = duration;
        this.percentage = percentage;
    }

    @Override
    public String getName() {
        return ReadActionReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/stat/readAction";
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> p = new HashMap<>();
        p.put("id", id);
        p.put("open_time", open_time);
        p.put("duration", String.valueOf(duration));
        // The long and int values become decimal strings, so duration 3000 and percentage 75
        // become "3000" and "75". id and open_time go in unchanged.
        p.put("percentage", String.valueOf(percentage));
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
