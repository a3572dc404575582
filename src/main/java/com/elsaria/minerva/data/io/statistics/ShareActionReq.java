/*
 * Reports a share of some content to the stat path, sending the content id, a channel and a
 * content type through params(). The public constants give channel and type values callers can
 * pass. A resultCode 200 reply triggers onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.statistics;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class ShareActionReq extends Action {

    /**
     * Channel values. Nothing here checks the passed channel against these, so any string is sent
     * as is.
     */
    public static final String CHANNEL_WX = "CHANNEL_WX";
    public static final String CHANNEL_WX_MOMENT = "CHANNEL_WX_MOMENT";
    public static final String CHANNEL_QQ = "CHANNEL_QQ";
    public static final String CHANNEL_SINA = "CHANNEL_SINA";

    /**
     * Type values, sent unchanged under the key type.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_NEWS_24 = "news24";
    public static final String TYPE_QUICK_NEWS = "quickNews";
    public static final String TYPE_ACTIVITY_AD = "activity_ad";

    String id;
    String channel;
    String type;

    public ShareActionReq(Context context, String id, String source, String channel, String type) {
        super(context);
        this.id = id;
        this.channel = channel;
        this.type = type;
    }

    @Override
    public String getName() {
        return ShareActionReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/stat/shareAction";
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> p = new HashMap<>();
        p.put("id", id);
        p.put("channel", channel);
        p.put("type", type);
        // A null id, channel or type still goes into the map as a null value, which HashMap
        // permits.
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
