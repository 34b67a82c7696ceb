package unnamed;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public final class DateFormatUtil {
    private static final SimpleDateFormat dateFormat;
    private static final SimpleDateFormat isoDateFormat;
    private static final SimpleDateFormat dateTimeFormat;
    private static final SimpleDateFormat dateTimeSecondsFormat;
    private static final SimpleDateFormat compactFormat;

    static {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        dateTimeSecondsFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Fixed-width digits ordered from year down to milliseconds, so the results sort
        // chronologically as text and shots of one second keep their own names.
        compactFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    }

    public static String format(Date date) {
        return compactFormat.format(date);
    }

    /**
     * True only for an earlier calendar day; the same day with an earlier time gives false.
     */
    public static boolean isBefore(Date date, Date otherDate) {
        return compareDates(date, otherDate) == 2;
    }

    // Compares the calendar days only: 1 if date is later, 2 if earlier, 0 if the same day.
    // A null date counts as the epoch.
    public static int compareDates(Date date, Date otherDate) {
        Date epoch = new Date(0L);
        if (date == null) {
            date = epoch;
        }

        Date other = epoch;
        if (otherDate != null) {
            other = otherDate;
        }

        GregorianCalendar calendar = new GregorianCalendar();
        GregorianCalendar otherCalendar = new GregorianCalendar();
        calendar.setTime(date);
        otherCalendar.setTime(other);
        // The fields are read in the default time zone.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int otherDay = otherCalendar.get(Calendar.DAY_OF_MONTH);
        int otherMonth = otherCalendar.get(Calendar.MONTH);
        int otherYear = otherCalendar.get(Calendar.YEAR);
        byte result;
        if (year > otherYear) {
            result = 1;
        } else if (year < otherYear) {
            result = 2;
        } else if (month + 1 > otherMonth + 1) {
            result = 1;
        } else if (month + 1 < otherMonth + 1) {
            result = 2;
        } else if (day > otherDay) {
            result = 1;
        } else if (day < otherDay) {
            result = 2;
        } else {
            result = 0;
        }

        return result;
    }

    public static long elapsedTime(Date start, Date end) {
        // Truncates toward zero, so 90 seconds give 1, and an end before start gives a negative
        // value. Null arguments throw.
        return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
    }
}
