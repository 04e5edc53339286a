/*
 * Checks how PetrolStationBusinessHoursLayout turns business hours into two parallel texts, one
 * with weekday labels and one with periods. Line n of the labels belongs to line n of the periods.
 * Days with equal opening and closing times are grouped; consecutive days become a range and other
 * groups a comma list. The public holiday is either folded into the last range or named after a
 * comma.
 */
package com.ObnoTec.Benzinpreise.views;

import static org.junit.Assert.assertEquals;

import com.obnotec.model.BusinessHour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetrolStationBusinessHoursLayoutTest {

    /** Business hours from "weekday opening closing" triples. */
    private static List<BusinessHour> hours(String... periods) {
        List<BusinessHour> result = new ArrayList<BusinessHour>();
        for (String period : periods) {
            // Splits on single spaces, so every argument must hold exactly three fields: weekday,
            // opening and closing time.
            String[] parts = period.split(" ");
            result.add(new BusinessHour(null, parts[0], parts[1], parts[2], "station"));
        }
        return result;
    }

    @Test
    public void daysWithEqualPeriodsShareOneLineAndATrailingHolidayIsSplitOffLongRanges() {
        PetrolStationBusinessHoursLayout layout = new PetrolStationBusinessHoursLayout(RuntimeEnvironment.getApplication());

        // two days ending with the holiday stay a plain range
        List<BusinessHour> weekShape = hours("monday 06:00 22:00", "tuesday 06:00 22:00", "wednesday 06:00 22:00",
                "thursday 06:00 22:00", "friday 06:00 22:00", "saturday 07:00 22:00", "sunday 08:00 22:00",
                "publicHoliday 08:00 22:00");
        // Mo to Fr share 06:00 to 22:00, Sa stands alone, and So shares 08:00 with the holiday, so
        // three label lines. Labels end in ": " with no final newline, while every period line
        // ends in a newline.
        assertEquals("Mo - Fr: \nSa: \nSo - Feiertag: ", layout.getFormattedOpeningTimesWeekdays(weekShape));
        assertEquals("06:00 - 22:00\n07:00 - 22:00\n08:00 - 22:00\n", layout.getFormattedOpeningTimesPeriods(weekShape));

        // more than two days ending with the holiday: the holiday is named apart; 00:00 to 00:00 is all day, a closing 00:00 is 24:00
        List<BusinessHour> allDay = hours("monday 05:00 00:00", "tuesday 05:00 00:00", "wednesday 05:00 00:00",
                "thursday 05:00 00:00", "friday 05:00 00:00", "saturday 00:00 00:00", "sunday 00:00 00:00",
                "publicHoliday 00:00 00:00");
        // Sa, So and the holiday all share 00:00 to 00:00; that makes three days, so the holiday
        // follows after a comma instead of ending the range.
        assertEquals("Mo - Fr: \nSa - So, Feiertag: ", layout.getFormattedOpeningTimesWeekdays(allDay));
        // A closing time of 00:00 after 05:00 prints as 24:00, and 00:00 to 00:00 prints as "24
        // Stunden geöffnet".
        assertEquals("05:00 - 24:00\n24 Stunden geöffnet\n", layout.getFormattedOpeningTimesPeriods(allDay));

        // days with another day of other hours in between are named one by one
        List<BusinessHour> saturdayApart = hours("monday 06:00 22:00", "tuesday 06:00 22:00", "wednesday 06:00 22:00",
                "thursday 06:00 22:00", "friday 06:00 22:00", "saturday 07:00 20:00", "sunday 06:00 22:00");
        // Sunday has the Monday hours, but Saturday breaks the run, so that group lists each day
        // by name in day order.
        assertEquals("Mo, Di, Mi, Do, Fr, So: \nSa: ", layout.getFormattedOpeningTimesWeekdays(saturdayApart));
    }

    @Test
    public void aSecondPeriodOfTheSameDaysGetsABlankWeekdayLine() {
        PetrolStationBusinessHoursLayout layout = new PetrolStationBusinessHoursLayout(RuntimeEnvironment.getApplication());
        List<BusinessHour> splitDay = hours("monday 06:00 12:00", "monday 14:00 20:00", "tuesday 08:00 18:00");

        // The second Monday period gets an empty label line, so both texts have three lines.
        assertEquals("Mo: \n\nDi: ", layout.getFormattedOpeningTimesWeekdays(splitDay));
        assertEquals("06:00 - 12:00\n14:00 - 20:00\n08:00 - 18:00\n", layout.getFormattedOpeningTimesPeriods(splitDay));
    }
}
