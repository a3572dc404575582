/*
 * Loads one topic's details by topic id. parse() turns the JSON into Result and, only when
 * resultCode equals 200, forwards the TopicItem entity, which may be null, to onSafeCompleted; the
 * Result itself is returned on every path that does not throw.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class GetTopicDetailReq extends Action {

	String id;

	public GetTopicDetailReq(Context context, String id){
		super(context);
		this.id = id;
	}
	@Override
	public String getName() {
		return GetTopicDetailReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/topic/detail?topicId="+id;
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		Result r = getFromGson(json, new TypeToken<Result>() {
		});
		if (r != null && r.resultCode == 200){
			onSafeCompleted(r.entity);
		}
		return r;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		TopicItem entity;
	}
}
