/*
 * Exercises H5CalendarUtils against a content provider registered under the com.android.calendar
 * authority, reading the stored rows back through the resolver. Events are added under a caller
 * key, which containCalendar and removeCalendarEvent then look up. The tests cover adding once per
 * key, the stored fields and reminder, default end times, sharing a single calendar, and keys that
 * are unknown or whose event was deleted directly.
 */
package org.cocos2dx.javascript.utils

import android.net.Uri
import com.android.providers.calendar.CalendarProviderStandIn
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class H5CalendarUtilsTest {
    val c = RuntimeEnvironment.getApplication()
    val h = H5CalendarUtils
    init { Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, "com.android.calendar") }
    val s = "1700000000"
    val e = "content://com.android.calendar/"
    /**
     * Reads the columns k of every row in the given table as strings, so a null column stays null
     * and numbers come back as text.
     */
    fun rows(t: String, vararg k: String) = c.contentResolver.query(Uri.parse(e + t), k, null, null, null)!!
        .use { r -> List(r.count) { r.moveToPosition(it); k.indices.map(r::getString) } }

    @Test fun addOnceContainRemove() {
        assertTrue(h.checkAddCalendar(c, "a", "T", "D", "u", s, "1700003600", false))
        // A second add under key "a" still returns true but stores nothing. The single event below
        // keeps title T and end 1700003600.
        assertTrue(h.checkAddCalendar(c, "a", "X", "D", "u", s, "1700009999", true))
        val cal = rows("calendars", "_id", "account_name").single()
        assertEquals("appcalendar@mail.example", cal[1])
        val ev = rows("events", "_id", "title", "description", "calendar_id", "dtstart", "dtend", "rrule").single()
        // Seconds become milliseconds, D and u are joined with a newline, and a non-repeating
        // event has no rrule.
        assertEquals(listOf("T", "D\nu", cal[0], "1700000000000", "1700003600000", null), ev.drop(1))
        assertEquals(listOf(listOf(ev[0], "10", "1")), rows("reminders", "event_id", "minutes", "method"))
        assertTrue(h.containCalendar(c, "a"))
        assertTrue(h.removeCalendarEvent(c, "a"))
        assertFalse(h.containCalendar(c, "a"))
        assertEquals(0, rows("events").size)
    }

    // Empty end times; one calendar; unknown and stale ids
    @Test fun endTimesAndMapping() {
        h.checkAddCalendar(c, "r", "T", "D", "u", s, "", true)
        h.checkAddCalendar(c, "o", "T", "D", "u", s, null, false)
        assertEquals(1, rows("calendars").size)
        val ev = rows("events", "_id", "dtend", "rrule")
        // The repeating event with an empty end gets dtend 1731622400000, which is 31,622,400 s
        // (366 days) after the start. The non-repeating event with a null end ends 86,400 s (one
        // day) after the start.
        assertEquals(listOf(listOf("1731622400000", "FREQ=DAILY"), listOf("1700086400000", null)), ev.map { it.drop(1) })
        assertFalse(h.containCalendar(c, "n"))
        assertTrue(h.removeCalendarEvent(c, "n"))
        // Deleting the event behind the helper leaves key "r" pointing at a missing row.
        // containCalendar then answers false, and a fresh add for "r" stores a second event.
        c.contentResolver.delete(Uri.parse(e + "events/" + ev[0][0]), null, null)
        assertFalse(h.containCalendar(c, "r"))
        assertTrue(h.checkAddCalendar(c, "r", "T", "D", "u", s, "", true))
        assertEquals(2, rows("events").size)
    }
}
