/*
 * Pages through the message list for a userId and clientUserId pair, 20 per page. Both ids, the
 * page and pageSize are concatenated into the URL as given, so a null id appears as the text null.
 * On resultCode 200 parse() saves total and passes the WhisperItem rows to onSafeCompleted.
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elsaria.minerva.data.entity.WhisperItem;
import com.elsaria.minerva.data.io.Action;

import java.util.HashMap;
import java.util.List;

public class GetWhisperListReq extends Action {

	int total;
	int pageSize = 20;
	String userId;
	String clientUserId;
	int page;

	public GetWhisperListReq(Context context,  String userId, String clientUserId, int page){
		super(context);
		this.userId = userId;
		this.clientUserId = clientUserId;
		this.page = page;
	}
	@Override
	public String getName() {
		return GetWhisperListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return SERVER + "/user/messageList?userId=" + userId
				+"&clientUserId="+clientUserId
				+"&page="+page
				+"&pageSize="+pageSize;
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	public int getTotalPage(){
		// Example: total 60 over pageSize 20 is 3.0, so 3 pages; total 61 gives 4.
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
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

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
		List<WhisperItem> rows;
	}
}
