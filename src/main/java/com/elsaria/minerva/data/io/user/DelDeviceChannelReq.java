/*
 * Asks the service path to delete a device channel. The id is sent under the key channelId through
 * params() rather than the URL. On resultCode 200 it calls onSafeCompleted(true).
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class DelDeviceChannelReq extends Action {
    String id;

    public DelDeviceChannelReq(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getName() {
        return DelDeviceChannelReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/service/delDeviceChannelAction.do?";
    }

    @Override
    public boolean appendUrlParams() {
        return false;
    }

    @Override
    public HashMap<String, String> params() {
        HashMap<String, String> p = new HashMap<>();
        // The constructor's id is sent under the name channelId.
        p.put("channelId", id);
        return p;
    }

    @Override
    public CommonResult parse(String result) throws Exception {
        CommonResult res = getFromGson(result, new TypeToken<CommonResult>() {});
        // Otherwise no callback runs, but the result is still returned.
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(true);
        }
        return res;
    }
}
