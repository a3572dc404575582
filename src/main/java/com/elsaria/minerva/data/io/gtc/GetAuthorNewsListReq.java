/*
 * Pages through one author's news with a fixed page size of 20 written into the URL. parse()
 * stores the server's total only on resultCode 200 and hands the rows to onSafeCompleted, so
 * getTotalPage reflects the server only after a successful parse.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetAuthorNewsListReq extends Action {

	int total;
	int pageSize = 20;
	String id;
	int page;

	public GetAuthorNewsListReq(Context context, String id, int page){
		super(context);
		this.id = id;
		this.page = page;
	}
	@Override
	public String getName() {
		return GetAuthorNewsListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/user/newsLst?userId="+id
				+"&page="+this.page+
				"&pageSize="+pageSize;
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
			onSafeCompleted(r.rows);
		}
		return r;
	}

	public int getTotalPage(){
		// Rounds up: total 45 with pageSize 20 gives 2.25, so 3 pages; total 0, or no successful
		// parse yet, gives 0.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
		List<NewsItem> rows;
	}
}
