package com.torrarex.fomobility.utils;

import com.elvishew.xlog.XLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();
    // The form the date pickers write: day + "/" + (month + 1) + "/" + year.
    private static final String DATE_FORMAT = "d/M/yyyy";

    /**
     * Milliseconds of the start of the given "d/M/yyyy" day in the device's time zone, or null when
     * the text is not such a date.
     */
    public Long getCurrentMillOfString(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
