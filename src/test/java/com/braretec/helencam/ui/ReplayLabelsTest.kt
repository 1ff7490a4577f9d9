/*
 * Checks that hourLabel uses a 12-hour clock, where 0 reads 12 AM and 12 reads 12 PM. Also checks
 * that prettyDay names yesterday, formats other ISO dates and returns unparseable text unchanged.
 */
package com.braretec.helencam.ui

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ReplayLabelsTest {
    @Test fun hoursReadOnATwelveHourClock() {
        assertEquals(listOf("12 AM", "9 AM", "12 PM", "11 PM"), listOf(0, 9, 12, 23).map(::hourLabel))
    }

    @Test fun daysNameYesterdayAndOlderDatesAndKeepUnreadableText() {
        val today = LocalDate.now()
        assertEquals("Yesterday", prettyDay(today.minusDays(1).toString()))
        assertEquals("Fri, Dec 4", prettyDay("2026-12-04"))
        assertEquals("soon", prettyDay("soon"))
    }
}
