/*
 * Date and time helpers built on java.util.Calendar in the device's default time zone. Each method
 * builds its own Calendar from the current moment or from given parts, so calls share no state and
 * need no order. Despite the cycle and fortnight wording, most range helpers here measure the
 * current calendar month, and only getCurrentFortnight splits it by day of month. Month arguments
 * and results follow Calendar's zero-based months, where January is 0, except in the two name
 * builders, which add 1.
 */
package com.torrarex.fomobility.utils;

import com.elvishew.xlog.XLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarUtils {

    /**
     * Pattern for an abbreviated month name, day, year and 12-hour time with an AM/PM marker,
     * which parses on any device language under getDateFromTimestamp's English locale.
     */
    public static String TIMESTAMP_FORMAT = "MMM dd, yyyy hh:mm:ss a";

    /**
     * Fields are appended in order with no separators or zero padding, so the length varies: hour
     * 9, minute 5, second 3 append "9", "5", "3" rather than "090503".
     */
    public static String getCurrentTimeInName(){
        String result="";
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to give the usual 1 to 12.
        int month = now.get(Calendar.MONTH)+1;
        int day= now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        
        result = result.concat(String.valueOf(year));
        result = result.concat(String.valueOf(month));
        result = result.concat(String.valueOf(day));
        result = result.concat(String.valueOf(hour));
        result = result.concat(String.valueOf(min));
        result = result.concat(String.valueOf(second));
        
        return result;
    }

    /**
     * Joins the same fields as getCurrentTimeInName as year-month-day hour:min:sec, still without
     * zero padding, so minute 5 shows as ":5".
     */
    public static String getCurrentTimeInNameHumanized(){
        String result="";
        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH)+1;
        int day= now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        result = result.concat(String.valueOf(year));
        result = result.concat("-");
        result = result.concat(String.valueOf(month));
        result = result.concat("-");
        result = result.concat(String.valueOf(day));
        result = result.concat(" ");
        result = result.concat(String.valueOf(hour));
        result = result.concat(":");
        result = result.concat(String.valueOf(min));
        result = result.concat(":");
        result = result.concat(String.valueOf(second));

        return result;
    }
    
    /**
     * month is zero-based as in Calendar.set, and values outside a field's range roll over because
     * the default Calendar is lenient.
     */
    public static long getTimeInMillisFromComponents(int year,int month,int date,int hour,int minute,int sec){
        long result=0;
        Calendar now = Calendar.getInstance();
        now.set(year, month, date, hour, minute, sec);

        // getInstance carries the current milliseconds, which set(...) leaves untouched. Zeroing
        // them makes equal inputs give equal results.
        now.set(Calendar.MILLISECOND, now.getActualMinimum(Calendar.MILLISECOND));
        result = now.getTimeInMillis();
        return result;
    }
    
    public static int getDaysInCurrentCalendarMonth(){
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Returns the plain day of month, the same value as getCurrentDayInCurrentCycle,
     * getCurrentDayInCalendarMonth, getCurrentDay and getTodayDate.
     */
    public static int getCurrentDayInCurrentFortnight(){
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDayInCurrentCycle(){
        int result=0;
        result = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return result;
    }

    public static int getCurrentDayInCalendarMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month length minus today's day of month. Day 12 of a 30-day month gives 18, and the last day
     * gives 0.
     */
    public static int getDaysLeftInCurrentFortnight() {
        return getNumberOfDaysInCurrentFortnight() - getCurrentDayInCurrentFortnight();
    }

    /**
     * @return 1 if the current day of month is from 11 to 25, otherwise 2
     */
    public static int getCurrentFortnight(){
        if(getCurrentDayInCalendarMonth()>=11&&getCurrentDayInCalendarMonth()<=25){
            return 1;
        }else{
            return 2;
        }
    }
    
    /**
     * True when the given day, zero-based month and year fall inside the current calendar month.
     * The meeting time keeps the current time of day, because only its date fields are set.
     */
    public static boolean getFortnightOfMeeting(int date,int month,int year){
        boolean result=false;
        java.util.Calendar ct = java.util.Calendar.getInstance();

        // Day 1 must be set before setStartOfDay so that the lower bound is the first moment of
        // the month.
        ct.set(ct.DATE, 1);
        setStartOfDay(ct);
        long fortnightStartTimeInMillies = ct.getTimeInMillis();


        // The maximum is read while the calendar still holds the current month, giving its last
        // day. setEndOfDay then moves to the last millisecond, so the range is inclusive.
        ct.set(ct.DATE, ct.getActualMaximum(ct.DATE));
        setEndOfDay(ct);

        long fortnightEndTimeInMillies = ct.getTimeInMillis();
        
        java.util.Calendar meetingTime = java.util.Calendar.getInstance();
        // The fields are set one at a time and resolved only by getTimeInMillis. The lenient
        // Calendar rolls an out-of-range day over, so day 30 with month 1 resolves into March.
        meetingTime.set(Calendar.DAY_OF_MONTH, date);
        meetingTime.set(Calendar.MONTH, month);
        meetingTime.set(Calendar.YEAR, year);

        result = isMeetingTimeComesInCurrentCycle(meetingTime.getTimeInMillis(),fortnightStartTimeInMillies, fortnightEndTimeInMillies);

        return result;
    }

    /**
     * The actual minimum of each time field gives 00:00:00.000.
     */
    private static void setStartOfDay(Calendar ct) {
        ct.set(Calendar.HOUR_OF_DAY, ct.getActualMinimum(Calendar.HOUR_OF_DAY));
        ct.set(Calendar.MINUTE, ct.getActualMinimum(Calendar.MINUTE));
        ct.set(Calendar.SECOND, ct.getActualMinimum(Calendar.SECOND));
        ct.set(Calendar.MILLISECOND, ct.getActualMinimum(Calendar.MILLISECOND));
    }

    /**
     * The actual maximum of each time field gives 23:59:59.999 on an ordinary day.
     */
    private static void setEndOfDay(Calendar ct) {
        ct.set(Calendar.HOUR_OF_DAY, ct.getActualMaximum(Calendar.HOUR_OF_DAY));
        ct.set(Calendar.MINUTE, ct.getActualMaximum(Calendar.MINUTE));
        ct.set(Calendar.SECOND, ct.getActualMaximum(Calendar.SECOND));
        ct.set(Calendar.MILLISECOND, ct.getActualMaximum(Calendar.MILLISECOND));
    }

    private static boolean isMeetingTimeComesInCurrentCycle(long meetingtimeInMillies, long fortnightStartTimeInMillies, long fortnightEndTimeInMillies) {
        return meetingtimeInMillies >= fortnightStartTimeInMillies
                && meetingtimeInMillies <= fortnightEndTimeInMillies;
    }

    public static int getNumberOfDaysInCurrentFortnight(){
        int result=0;
        java.util.Calendar now = java.util.Calendar.getInstance();
        result=now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        return result;
    }

    /**
     * add wraps January back to December of the previous year, so this is always the length of the
     * month before the current one.
     */
    public static int getNumberOfDaysInPreviousCycle() {
        int result=0;
        java.util.Calendar previousCycle = java.util.Calendar.getInstance();
        previousCycle.add(Calendar.MONTH, -1);
        result=previousCycle.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        return result;
    }
    
    public static int getNumberOfDaysByType(int cycleType){
        int result=0;

        java.util.Calendar now = java.util.Calendar.getInstance();
        result=now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        
        return result;
    }

    /**
     * Returns null when the text does not fit the pattern. The error is logged, not thrown, so
     * callers must check for null. Locale.ENGLISH lets English month names parse on any device
     * language.
     */
    public static Date getDateFromTimestamp(String timeStamp, String timeStampFormat) {
        Date myDate = null;

        SimpleDateFormat simpledate = new SimpleDateFormat(timeStampFormat, Locale.ENGLISH);
        try {
            myDate = simpledate.parse(timeStamp);
        } catch (ParseException e) {
            XLog.e("Parsing error "+e.getMessage(), e);
        }

        return myDate;
    }
    
    /**
     * Returns midnight local time at the start of the given day, with a zero-based month. Seconds
     * and milliseconds are cleared separately because set(year, month, date, hour, minute) leaves
     * them at their current values.
     */
    public static long getMilliesFromDate(int date,int month,int year){
        long result=0;
        Calendar calendar = new GregorianCalendar();
        calendar.set(year, month, date, 0, 0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        result = calendar.getTimeInMillis();
        return result;
    }
    
    /**
     * Returns midnight at the start of today, not the current instant. getCurrentTimeDateInMillies
     * gives the instant.
     */
    public static long getCurrentTimeInMillies(){
        long result=0;
        Calendar now = Calendar.getInstance();
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        // new GregorianCalendar() already holds the current instant. Copying the date fields and
        // zeroing the time reduces it to the start of the day.
        Calendar calendar = new GregorianCalendar();
        calendar.set(currentYear, currentMonth, currentDay, 0, 0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        result = calendar.getTimeInMillis();
        return result;
    }

    public static long getCurrentTimeDateInMillies() {
        Calendar c = Calendar.getInstance();

        return c.getTimeInMillis();
    }

    public static String getCurrentTimeWithoutDate(){
        String result;

        long time = System.currentTimeMillis();

        //Create a date object with the time in milliseconds and add it to the formatter
        Date d = new Date(time);
        // Formats as 24-hour HH:mm:ss in the default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        result = formatter.format(d);
        return result;
    }
    
    /**
     * Moves the current instant by daysToAdd whole days and keeps the time of day. Negative values
     * go back, and the addition rolls across month and year ends.
     */
    public static long getCalculatedDate(int daysToAdd){
        long result=0;
        
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");

        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, daysToAdd);
        result = c.getTimeInMillis();

        return result;
    }

    /**
     * Formats in the device's default time zone with English names. The pattern decides which
     * fields appear.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.ENGLISH);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
    
    /**
     * The actual minimum of the day field is 1 in the Gregorian calendar, so this returns 1, as
     * getFirstDateForNextCycle does.
     */
    public static int getFirstDateForRunningCycle(){
        int result=0;
        Calendar now = Calendar.getInstance();
        result=now.getActualMinimum(Calendar.DATE);

        return result;
    }
    
    public static int getFirstDateForNextCycle(){
        java.util.Calendar fc=java.util.Calendar.getInstance();
        fc.add(Calendar.MONTH, 1);

        return fc.getActualMinimum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * The actual maximum of the day field gives the last day of the current month, for example 28
     * or 29 in February.
     */
    public static int getLastDateForRunningCycle(){
        java.util.Calendar cal = java.util.Calendar.getInstance();

        return cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
    
    public static int getCurrentDay(){
        int result=0;
        result = java.util.Calendar.getInstance().get(Calendar.DATE);
        return result;
    }

    public static int getCurrentMonth(){
        int result=0;
        result = java.util.Calendar.getInstance().get(Calendar.MONTH);
        return result;
    }

    public static int getCurrentYear() {
        int result = 0;
        result = java.util.Calendar.getInstance().get(Calendar.YEAR);
        return result;
    }

    /**
     * add wraps January to December, so in January this returns 11 and getPreviousCycleYear
     * returns the previous year, and the two stay consistent.
     */
    public static int getPreviousCycleMonth(){
        int result=0;

        java.util.Calendar prevMonth = java.util.Calendar.getInstance();
        prevMonth.add(java.util.Calendar.MONTH, -1);
        result=prevMonth.get(Calendar.MONTH);
        return result;
    }

    public static int getPreviousCycleYear(){
        int result=0;

        java.util.Calendar prevMonth = java.util.Calendar.getInstance();
        prevMonth.add(java.util.Calendar.MONTH, -1);
        result=prevMonth.get(Calendar.YEAR);
        return result;

    }

    /**
     * The day is set after the month is added. Adding a month from day 31 first clamps to the next
     * month's last day, the set then moves to day 1, and setStartOfDay gives midnight.
     */
    public static long getStartDateMillisForNextCycle() {
        Calendar nxtCycleCal = Calendar.getInstance();
        nxtCycleCal.add(Calendar.MONTH, 1);
        nxtCycleCal.set(Calendar.DAY_OF_MONTH, getFirstDateForNextCycle());
        setStartOfDay(nxtCycleCal);
        return nxtCycleCal.getTimeInMillis();
    }

    /**
     * Gives midnight at the start of tomorrow. Adding one DATE rolls over month and year ends.
     */
    public static long getNextDayStartDay() {
        Calendar nxtDayCal = Calendar.getInstance();
        nxtDayCal.add(Calendar.DATE, 1);
        setStartOfDay(nxtDayCal);
        return nxtDayCal.getTimeInMillis();
    }

    public static int getTodayDate() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Builds midnight local time of the given day. month is zero-based, and out-of-range values
     * roll over.
     */
    public static Date getDateFromIndividual(int date, int month, int year){
        GregorianCalendar calendar = new GregorianCalendar(year, month, date);
        return calendar.getTime();
    }
}
