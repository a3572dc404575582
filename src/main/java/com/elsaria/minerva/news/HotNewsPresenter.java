/*
 * Loads a list of news items and hands it to a JsonCallback as one JSON-like array string.
 * loadHotNews requests get24yw with arguments null and 100 on an IO thread, with caching enabled
 * at 600, and receives the result on the Android main thread. Each row becomes a five-element
 * array, and publishItems delivers the joined text. Errors are ignored, so the callback fires only
 * on success with non-null rows.
 */
package com.elsaria.minerva.news;

import android.text.Html;

import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;

import org.json.JSONObject;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HotNewsPresenter {

	JsonCallback callback;

	public HotNewsPresenter(JsonCallback callback) {
		this.callback = callback;
	}

	public void loadHotNews() {
		IO.getInstance().setUseCache(true, 600L)
				.execute(NewsApi.class).get24yw(null, 100).subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new GetSubscriber() {
					@Override
					public void onSuccess(Action.CommonResult object) {
						handleYw24Result((NewsApi.Yw24Result) object);
					}

					@Override
					public void onError(int code, String msg) {

					}

					// If the result or its rows are null, nothing is published and the callback is
					// never called.
					public void handleYw24Result(NewsApi.Yw24Result yw24Result) {
						if (yw24Result != null && yw24Result.rows != null) {
							List<YwItem> items = yw24Result.rows;
							publishItems(items);
						}
					}

					@Override
					public void onCompleted() {

					}
				});
	}

	private void publishItems(List<YwItem> entities) {
		List<String> items = new ArrayList<>();
		int count = 0;
		// An item with index 7, thumb "t.jpg" and title " <b>A</b> " becomes [1,7,7,"A","t.jpg"]:
		// the counter starts at 1, the index appears twice, and the HTML title is trimmed, reduced
		// to text and JSON-quoted, while the thumb is wrapped in quotes unchanged.
		for (YwItem item : entities) {
			items.add(new StringBuffer("[")
					.append(++count + ",")
					.append(item.getIndex() + ",")
					.append(item.getIndex() + ",")
					.append(JSONObject.quote(Html.fromHtml(item.getTitle().trim()).toString()) + ",")
					.append("\"" + item.getThumb() + "\"]").toString());
		}
		// List.toString joins the entries as [[1,...], [2,...]], and an empty list gives [];
		// newlines and closing paragraph tags are then stripped from the whole string.
		callback.onJsonReady(items.toString().replaceAll("\n", "").replaceAll("</p>", ""));
	}

	public interface JsonCallback {
		void onJsonReady(String jsonString);
	}
}
