package cz.jalmevel.et_kutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * firstRun.isDateBefore(days, today): true once the day that is `days` days after firstRun lies
 * before today, by calendar day whatever the time of day (the rating prompt's "used for at least
 * so many days").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateRulesTest {

    private static Date day(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
    }

    @Test
    public void countsWholeCalendarDays() {
        Date firstRun = day(2023, 6, 1, 23);
        assertFalse(DateUtilsKtKt.isDateBefore(firstRun, 7, day(2023, 6, 8, 23)));
        assertTrue(DateUtilsKtKt.isDateBefore(firstRun, 7, day(2023, 6, 9, 0)));
        assertFalse(DateUtilsKtKt.isDateBefore(firstRun, 7, day(2023, 6, 5, 12)));
    }

    @Test
    public void countsAcrossTheTurnOfTheYear() {
        Date firstRun = day(2023, 12, 28, 12);
        assertFalse(DateUtilsKtKt.isDateBefore(firstRun, 7, day(2024, 1, 4, 12)));
        assertTrue(DateUtilsKtKt.isDateBefore(firstRun, 7, day(2024, 1, 10, 12)));
        assertTrue(DateUtilsKtKt.isDateBefore(day(2022, 3, 8, 12), 7, day(2023, 2, 1, 12)));
        assertFalse(DateUtilsKtKt.isDateBefore(day(2023, 3, 8, 12), 7, day(2022, 12, 31, 12)));
    }
}
