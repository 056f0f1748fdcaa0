package com.norrenix.models.ipay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A video-identification slot (viGetFreeEvents / viReserveEvent); dates as the server sends them, "yyyy-MM-dd HH:mm:ss". */
public class IpayEventAppointment {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Integer id;
    private final String startDate;
    private final String endDate;
    private String url;

    public IpayEventAppointment(int id, String startDate, String endDate) {
        this(id, startDate, endDate, null);
    }

    public IpayEventAppointment(int id, String startDate, String endDate, String url) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.url = url;
    }

    /** Milliseconds since the epoch of a server date (an ISO "T" between date and time is taken too). */
    public static long convertStringDateToEpoch(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date.replace('T', ' ')).getTime();
    }

    private static String format(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(convertStringDateToEpoch(date)));
        } catch (ParseException e) {
            return date;
        }
    }

    public Integer getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    /** The day, "dd.MM.yyyy". */
    public String getDate() {
        return format(startDate, "dd.MM.yyyy");
    }

    /** Start and end, "HH:mm - HH:mm". */
    public String getTime() {
        return format(startDate, "HH:mm") + " - " + format(endDate, "HH:mm");
    }

    /** Minutes from start to end (0 if a date is unreadable). */
    public long getDuration() {
        try {
            return TimeUnit.MILLISECONDS.toMinutes(convertStringDateToEpoch(endDate) - convertStringDateToEpoch(startDate));
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "IpayEventAppointment{" +
                "id=" + id +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
