package com.velvevo.tracker.Utils;

import java.util.Calendar;

public class DateTimeUtils {

    public static String getCurrentDate(){
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(1+Calendar.getInstance().get(Calendar.MONTH));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        if(day.length()==1) day = "0" + day;
        if(month.length()==1) month = "0" + month;

        return  day  + "." + month + "." + year;
    }

    public static String getCurrentTime(){
        String sec = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        String min = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        if(sec.length()==1) sec = "0" + sec;
        if(min.length()==1) min = "0" + min;
        if(hour.length()==1) hour = "0" + hour;

        return  hour  + ":" + min + ":" + sec;
    }


}
