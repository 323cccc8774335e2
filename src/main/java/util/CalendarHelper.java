package util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminder events in the device calendar. They live in the app's own local calendar, which is
 * created on the first add, and the title is the key: query and delete touch only that calendar,
 * never the user's other events. Callers hold READ_CALENDAR and WRITE_CALENDAR; without them (or
 * without a calendar provider) nothing is stored and nothing is found.
 */
public class CalendarHelper {
    private static final String TAG = "CalendarHelper";
    static final String ACCOUNT_NAME = "qhlxx";
    private static final String CALENDAR_NAME = "qhlxx_reminders";
    private static final String CALENDAR_DISPLAY_NAME = "签到提醒";
    /** Length of one reminder event: 10 minutes. */
    private static final long EVENT_LENGTH_MS = 10 * 60 * 1000;

    /**
     * Adds an event starting at startTime (ms) with an alert previousDays days before it (0: at the
     * start). A repeating event (isRepeat 1) recurs daily until endDate (ms); any other one ends at
     * endDate, or 10 minutes after the start when endDate is not later. True when stored.
     */
    public static boolean addEvent(Context context, String title, String description, long startTime, long endDate, int previousDays, int isRepeat) {
        try {
            long calendarId = findCalendar(context, true);
            if (calendarId < 0) {
                return false;
            }
            ContentValues event = new ContentValues();
            event.put(Events.CALENDAR_ID, calendarId);
            event.put(Events.TITLE, title);
            event.put(Events.DESCRIPTION, description);
            event.put(Events.DTSTART, startTime);
            event.put(Events.HAS_ALARM, 1);
            event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            if (isRepeat == 1) {
                // The provider wants a duration, not an end, on a recurring event.
                event.put(Events.DURATION, "PT10M");
                event.put(Events.RRULE, endDate > startTime ? "FREQ=DAILY;UNTIL=" + utc(endDate) : "FREQ=DAILY");
            } else {
                event.put(Events.DTEND, endDate > startTime ? endDate : startTime + EVENT_LENGTH_MS);
            }
            Uri eventUri = context.getContentResolver().insert(Events.CONTENT_URI, event);
            if (eventUri == null) {
                return false;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            reminder.put(Reminders.MINUTES, Math.max(0, previousDays) * 24 * 60);
            reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            return context.getContentResolver().insert(Reminders.CONTENT_URI, reminder) != null;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "addEvent", e);
            return false;
        }
    }

    /** The latest start (ms) of the events with this title, or 0 when there is none. */
    public static long queryEventTime(Context context, String title) {
        try {
            long calendarId = findCalendar(context, false);
            if (calendarId < 0) {
                return 0;
            }
            Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.DTSTART},
                    Events.CALENDAR_ID + "=? AND " + Events.TITLE + "=? AND " + Events.DELETED + "=0",
                    new String[]{String.valueOf(calendarId), title}, Events.DTSTART + " DESC");
            if (cursor == null) {
                return 0;
            }
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "queryEventTime", e);
            return 0;
        }
    }

    /** Deletes every event with this title (their reminders go with them). */
    public static void deleteEvent(Context context, String title) {
        try {
            long calendarId = findCalendar(context, false);
            if (calendarId >= 0) {
                context.getContentResolver().delete(Events.CONTENT_URI, Events.CALENDAR_ID + "=? AND " + Events.TITLE + "=?",
                        new String[]{String.valueOf(calendarId), title});
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "deleteEvent", e);
        }
    }

    /** The app's local calendar, created when create is set and it is missing; -1 when there is none. */
    private static long findCalendar(Context context, boolean create) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (!create) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.NAME, CALENDAR_NAME);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        values.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(Calendars.CALENDAR_COLOR, Color.parseColor("#F93232"));
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may create a calendar; a local account needs no real one.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver.insert(uri, values);
        return created == null ? -1 : ContentUris.parseId(created);
    }

    /** RFC 5545 UTC form of a time, as RRULE's UNTIL takes it. */
    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
