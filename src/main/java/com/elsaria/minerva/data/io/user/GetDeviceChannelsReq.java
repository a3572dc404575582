/*
 * Fetches a device channel list from a fixed service path that takes no caller input. On
 * resultCode 200 it passes the list of Channel records to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.db.Channel;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetDeviceChannelsReq extends Action {
    public GetDeviceChannelsReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return GetDeviceChannelsReq.class.getSimpleName();
    }

    @Override
    public String url() {
        return SERVER + "/service/deviceChannelListAction.do";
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
        // A null parse or another code skips the callback. The returned result still lets the
        // caller see resultCode.
        if (res != null && res.resultCode == 200) {
            onSafeCompleted(res.channelList);
        }
        return res;
    }

    /**
     * This class is not public, and onSafeCompleted receives only channelList, not the Result
     * itself.
     */
    class Result extends CommonResult {
        List<Channel> channelList;
    }
}
