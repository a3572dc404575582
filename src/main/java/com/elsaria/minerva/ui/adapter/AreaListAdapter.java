/*
 * Supplies a ListView-style list with one text row per area string. Each row view is inflated
 * once, and an AQuery bound to it is kept in the view's tag so recycled rows skip the lookup;
 * getView then writes the string for the position into the row's text view.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {
	private List<String> areas;
	private Context context;
	private static final String TAG = "ChangeAreaListAdapter";

	public AreaListAdapter(Context context, List<String> areas) {
		this.context = context;
		this.areas = areas;
	}

	public String getArea(int position) {
		// Null only when no list was given; getCount then reports 0, so list widgets do not
		// normally ask for any position.
		return areas != null ? areas.get(position) : null;
	}

	@Override
	public int getCount() {
		return areas == null ? 0 : areas.size();
	}

	@Override
	public Object getItem(int position) {
		return getArea(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AQuery binder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_area_list, null);
			// Rows are left non-clickable so taps reach the list's own item click handling instead
			// of being consumed by the row.
			convertView.setClickable(false);
			binder = new AQuery(convertView);

			convertView.setTag(binder);
		} else {
			binder = (AQuery) convertView.getTag();
		}

		bindView(position, binder);
		return convertView;
	}

	private void bindView(int position, AQuery binder) {
		String area = getArea(position);
		binder.id(R.id.tv_area).text(area);
	}
}
