/*
 * Asks the server for a single count, optionally with a newsId parameter, and on resultCode 200
 * passes the int total, boxed as an Integer, to onSafeCompleted. A missing total field leaves it
 * at Java's default of 0, and an empty or null id drops the newsId parameter entirely.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;

public class GetYwCount extends Action {

	String id;
	
	public GetYwCount(Context context, String id){
		super(context);
		this.id = id;
	}
	@Override
	public String getName() {
		return GetYwCount.class.getSimpleName();
	}

	@Override
	public String url() {
		return (TextUtils.isEmpty(id))?(SERVER + "/quick/count"):(SERVER + "/quick/count?newsId="+id);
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
			onSafeCompleted(r.total);
		}
		return r;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
	}
}
