/*
 * Fetches the channel list in one request with no query parameters. Unlike the sibling requests,
 * parse() builds a fresh Gson and calls fromJson directly with the TypeToken's Type; on resultCode
 * 200 it stores total and passes the Channel rows to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.db.Channel;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetChannelListReq extends Action {

	int total;
	/**
	 * pageSize is not sent to the server; it is only the divisor handed to the inherited
	 * two-argument getTotalPage.
	 */
	int pageSize = 200;

	public GetChannelListReq(Context context){
		super(context);
	}
	@Override
	public String getName() {
		return GetChannelListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/channel/list";
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		Result r = new Gson().fromJson(json, new TypeToken<Result>() {}.getType());
		if (r != null && r.resultCode == 200) {
			this.total = r.total;
			onSafeCompleted(r.rows);
		}
		return r;
	}

	public int getTotalPage() {
		return getTotalPage(this.total, this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
		List<Channel> rows;
	}
}
