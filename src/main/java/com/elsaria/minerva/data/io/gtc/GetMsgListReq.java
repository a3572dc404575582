/*
 * Backs a message list with demo PushMessage data: parse() ignores the JSON it receives, hands
 * Demo.getMsgItems(10) to onSafeCompleted and returns null, so callers get no CommonResult. total
 * is never assigned in this class, so getTotalPage returns 0 (0 over 20, rounded up).
 */
package com.elsaria.minerva.data.io.gtc;

import android.content.Context;

import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Demo;

import java.util.HashMap;
import java.util.List;

public class GetMsgListReq extends Action {

	int total;
	int pageSize = 20;
	int page;

	public GetMsgListReq(Context context, int page){
		super(context);
		this.page = page;
	}
	@Override
	public String getName() {
		return GetMsgListReq.class.getSimpleName();
	}

	@Override
	public String url() {
		return "http://www.baidu.com";
	}

	@Override
	public HashMap<String, String> params() {
		return null;
	}

	public int getTotalPage(){
		return (int) Math.ceil((float)this.total/(float)this.pageSize);
	}
	@Override
	public CommonResult parse(String json) throws Exception {
		// Serves demo messages instead of parsing the response
		onSafeCompleted(Demo.getMsgItems(10));
		return null;
	}

	@Override
	public boolean appendUrlParams() {
		return false;
	}

	class Result extends CommonResult{
		int total;
		List<PushMessage> rows;
	}
}
