/*
 * Adds reminders for caller-chosen ids to the system calendar provider and keeps each id's
 * provider event id in a private SharedPreferences file. checkAddCalendar first finds or creates a
 * calendar, returns early when the stored event for the id still exists, then inserts the event,
 * records the id mapping, and inserts a reminder. containCalendar and removeCalendarEvent read the
 * same mapping to query or delete that event row. All times come in as epoch seconds in decimal
 * strings.
 */
package org.cocos2dx.javascript.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import java.util.Calendar
import java.util.TimeZone

object H5CalendarUtils {

    /**
     * Keys in this preferences file are caller ids, and values are provider event ids stored as
     * decimal strings.
     */
    private const val H5CALENDAR = "h5_calendar" // 存在p文件中的文件名

    private const val CALENDAR_URL = "content://com.android.calendar/calendars"
    private const val CALENDAR_EVENT_URL = "content://com.android.calendar/events"
    private const val CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders"

    /**
     * These account values apply only when a new calendar must be created, because
     * checkCalendarAccount takes the first calendar row of any account.
     */
    private const val CALENDARS_NAME = "AppCalendar"
    private const val CALENDARS_ACCOUNT_NAME = "appcalendar@mail.example"
    private const val CALENDARS_ACCOUNT_TYPE = "com.android.exchange"
    private const val CALENDARS_DISPLAY_NAME = "查违章账户"

    /**
     * 添加到日历
     */
    fun checkAddCalendar(context: Context, id: String,
                         title: String, description: String, url: String,
                         timeStart: String, timeEnd: String?,
                         repeat: Boolean): Boolean {
        // A negative id means no calendar could be read or created, so nothing is inserted.
        val calId: Int = checkAndAddCalendarAccount(context) // 检查账户列表
        if (calId < 0) {
            return false
        }
        // An id whose stored event is gone from the provider is not found here, so a new event is
        // inserted and its event id overwrites the old mapping.
        if (containCalendar(context, id)) {
            // 有该提醒
            return true
        }
        val calendar = Calendar.getInstance()
        // toLong throws on non-numeric input, and nothing here catches it; for example "60"
        // becomes 60000 ms.
        calendar.timeInMillis = timeStart.toLong() * 1000
        val startTime = calendar.time.time
        val endTime: Long
        // Without an end time, the event lasts one year when repeating and one day otherwise.
        // Calendar.add works in the default time zone, so one day is usually 86,400,000 ms but can
        // differ across a daylight-saving change.
        if (timeEnd.isNullOrEmpty()) {
            if (repeat) {
                calendar.add(Calendar.YEAR, 1)
                endTime = calendar.time.time
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                endTime = calendar.time.time
            }
        } else {
            calendar.timeInMillis = timeEnd.toLong() * 1000
            endTime = calendar.time.time
        }

        // 事件提醒的设定
        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        // The url is appended on its own line after the description.
        event.put(CalendarContract.Events.DESCRIPTION, "$description\n$url")
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calId)
        event.put(CalendarContract.Events.DTSTART, startTime)
        event.put(CalendarContract.Events.DTEND, endTime)
        event.put(CalendarContract.Events.HAS_ALARM, 1)//设置有闹钟提醒
        // The event time zone is fixed no matter what the device zone is, while DTSTART and DTEND
        // stay absolute UTC milliseconds.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai") //时区
        // Repeating events get a daily rule and still keep the DTEND computed above.
        if (repeat) {
            // 重复
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY")
        }
        // 添加事件
        val newEvent =
                context.contentResolver.insert(Uri.parse(CALENDAR_EVENT_URL), event)
                        ?: return false //添加事件
        // 事件提醒的设定
        val eventId = ContentUris.parseId(newEvent)
        // The mapping is saved before the reminder insert. If that insert returns null, the method
        // returns false, but the event and its mapping remain, so containCalendar will report the
        // id as present.
        putEventId(context, id, eventId)
        val values =
                ContentValues() // 提醒时间
        values.put(CalendarContract.Reminders.EVENT_ID, eventId)
        // The alert fires this many minutes before the event start.
        values.put(CalendarContract.Reminders.MINUTES, 10) // 默认10分钟
        values.put(
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT
        )
        val uri = context.contentResolver.insert(
                Uri.parse(CALENDAR_REMINDER_URL), values
        ) // 添加闹钟提醒
        return uri != null
    }

    /**
     * 是否已添加日历
     */
    fun containCalendar(context: Context, id: String): Boolean {
        val eventIdStr = getEventId(context, id)
        // getEventId returns "" for unknown ids, so this check covers both a missing key and an
        // empty value.
        if (!eventIdStr.isNullOrEmpty()) {
            val eventId = eventIdStr.toLong()
            val uri = ContentUris.withAppendedId(
                    Uri.parse(CALENDAR_EVENT_URL), eventId
            )
            val cursor = context.contentResolver.query(uri,
                    null, null, null, null)
            // A returned row means the event still exists. The cursor is closed on both the true
            // path and the false path.
            if (null != cursor && cursor.moveToFirst()) {
                cursor.close()
                return true
            }
            cursor?.close()
        }
        return false
    }

    /**
     * 删除日历提醒
     */
    fun removeCalendarEvent(context: Context, id: String): Boolean {
        val eventIdStr = getEventId(context, id)
        if (!eventIdStr.isNullOrEmpty()) {
            val eventId = eventIdStr.toLong()
            val uri = ContentUris.withAppendedId(
                    Uri.parse(CALENDAR_EVENT_URL), eventId
            )
            val rowsDeleted = context.contentResolver.delete(uri, null, null)
            // delete returns a row count, so an event already removed from the calendar gives 0,
            // which still clears the mapping and returns true.
            if (rowsDeleted != -1) {
                deleteEventId(context, id)
            }
            return rowsDeleted != -1
        }
        // With no stored mapping there is nothing to delete, and this counts as success.
        return true
    }

    /**
     * 检测是否有日历账户，没有则添加
     */
    private fun checkAndAddCalendarAccount(context: Context): Int {
        val oldId: Int = checkCalendarAccount(context)
        return if (oldId >= 0) {
            oldId
        } else {
            // The new row's id is not returned. Instead the calendar list is queried again and its
            // first row's _ID is used.
            val addId: Long = addCalendarAccount(context)
            if (addId >= 0) {
                checkCalendarAccount(context) // 添加完后，再次检测calId
            } else {
                -1
            }
        }
    }

    /**
     * 添加日历账户，添加完后需要重新读取calId
     */
    private fun addCalendarAccount(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
        value.put(
                CalendarContract.Calendars.ACCOUNT_NAME,
                CALENDARS_ACCOUNT_NAME
        )
        value.put(
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CALENDARS_ACCOUNT_TYPE
        )
        value.put(
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CALENDARS_DISPLAY_NAME
        )
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        value.put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
        )
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(
                CalendarContract.Calendars.CALENDAR_TIME_ZONE,
                timeZone.id
        )
        value.put(
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CALENDARS_ACCOUNT_NAME
        )
        value.put(
                CalendarContract.Calendars.CAN_ORGANIZER_RESPOND,
                0
        )
        var calendarUri = Uri.parse(CALENDAR_URL)
        // Inserting a calendar row with a given account needs the sync-adapter flag plus matching
        // account name and type query parameters on the URI.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CALENDARS_ACCOUNT_NAME
                )
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CALENDARS_ACCOUNT_TYPE
                ).build()
        val result =
                context.contentResolver.insert(calendarUri, value)
        // parseId reads the trailing numeric segment of the returned URI, and -1 signals a failed
        // insert.
        return if (result != null) ContentUris.parseId(result) else -1
    }

    /**
     * 检测是否有日历账户，有的话返回其ID（通过query）
     */
    private fun checkCalendarAccount(context: Context): Int {
        val cursor = context.contentResolver.query(
                Uri.parse(CALENDAR_URL), null, null, null, null
        )
                ?: return -1
        try {
            val count = cursor.count
            // 存在现有账户，取第一个账户的id返回
            if (count > 0) {
                cursor.moveToFirst()
                // If the _ID column is missing, getColumnIndex gives -1 and getInt throws, which
                // the catch turns into -1.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } catch (ex: Exception) {
            return -1
        } finally {
            cursor.close()
        }

        // An empty calendar list returns -1, which makes checkAndAddCalendarAccount create an
        // account.
        return -1
    }

    /**
     * The "" default makes an unknown id look the same as an empty stored value to the callers.
     */
    private fun getEventId(context: Context, id: String): String? {
        val sharedPreferences = context.getSharedPreferences(H5CALENDAR, Context.MODE_PRIVATE)
        return sharedPreferences.getString(id, "")
    }

    private fun deleteEventId(context: Context, id: String) {
        val sharedPreferences = context.getSharedPreferences(H5CALENDAR, Context.MODE_PRIVATE)
        sharedPreferences.edit().remove(id).apply()
    }

    private fun putEventId(context: Context, id: String, eventId: Long) {
        val sharedPreferences = context.getSharedPreferences(H5CALENDAR, Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(id, eventId.toString()).apply()
    }
}
