/*
 * Pages through published news for one channel, with contentType fixed to news and 20 items per
 * page. The list arrives in RealResult.newsList rather than rows; on resultCode 200 parse() saves
 * total and passes that list to onSafeCompleted, and getTotalPage divides the saved total by
 * pageSize.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetNewsListByChannelReq extends Action {

	int total;
	int pageSize = 20;
	String channel;
	int page;

	public GetNewsListByChannelReq(Context context, String channel, int page){
		super(context);
		this.channel = channel;
		this.page = page;
	}
	@Override
	public String getName() {
		return GetNewsListByChannelReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/publish/list?contentType=news&channelId="+channel
				+"&page="+this.page+
				"&pageSize="+pageSize;
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		RealResult r = getFromGson(json, new TypeToken<RealResult>() {
		});
		if (r != null && r.resultCode == 200){
			this.total = r.total;
			onSafeCompleted(r.newsList);
		}
		return r;
	}

	public int getTotalPage(){
		// With total 100 and pageSize 20 the quotient is exactly 5.0, so ceil keeps 5 pages; total
		// 101 gives 6.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class RealResult extends CommonResult{
		int total;
		List<NewsItem> newsList;
	}
}
