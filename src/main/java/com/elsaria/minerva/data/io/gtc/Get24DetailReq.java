/*
 * Fetches one item of the 24-hour feed by id: url() writes the id into the query string, and
 * parse() reads the JSON into Result and, only when resultCode is 200, passes the whole Result
 * (not just entity) to onSafeCompleted, returning the Result whether or not the code is 200.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class Get24DetailReq extends Action {

	String id;

	public Get24DetailReq(Context context, String id){
		super(context);
		this.id = id;
	}
	@Override
	public String getName() {
		return Get24DetailReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/news/24detail?newsId="+id;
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
			onSafeCompleted(r);
		}
		return r;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	public class Result extends CommonResult{
		public  Item24 entity;
	}
}
