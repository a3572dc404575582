/*
 * Requests the 24-hour feed list, optionally tied to a date given in the constructor or later
 * through setDate, which returns this so calls can be chained. url() reads the current date each
 * time it runs, and parse() hands the whole Result to onSafeCompleted only for resultCode 200.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class Get24HNewsReq extends Action {

	String date;
	
	public Get24HNewsReq setDate(String date){
		this.date = date;
		return this;
	}

    public Get24HNewsReq(Context context, String date){
		super(context);
		this.date = date;
	}
	
	public Get24HNewsReq(Context context){
		super(context);
	}

	@Override
	public String getName() {
		return Get24HNewsReq.class.getSimpleName();
	}

	@Override
	public String url() {
		// TextUtils.isEmpty is true for both null and an empty string, so the one-argument
		// constructor gives the bare list URL with no dateTime parameter.
		return (TextUtils.isEmpty(date)) ? (SERVER + "/news/24list") : (SERVER + "/news/24list?dateTime="+date);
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
		public String addTime;
		public String nextDate;
		public String hello;
		public int total;
		public List<Item24> rows;
	}
}
