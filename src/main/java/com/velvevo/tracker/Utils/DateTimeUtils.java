/*
 * Formats the current local date as zero-padded day.month.year and the current time as a 24-hour
 * hour:minute:second string. Each method reads its own Calendar instance.
 */
package com.velvevo.tracker.Utils;

import java.util.Calendar;

public class DateTimeUtils {

    public static String getCurrentDate(){
        Calendar now = Calendar.getInstance();
        String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        // Calendar months start at 0, so 1 is added to give 1 to 12.
        String month = String.valueOf(1+now.get(Calendar.MONTH));
        String year = String.valueOf(now.get(Calendar.YEAR));

        // Single digits get a leading zero, so 7 becomes "07".
        if(day.length()==1) day = "0" + day;
        if(month.length()==1) month = "0" + month;

        return  day  + "." + month + "." + year;
    }

    public static String getCurrentTime(){
        Calendar now = Calendar.getInstance();
        String sec = String.valueOf(now.get(Calendar.SECOND));
        String min = String.valueOf(now.get(Calendar.MINUTE));
        // HOUR_OF_DAY runs 0 to 23, giving a 24-hour clock.
        String hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));

        if(sec.length()==1) sec = "0" + sec;
        if(min.length()==1) min = "0" + min;
        if(hour.length()==1) hour = "0" + hour;

        return  hour  + ":" + min + ":" + sec;
    }


}
