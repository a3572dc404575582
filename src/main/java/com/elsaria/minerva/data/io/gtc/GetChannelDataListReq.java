/*
 * Pages through the positioned items of one channel, 20 per page, deserializing into YCResult. A
 * parse with resultCode 200 records total and passes rows to onSafeCompleted; the YCResult is
 * returned whatever the code.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetChannelDataListReq extends Action {

	int total;
	int pageSize = 20;
	String id;
	int page;

	public GetChannelDataListReq(Context context, String id, int page){
		super(context);
		this.id = id;
		this.page = page;
	}
	@Override
	public String getName() {
		return GetChannelDataListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/position/list?channelId="+id
				+"&page="+this.page+
				"&pageSize="+pageSize;
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		YCResult r = getFromGson(json, new TypeToken<YCResult>() {
		});
		// A non-200 result leaves total at its previous value and does not call onSafeCompleted.
		if (r != null && r.resultCode == 200){
			this.total = r.total;
			onSafeCompleted(r.rows);
		}
		return r;
	}

	public int getTotalPage(){
		// Total pages round up: total 41 over pageSize 20 is 2.05, giving 3; total 40 gives
		// exactly 2.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	public class YCResult extends CommonResult{
		int total;
		List<NewsItem> rows;
	}
}
