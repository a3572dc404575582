/*
 * Fetches the quick list, adding newsId to the URL only when id is non-empty, with no page sent.
 * parse() nests its checks: the Result must be non-null, resultCode must be 200 and rows must be
 * non-null before total is saved and rows reach onSafeCompleted.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetYwListReq extends Action {

	int total;
	int pageSize = 20;
	String id;

	public GetYwListReq(Context context, String id){
		super(context);
		this.id = id;
	}
	@Override
	public String getName() {
		return GetYwListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return (TextUtils.isEmpty(id))?(SERVER + "/quick/list"):(SERVER + "/quick/list?newsId="+id);
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		Result r = getFromGson(json, new TypeToken<Result>() {
		});
		if (r != null){
			if(r.resultCode == 200){
				if(r.rows != null){
					this.total = r.total;
					onSafeCompleted(r.rows);
				}

			}
			
		}

		return r;
	}

	public int getTotalPage(){
		// pageSize 20 is used only here, so getTotalPage splits the server total locally: total 35
		// gives 1.75, rounded up to 2.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
		List<YwItem> rows;
	}
}
