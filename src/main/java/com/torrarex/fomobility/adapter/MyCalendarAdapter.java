/*
 * Backs a calendar grid with an array of CalendarUtil.CalendarItem cells. Blank filler cells are
 * drawn in the cal_current_month_text colour, real days are drawn in black, and the cell equal to
 * today gets a circular background. Today is captured once when the adapter is built, so the
 * highlight reflects that date.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.utils.CalendarUtil;

import java.util.Calendar;

public class MyCalendarAdapter extends BaseAdapter {
    private CalendarUtil.CalendarItem[] days;
    private CalendarUtil.CalendarItem today;


    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView, so it only ever holds the last bound cell's view.
     */
    private TextView dayView;

    public MyCalendarAdapter(Context context, CalendarUtil.CalendarItem[] days) {
        this.context = context;
        this.days = days;
        today = new CalendarUtil.CalendarItem(Calendar.getInstance());
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Despite its name, this replaces the day array, and it does not notify the view.
     */
    public void getDays(CalendarUtil.CalendarItem[] days) {
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        // Null cells report -1 instead of an item id.
        if (days[position] != null)
            return days[position].getId();
        else
            return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.calendar_item, null);
        }

        dayView = (TextView) view.findViewById(R.id.date);

        CalendarUtil.CalendarItem curDay = (CalendarUtil.CalendarItem) getItem(position);

        // Backgrounds are reset on every bind because a recycled cell may still have the today
        // circle.
        dayView.setBackgroundResource(R.color.white);
        view.setBackgroundResource(R.color.white);

        if (curDay.isBlanky()) {
            // show empty textView for spaces
            dayView.setTextColor(context.getResources().getColor(R.color.cal_current_month_text));
        } else {

            dayView.setTextColor(Color.BLACK);
            // Only non-blank cells are compared with today, through CalendarItem.equals.
            if (curDay.equals(today)) {
                dayView.setBackgroundResource(R.drawable.circle_current_day);
            }
        }
        dayView.setText(curDay.getText());

        return view;
    }
}
