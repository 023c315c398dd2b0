// Stand-in for the device's calendar content provider (content://com.android.calendar): calendars, events and reminders rows kept in memory.
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

/** Register with Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, "com.android.calendar"). */
class CalendarProviderStandIn : ContentProvider() {
    private val tables = listOf("calendars", "events", "reminders").associateWith { mutableListOf<ContentValues>() }
    private var lastId = 0L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    private fun rows(uri: Uri) =
        tables[uri.pathSegments.firstOrNull()] ?: throw IllegalArgumentException("Unknown uri $uri")

    /** The rows the uri names: the whole table, or the one row whose id ends the uri. */
    private fun matches(uri: Uri, row: ContentValues) =
        uri.pathSegments.size < 2 || row.getAsLong(BaseColumns._ID) == ContentUris.parseId(uri)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        row.put(BaseColumns._ID, ++lastId)
        rows(uri).add(row)
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId)
    }

    /**
     * This stub ignores selection, selectionArgs and sortOrder, whereas the system calendar
     * provider filters and sorts by them.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val found = rows(uri).filter { matches(uri, it) }
        val columns = projection ?: (listOf(BaseColumns._ID) + found.flatMap { it.keySet() }).distinct().toTypedArray()
        val cursor = MatrixCursor(columns)
        found.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val table = rows(uri)
        val before = table.size
        table.removeAll { matches(uri, it) }
        return before - table.size
    }

    /**
     * This stub changes nothing and returns 0, whereas the system calendar provider updates the
     * matching rows and returns their count.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
