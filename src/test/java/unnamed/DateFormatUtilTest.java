/*
 * Checks that isBefore and compareDates compare calendar days and ignore the hour, and that a null
 * date compares as equal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateFormatUtilTest {

    /**
     * GregorianCalendar months start at 0, so 0 is January and 11 is December.
     */
    private static Date at(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0).getTime();
    }

    @Test
    public void calendarDaysDecideWhetherADateIsBefore() {
        // The last hour of one month is before the first hour of the next, since the days differ.
        assertTrue(DateFormatUtil.isBefore(at(2026, 0, 31, 23), at(2026, 1, 1, 0)));
        // Two times on the same day are not before each other, whatever the hours.
        assertFalse(DateFormatUtil.isBefore(at(2026, 1, 1, 0), at(2026, 1, 1, 23)));
        assertFalse(DateFormatUtil.isBefore(at(2027, 0, 1, 0), at(2026, 11, 31, 0)));
        assertEquals(1, DateFormatUtil.compareDates(at(2026, 1, 2, 0), at(2026, 1, 1, 23)));
        // A null date compares as 0 instead of throwing.
        assertEquals(0, DateFormatUtil.compareDates(null, new Date(0L)));
    }
}
