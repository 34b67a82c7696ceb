package br.com.ralvofen.picturesprotectorlimited.model;

import android.text.format.DateUtils;

/**
 * A count of time units: the services' run interval and a camera sequence's duration.
 */
public class Interval {

    /** Stored as an ordinal (service intervals) and by name (camera durations). */
    public enum TimeUnit {
        SECOND(1000L),
        MINUTE(60000L),
        HOUR(3600000L);

        final long millis;

        TimeUnit(long millis) {
            this.millis = millis;
        }
    }

    public final int number;
    public final TimeUnit unit;

    public Interval(int number, TimeUnit unit) {
        this.number = number;
        this.unit = unit;
    }

    /** unitName is the unit's name as saved by AppPrefs.setCameraDuration. */
    public Interval(int number, String unitName) {
        this(number, TimeUnit.valueOf(unitName));
    }

    public long toMillis() {
        return number * unit.millis;
    }

    /** The length in whole minutes, as the services compare it with the minutes elapsed. */
    public long getRunInterval() {
        return toMillis() / TimeUnit.MINUTE.millis;
    }

    /** The length as a chronometer shows it, e.g. "00:30" or "1:00:00". */
    public String getFormatted() {
        return DateUtils.formatElapsedTime(toMillis() / 1000L);
    }
}
