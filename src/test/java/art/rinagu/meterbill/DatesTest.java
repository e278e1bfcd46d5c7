/*
 * One test of how DBManager and MyDate read date strings: a stored UTC timestamp is checked field
 * by field through a Calendar, other strings take a fallback parse, and unreadable text gives 0.
 */
package art.rinagu.meterbill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The date strings that readings and backups carry, as DBManager and MyDate read them. */
@RunWith(RobolectricTestRunner.class)
public class DatesTest {

    @Test
    public void storedDatesParseOthersFallBackOrStayAsTheyAre() {
        String stored = "2026-12-17T10:30:00Z";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DBManager.getDateFromString(stored));
        assertEquals(2026, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
        assertEquals(17, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, calendar.get(Calendar.MINUTE));
        // Both DBManager.getMillisDate and MyDate must land on the calendar's instant for the same
        // stored string.
        assertEquals(calendar.getTimeInMillis(), DBManager.getMillisDate(stored));
        assertEquals(calendar.getTimeInMillis(), new MyDate(stored).getMillis());

        // A month/day/year string takes the deprecated Date(String) parse, text neither parse
        // reads gives 0 millis, and getDate returns such text unchanged.
        assertEquals(new Date("12/17/2026").getTime(), DBManager.getMillisDate("12/17/2026"));
        assertEquals(0, DBManager.getMillisDate("no date"));
        assertEquals("no date", DBManager.getDate("no date", true));
    }
}
