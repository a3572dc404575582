/*
 * Loads a single news item by news id. The JSON is read as RealResult, whose item is held in the
 * news field rather than entity; on resultCode 200 that NewsItem alone goes to onSafeCompleted,
 * and RealResult is returned on every path that does not throw.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class GetNewsItemReq extends Action {

	String id;

	String channelId = "";

	public GetNewsItemReq(Context context, String id){
		super(context);
		this.id = id;
	}
	@Override
	public String getName() {
		return GetNewsItemReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/findNewsItem.do?channelId=&newsId="+id;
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
			onSafeCompleted(r.news);
		}
		return r;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class RealResult extends CommonResult{
		NewsItem news;
	}
}
