package com.torrarex.fomobility.utils;

import java.util.Calendar;

/**
 * Static helpers for building a month grid of CalendarItem cells.
 */
public class CalendarUtil {

    /**
     * Users of CalendarUtil should not ever be instantiating it.
     */
    private CalendarUtil() {};

    /**
     * Generates the items of a month grid. The day of month of the given calendar is set to 1.
     * @param calendar calendar containing the year and month to show
     * @return an array of 42 calendar items filled with days
     */
    public static CalendarItem[] loadCalendarItems(Calendar calendar)
    {
        // 42 cells are six weeks of seven days. A 31-day month whose 1st is a Saturday needs 6
        // leading blanks + 31 days = 37 cells, so six rows always fit.
        CalendarItem[] calendarItems = new CalendarItem[42];

        // Get the calendars relevant information
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // We need to stub in some blank days at the start and end of the month that are marked as blanky
        // because they do not belong to the current month, but instead the previous or next month.
        // As a result, we need to create separate variables instead of just using a CalendarItem.
        int dayIndex;
        int daysInFirstWeek;
        Calendar previousMonthCalendar = (Calendar) calendar.clone();
        previousMonthCalendar.add(Calendar.MONTH, -1);

        // Determine the amount of days in the month the calendar represents
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // If the first of the month is not on the first day,
        // we need to create blank CalendarItem entries for each
        // day prior to it at the start of the array.
        dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int iteratingDay = dayIndex - 1;
        daysInFirstWeek = previousMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Fills the blanks from right to left, so the highest number sits next to the 1st.
        while (iteratingDay >= 0) {
            calendarItems[iteratingDay--] = new CalendarItem(year, month, daysInFirstWeek--, true);
        }

        // Create items for all the days of the month
        iteratingDay = dayIndex;
        for (int day = 1; day <= daysInMonth; day++) { calendarItems[iteratingDay++] = new CalendarItem(year, month, day, false); }

        // Once we've created items for all the days of the Month, add some blank CalendarItem entries
        // for days in the next month, and continue to do so until we fill up the array
        int daysInSecondWeek = 1;
        // Trailing blanks are numbered from 1 upward until cell 41 is filled.
        while (iteratingDay < 42) { calendarItems[iteratingDay++] = new CalendarItem(year, month, daysInSecondWeek++, true); }

        return calendarItems;
    }

    /**
     * Equality and hashCode use only year, month and day, so a blank and a real item with the same
     * numbers are equal.
     */
    public static class CalendarItem
    {
        int year;
        int month;
        int day;
        String text;
        long id;
        boolean blanky;

        public CalendarItem(Calendar calendar)
        {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Leaves blanky false.
         */
        public CalendarItem(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
            text = String.valueOf(day);
            // Joins the decimal strings without padding. Year 2024, month 0, day 5 gives "202405",
            // then 202405.
            id = Long.valueOf(Integer.toString(year)+Integer.toString(month)+Integer.toString(day));
        }

        public CalendarItem(int year, int month, int day, boolean blanky)
        {
            this.year = year;
            this.month = month;
            this.day = day;
            text = String.valueOf(day);
            id = Long.valueOf(Integer.toString(year)+Integer.toString(month)+Integer.toString(day));
            this.blanky = blanky;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + day;
            result = prime * result + month;
            result = prime * result + year;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CalendarItem other = (CalendarItem) obj;
            if (day != other.day)
                return false;
            if (month != other.month)
                return false;
            if (year != other.year)
                return false;
            return true;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public String getText() {
            return text;
        }

        /**
         * Setters change only their own field; text and id keep the values from construction.
         */
        public void setText(String text) {
            this.text = text;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public boolean isBlanky() {
            return blanky;
        }

        public void setBlanky(boolean blanky) {
            this.blanky = blanky;
        }
    }

}
