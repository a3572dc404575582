/*
 * Renders a strip of days as a RecyclerView and tracks one selected day. Each holder stores its
 * date and position on bind. A click copies that position into the adapter-wide selectedPosition,
 * reports the date to the listener both as a "yyyy-MM-dd" string and as the Date, then redraws
 * every row so the old selection loses its highlight and the new one gains it. The first date
 * starts selected.
 */
package com.elsaria.minerva.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Date> dates;

    /**
     * Must be non-null, since a day click calls it without a check.
     */
    DateSelectListener listener;
    /**
     * Shared by all holders as an index into dates; stays 0 until a day is tapped.
     */
    int selectedPosition = 0;

    public CalendarAdapter(List<Date> dates, DateSelectListener l) {
        listener = l;
        this.dates = dates;

    }

    @Override
    public int getItemCount() {
        return dates != null && !dates.isEmpty() ? dates.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayViewHolder) {
            DayViewHolder h = (DayViewHolder) holder;
            if (dates != null && !dates.isEmpty() && position < dates.size()) {
                h.bind(getItem(position), position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_24_calendar, parent, false);
        return new DayViewHolder(v);
    }

    public Date getItem(int position) {
        return dates.get(position);
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AQuery binder;
        Date date;
        int position;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.binder = new AQuery(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    listener.onDateSelected(DateFormatUtils.formatDateWithPattern(date, "yyyy-MM-dd"), date);
                    // A full refresh is needed because the previously selected row, wherever it
                    // is, must redraw with the unselected ring.
                    notifyDataSetChanged();
                }
            });
        }

        public void bind(Date date, int position) {
            this.position = position;
            this.date = date;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Names are looked up in the Chinese locale; only the weekday name is shown, the day
            // name is only logged.
            String dayName = calendar.getDisplayName(Calendar.DAY_OF_MONTH, Calendar.LONG, Locale.CHINA);
            String weekName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA);
            Logger.log("Calendar.adapter", "day:" + dayName + ",week:" + weekName);
            // Pads single-digit days to two characters, e.g. day 5 shows "05" while day 12 shows
            // "12".
            binder.id(R.id.tv_item_calendar_dayofmonth).text(day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));
            binder.id(R.id.tv_item_calendar_dayofweek).text(weekName);
            // The selected row gets the filled ring with white text; every other row gets the
            // plain ring with the shared title color.
            binder.id(R.id.tv_item_calendar_dayofmonth)
                    .background(position == selectedPosition ? R.drawable.ring_24_calendar_sel : R.drawable.ring_24_calendar_nor)
                    .textColor(position == selectedPosition ? Color.WHITE : binder.getContext().getResources().getColor(R.color.common_item_title_color));
        }
    }

    /**
     * Fired on each day tap with the date both formatted and raw.
     */
    public interface DateSelectListener {
        public void onDateSelected(String dateStr, Date date);
    }
}
