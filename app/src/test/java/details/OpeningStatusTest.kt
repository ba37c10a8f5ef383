/*
 * Checks PubDetailsPresenter.openingStatus against a week open 10:00–22:30 each day except Friday,
 * which is 08:00–01:00, at chosen December 2026 times. The result holds an open flag, the later
 * opening time when closed now, and the closing time when open. The default value comes back once
 * the day's times are over.
 */
package details

import com.nordevio.orderandpay.venues.model.OpeningTime
import com.nordevio.orderandpay.venues.model.SpecialOpeningTime
import com.nordevio.orderandpay.venues.model.VenueDetailsOpeningTimes
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** Open now: today's times, a special day's in their place, yesterday's when they run past midnight. */
class OpeningStatusTest {
    private val week = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
        .map { OpeningTime(it, "", if (it == "Friday") "08:00 - 01:00" else "10:00 - 22:30") }
    private val christmas = listOf(SpecialOpeningTime("Christmas", listOf(OpeningTime("Christmas Day", "2026-12-25", "Closed"))))

    /**
     * Only year, month, day, hour and minute are set; the day picks the weekday.
     */
    private fun at(day: Int, hour: Int, minute: Int, special: List<SpecialOpeningTime> = emptyList()) =
        PubDetailsPresenter.openingStatus(week, special, Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, day, hour, minute) })

    @Test
    fun openWithinTodaysTimesElseOpeningLaterToday() {
        // 2026-12-16 is a Wednesday.
        assertEquals(VenueDetailsOpeningTimes(true, "", "22:30"), at(16, 12, 0))
        assertEquals(VenueDetailsOpeningTimes(false, "10:00", ""), at(16, 9, 59))
        // At exactly 22:30 the pub counts as closed, so the closing minute is excluded.
        assertEquals(VenueDetailsOpeningTimes(), at(16, 22, 30))
    }

    @Test
    fun lateHoursRunPastMidnightAndASpecialDayReplacesTheWeekday() {
        // Friday the 18th is open until 01:00 on Saturday.
        assertEquals(VenueDetailsOpeningTimes(true, "", "01:00"), at(18, 23, 30))
        assertEquals(VenueDetailsOpeningTimes(true, "", "01:00"), at(19, 0, 30))
        // At 01:00 Friday's late hours have ended, so Saturday's 10:00 opening is reported.
        assertEquals(VenueDetailsOpeningTimes(false, "10:00", ""), at(19, 1, 0))
        // Christmas Day, a Friday, is closed.
        assertEquals(VenueDetailsOpeningTimes(true, "", "01:00"), at(25, 12, 0))
        assertEquals(VenueDetailsOpeningTimes(), at(25, 12, 0, christmas))
        // With Christmas closed in Friday's place, no late hours run into 00:30 on the 26th.
        assertEquals(VenueDetailsOpeningTimes(false, "10:00", ""), at(26, 0, 30, christmas))
    }
}
