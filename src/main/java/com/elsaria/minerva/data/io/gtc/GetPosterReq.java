/*
 * Fetches the poster list and hands only its first PosterItem to onSafeCompleted. The request
 * sends no parameters, and the constructor also changes the AjaxCallback timeout, a static setting
 * rather than one scoped to this request.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.PosterItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetPosterReq extends Action {

	String date;
	
	public GetPosterReq(Context context, String date){
		super(context);
		this.date = date;
		// The timeout is set through the static AjaxCallback call when the request is constructed,
		// before anything is sent.
		AjaxCallback.setTimeout(3000);
	}
	@Override
	public String getName() {
		return GetPosterReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/position/poster/list";
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	@Override
	public CommonResult parse(String json) throws Exception {
		Result r = getFromGson(json, new TypeToken<Result>() {
		});
		// Besides resultCode 200, rows must be non-null and non-empty, so an empty poster list
		// produces no onSafeCompleted call while the Result is still returned.
		if (r != null && r.resultCode == 200 && (r.rows != null&&r.rows.isEmpty()==false)){
			onSafeCompleted(r.rows.get(0));
		}
		return r;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		List<PosterItem> rows;
	}
}
