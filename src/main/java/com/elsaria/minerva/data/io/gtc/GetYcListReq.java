/*
 * Pages through the original list, 20 per page, reading RealResult. parse() has an extra guard:
 * total is saved and rows are forwarded to onSafeCompleted only when resultCode is 200 and rows is
 * non-null.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetYcListReq extends Action {

	int total;
	int pageSize = 20;
	int page;

	public GetYcListReq(Context context, int page){
		super(context);
		this.page = page;
	}
	@Override
	public String getName() {
		return GetYcListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/position/original/list?page="+page+"&pageSize="+pageSize;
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
			// A 200 response without rows leaves total at its earlier value and fires no callback,
			// yet the RealResult is still returned to the caller.
			if(r.rows != null){
				this.total = r.total;
				onSafeCompleted(r.rows);
			}
		}

		return r;
	}

	public int getTotalPage(){
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class RealResult extends CommonResult{
		int total;
		List<NewsItem> rows;
	}
}
