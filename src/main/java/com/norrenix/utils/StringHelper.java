package com.norrenix.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StringHelper {

    /** Lower-case hex SHA-256 of the text; null is hashed as "". */
    public static String getSha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds "+" to a bare international number ("381..." or "00381..."); other text is returned unchanged. */
    public static String formatFullNumber(String number) {
        if (TextUtils.isEmpty(number) || number.startsWith("+") || !TextUtils.isDigitsOnly(number)) {
            return number;
        }
        return "+" + (number.startsWith("00") ? number.substring(2) : number);
    }

    /** Money text with 2 decimals, e.g. 5 -> "5.00". */
    public static String formatBalance(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Money text with 2 decimals; text that is not a number is returned unchanged. */
    public static String formatBalance(String value) {
        try {
            return formatBalance(Double.parseDouble(value.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            return value;
        }
    }

    /** Price text: whole amounts without decimals ("299"), otherwise 2 decimals ("299.50"). */
    public static String formatPrice(String value) {
        try {
            double d = Double.parseDouble(value.trim());
            return d == Math.rint(d) ? String.format(Locale.US, "%.0f", d) : formatBalance(d);
        } catch (NullPointerException | NumberFormatException e) {
            return value;
        }
    }

    /** Server date "yyyy-MM-dd[ HH:mm:ss]" as "dd.MM.yyyy", or null when it cannot be read. */
    public static String formatAliasDate(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        server.setLenient(false);
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(server.parse(date.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Call time from millis: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Message time (millis): the time for today, date and time otherwise; null when there is no date. */
    public static String formatMessageTime(long millis) {
        if (millis <= 0) {
            return null;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        DateFormat format = today ? DateFormat.getTimeInstance(DateFormat.SHORT) : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return format.format(then.getTime());
    }

    /** A reset code: non-empty, digits only. */
    public static boolean isValidCode(CharSequence code) {
        return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code);
    }

    /** A password of at least 6 characters. */
    public static boolean isValidPassword(CharSequence password) {
        return password != null && password.length() >= 6;
    }

    public static boolean isPasswordMatch(CharSequence password, CharSequence confirm) {
        return password != null && confirm != null && password.toString().equals(confirm.toString());
    }

    /** True when the text is a JSON object or array. */
    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    /** True when the text is an int. */
    public static boolean isParsable(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
