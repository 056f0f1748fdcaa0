/*
 * Turns server timestamps into short "last seen" texts and reports the device's current offset
 * from UTC. Both read the default time zone each time they are called, so a zone change shows up
 * on the next call.
 */
package com.norrenix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /** Offset of the device time zone from UTC, in whole hours (now, DST included). */
    public static int getUTCOffsetHours() {
        // Integer division truncates toward zero, so a +5:30 zone (19,800,000 ms) gives 5 and a
        // −3:30 zone gives −3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /**
     * "last seen ..." text from a server time "yyyy-MM-dd HH:mm:ss" (or unix seconds/millis),
     * or null when it cannot be read.
     */
    public static String getLastSeen(String lastTime) {
        if (lastTime == null) {
            return null;
        }
        String text = lastTime.trim();
        Date date;
        try {
            if (text.matches("\\d+")) {
                long value = Long.parseLong(text);
                // Values below 10^11 are read as seconds, so 1700000000 becomes 1700000000000 ms,
                // while a 13-digit millisecond value is used as it is.
                date = new Date(value < 100000000000L ? value * 1000 : value);
            } else {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
            }
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        if (sameDay(day, then)) {
            return "last seen today at " + time;
        }
        // Moves day back one day in place, so the second check compares against yesterday.
        // Calendar.add carries across year ends, so 1 January steps back to 31 December of the
        // previous year.
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, then)) {
            return "last seen yesterday at " + time;
        }
        return "last seen " + new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date) + " at " + time;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
