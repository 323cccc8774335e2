/*
 * Tests util.CalendarHelper against a SQLite-backed calendar provider that is registered under
 * CalendarContract's authority for each test. The helper must add events only to its own local
 * calendar, which it makes once on the first add. Lookups by title return the latest start, or 0
 * when none match. Deleting by title also removes the matching events' reminders and leaves other
 * calendars' events alone. The assertions read the provider's tables directly through count, so
 * they see exactly the rows the helper wrote.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import util.CalendarHelper;

public class CalendarHelperTest extends AppTestBase {
    /**
     * The device calendar: Robolectric has no calendar provider, so this one keeps the three tables
     * the helper uses in SQLite and, like the real one, lets only a sync adapter add a calendar.
     */
    public static class CalendarProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate; it is package-visible so the test can seed rows,
         * count them and close the database.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider instance starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
                    + " calendar_displayName TEXT, ownerAccount TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                    + " visible INTEGER, sync_events INTEGER, calendar_timezone TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT, hasAlarm INTEGER, eventTimezone TEXT,"
                    + " deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment names the table, so Events.CONTENT_URI queries events; the
            // selection is passed to SQLite as it is.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getPathSegments().get(0);
            // As on a device, a calendar insert fails without caller_is_syncadapter=true, which
            // checks that the helper marks itself as a sync adapter.
            if (table.equals("calendars") && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
                throw new IllegalArgumentException("only a sync adapter may add a calendar");
            }
            long id = db.insertOrThrow(table, null, values);
            // The returned URI drops the query part, so it is the plain table URI with the new row
            // id appended.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("events")) {
                // Reminders go first because the subquery finds the events matched by the same
                // selection, and those would already be gone if the events were deleted first.
                db.delete("reminders", "event_id IN (SELECT _id FROM events WHERE " + selection + ")", args);
            }
            return db.delete(table, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Context context;
    private CalendarProvider provider;

    @Before
    public void installProvider() {
        // A new provider for each test, so the database starts empty every time.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeProvider() {
        // Closing the in-memory database throws its tables away.
        provider.db.close();
    }

    private long count(String table, String selection) {
        // Counts the rows matching selection, or all rows when selection is null.
        return android.database.DatabaseUtils.queryNumEntries(provider.db, table, selection);
    }

    @Test
    public void eventsLiveInTheAppsOwnCalendarKeyedByTitle() {
        // The user's own calendar holds an event with the same title; the helper never touches it.
        provider.db.execSQL("INSERT INTO calendars (_id, account_name, account_type) VALUES (7, 'me@example', 'com.google')");
        provider.db.execSQL("INSERT INTO events (calendar_id, title, dtstart) VALUES (7, '签到提醒', 99000)");
        // The same title in calendar 7 still gives 0, so lookups are limited to the helper's own
        // calendar.
        assertEquals(0, CalendarHelper.queryEventTime(context, "签到提醒"));
        CalendarHelper.deleteEvent(context, "签到提醒");
        // A delete with nothing to remove creates no calendar.
        assertEquals(0, count("calendars", "account_name = 'qhlxx'"));

        // Seconds from the server times 1000, as the screens pass them; the alert is one day early.
        assertTrue(CalendarHelper.addEvent(context, "签到提醒", "记得签到", 1700000000L * 1000, 1700003600L * 1000, 1, 0));
        assertEquals(1700000000000L, CalendarHelper.queryEventTime(context, "签到提醒"));
        // This call passes an end of 0 and a 0 in the alert place.
        assertTrue(CalendarHelper.addEvent(context, "签到提醒", "记得签到", 1700500000L * 1000, 0, 0, 0));
        // The latest start counts; one calendar was made for both.
        assertEquals(1700500000000L, CalendarHelper.queryEventTime(context, "签到提醒"));
        assertEquals(1, count("calendars", "account_name = 'qhlxx' AND account_type = '" + CalendarContract.ACCOUNT_TYPE_LOCAL + "'"));
        assertEquals(1, count("events", "dtstart = 1700000000000 AND dtend = 1700003600000"));
        // An end not after the start gives a 10-minute event.
        assertEquals(1, count("events", "dtstart = 1700500000000 AND dtend = 1700500600000"));
        // Only the first event asked for the one-day-early alert, 24 × 60 = 1440 minutes; the
        // second, with 0 in that place, gets a reminder with minutes 0.
        assertEquals(1, count("reminders", "minutes = 1440 AND method = " + Reminders.METHOD_ALERT));
        assertEquals(1, count("reminders", "minutes = 0"));

        // A repeating reminder recurs daily until its end date.
        assertTrue(CalendarHelper.addEvent(context, "每日任务", "", 1700000000L * 1000, 1702592000L * 1000, 0, 1));
        Cursor repeat = context.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.RRULE, Events.DURATION, Events.DTEND},
                Events.TITLE + "=?", new String[]{"每日任务"}, null);
        assertTrue(repeat.moveToFirst());
        // UNTIL is the end argument, 30 days (2592000 s) after the start, written as a UTC
        // timestamp.
        assertEquals("FREQ=DAILY;UNTIL=20231214T221320Z", repeat.getString(0));
        assertEquals("PT10M", repeat.getString(1));
        // The repeating event carries its length as DURATION, here ten minutes, and has no DTEND.
        assertNull(repeat.getString(2));
        repeat.close();

        // Deleting by title removes both 签到提醒 events and their two reminders; the one reminder
        // left is the daily task's, and the event in calendar 7 is untouched.
        CalendarHelper.deleteEvent(context, "签到提醒");
        assertEquals(0, CalendarHelper.queryEventTime(context, "签到提醒"));
        assertEquals(1, count("reminders", null));
        assertEquals(1700000000000L, CalendarHelper.queryEventTime(context, "每日任务"));
        assertEquals(1, count("events", "calendar_id = 7"));
    }
}
