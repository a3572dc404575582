/*
 * Pages through the selected list, 20 items per page, with page and pageSize both written into the
 * URL. parse() reads RealResult, and only on resultCode 200 updates total and passes rows to
 * onSafeCompleted; getTotalPage depends on that stored total.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetJPTranslateListReq extends Action {

	int total;
	int pageSize = 20;
	int page;

	public GetJPTranslateListReq(Context context, int page){
		super(context);
		this.page = page;
	}
	@Override
	public String getName() {
		return GetJPTranslateListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/position/selected/list?page="+page+"&pageSize="+pageSize;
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
			onSafeCompleted(r.rows);
		}
		return r;
	}

	public int getTotalPage(){
		// Example: total 20 gives 1 page, and total 21 gives 2 because the float quotient 1.05 is
		// rounded up.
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
