package com.belrorio.countertimerlite.util;

import java.text.DateFormat;
import java.util.Date;

public class DateHelper {

    //make up a readable date-time string
    public static String getDateTime(long timestamp){
        String datetime = "";

        // Zero or negative timestamps count as unset and return "", the same result as a
        // formatting failure.
        if(timestamp <= 0)
            return datetime;

        //get Date instance
        try {
            Date date = new Date();
            // The result uses the device's default locale and time zone.
            date.setTime(timestamp);
            //get Date instance string
            datetime = DateFormat.getDateTimeInstance().format(date);
        }catch (Exception e){
        }

        return datetime;
    }

}
