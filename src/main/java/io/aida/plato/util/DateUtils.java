/*
 * Converts between Date and the text forms the app reads and writes: ISO 8601 date-times and
 * dates, day/month/year dates, 12- and 24-hour clock times, and display strings. Machine formats
 * use Locale.US, so digits and AM/PM markers stay fixed, while display formats use the device
 * locale for month and weekday names. Every call builds a new SimpleDateFormat, so no formatter is
 * shared between threads. The strict parsers throw IllegalArgumentException on bad input, whereas
 * parseIsoDateTime returns null.
 */
package io.aida.plato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * XXX prints the zone offset with a colon, and Z for a zero offset.
     */
    private static final String ISO_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String ISO_DATE_TIME_OFFSET = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String ISO_DATE = "yyyy-MM-dd";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            // Wrapping turns a malformed value into an unchecked error, so callers of parseDate,
            // parseSlashDate and the time parsers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Parses the ISO 8601 date-times the server sends (with or without milliseconds) and plain ISO dates;
     * null when there is no such value.
     */
    public static Date parseIsoDateTime(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // Order matters: DateFormat.parse accepts a prefix, so the date-only pattern, if tried
        // first, would read any date-time and drop its time; a value with milliseconds fails the
        // second pattern at the dot, so the first pattern must come before it.
        for (String pattern : new String[]{ISO_DATE_TIME, ISO_DATE_TIME_OFFSET, ISO_DATE}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static String formatIsoDateTime(Date date) {
        return new SimpleDateFormat(ISO_DATE_TIME, Locale.US).format(date);
    }

    public static String formatIsoDateTimeOffset(Date date) {
        return new SimpleDateFormat(ISO_DATE_TIME_OFFSET, Locale.US).format(date);
    }

    public static String formatIsoDate(Date date) {
        // Unlike the other formatters, this one passes null through.
        return date == null ? null : new SimpleDateFormat(ISO_DATE, Locale.US).format(date);
    }

    public static Date parseDate(String value) {
        return parse(ISO_DATE, value);
    }

    public static String formatSlashDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    public static Date parseSlashDate(String value) {
        return parse("dd/MM/yyyy", value);
    }

    public static String formatTime12(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
    }

    public static Date parseTime12(String value) {
        return parse("hh:mm a", value);
    }

    public static String formatTime24(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    public static Date parseTime24(String value) {
        return parse("HH:mm", value);
    }

    public static String formatDayMonthTime(Date date) {
        return format("dd MMM, hh:mm a", date);
    }

    public static String formatWeekdayDayMonth(Date date) {
        return format("EEE, dd MMM", date);
    }

    public static String formatWeekdayLongDate(Date date) {
        return format("EEEE, dd MMMM yyyy", date);
    }

    public static String formatLongDate(Date date) {
        return format("dd MMMM yyyy", date);
    }

    public static Long currentUnixTime() {
        // Whole seconds; integer division drops the fraction.
        return System.currentTimeMillis() / 1000;
    }

    public static Date addMinutes(Date date, int minutes) {
        // The long literal keeps the product from overflowing int; 60 minutes adds 3,600,000 ms,
        // and a negative count moves the date back.
        return new Date(date.getTime() + minutes * 60000L);
    }

    /**
     * The day of {@code date} at the time of day of {@code time}.
     */
    public static Date withTimeOf(Date date, Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        // Only hour and minute are copied and seconds and milliseconds are zeroed, so a time of
        // 14:35:20 gives that day at 14:35:00.
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
