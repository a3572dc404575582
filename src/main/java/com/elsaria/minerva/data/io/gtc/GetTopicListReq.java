/*
 * Pages through topics, 20 per page. parse() stores total and, unlike the list requests that
 * forward only rows, passes the whole Result to onSafeCompleted on resultCode 200, so the receiver
 * gets the rows together with entity24 and top in one object.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetTopicListReq extends Action {


	int total;
	int pageSize = 20;
	int page;

	public GetTopicListReq(Context context, int page){
		super(context);
		this.page = page;
	}
	@Override
	public String getName() {
		return GetTopicListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/topic/list?page="+page+"&pageSize="+pageSize;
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
			this.total = r.total;
			onSafeCompleted(r);
		}
		return r;
	}

	public int getTotalPage(){
		// total 0 gives 0 pages; total 19 gives 0.95, rounded up to 1 page.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	/**
	 * The fields are public because the whole Result is handed to onSafeCompleted, so code outside
	 * this class reads them directly.
	 */
	public class Result extends CommonResult{
		public int total;
		public List<TopicItem> rows;
		public Item24 entity24;
		public TopicItem top;
	}




}
