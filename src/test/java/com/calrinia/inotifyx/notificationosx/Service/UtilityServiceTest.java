/*
 * Checks what UtilityService delivers to MainApplication once it is started over fake contacts and
 * calendar providers: only contacts with a phone number, and only this month's events,
 * de-duplicated by title and ordered with today's first. The second test swaps in a provider that
 * keeps every cursor it returns, so it can check that each calendar load, at service start and on
 * the update broadcast, closes its cursor.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.ContactInfo;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.TodayHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityServiceTest {

    @Test
    public void contactsAndThisMonthsEventsReachTheAppTodayFirstWithoutDuplicates() {
        // All dates come from the current clock, so the expected list is rebuilt from the same
        // Calendar values rather than hard-coded.
        Calendar today = Calendar.getInstance();
        Calendar monthEnd = (Calendar) today.clone();
        monthEnd.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar otherMonth = (Calendar) today.clone(); // same day and year, a month of 31 days
        // January is used unless this is January, in which case July is used, so the month always
        // differs; for example the 15th of March gives the 15th of January, and the 20th of
        // January gives the 20th of July.
        otherMonth.set(Calendar.MONTH, today.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.JULY : Calendar.JANUARY);
        // Contact 8 has has_phone_number 0 and must be dropped; the phone row is keyed by
        // contact_id so TodayHost's "column = ?" selection can find it for contact 7.
        TodayHost.provider("com.android.contacts")
                .add("/contacts", "_id", "7", "display_name", "Ann Lee", "has_phone_number", 1, "photo_uri", null)
                .add("/contacts", "_id", "8", "display_name", "No Phone", "has_phone_number", 0, "photo_uri", null)
                .add("/data/phones", "contact_id", "7", "data1", "555-0100");
        // Review appears twice (month end, id 1, and today, id 4), Trip falls in another month,
        // and Standup is today; the assertions require Trip dropped and only the first-added
        // Review kept.
        TodayHost.provider("com.android.calendar")
                .add("/events", "title", "Review", "dtstart", monthEnd.getTimeInMillis(), "_id", 1, "calendar_color", 0xFF3366CC)
                .add("/events", "title", "Trip", "dtstart", otherMonth.getTimeInMillis(), "_id", 2, "calendar_color", 0xFF3366CC)
                .add("/events", "title", "Standup", "dtstart", today.getTimeInMillis(), "_id", 3, "calendar_color", 0xFF3366CC)
                .add("/events", "title", "Review", "dtstart", today.getTimeInMillis(), "_id", 4, "calendar_color", 0xFF3366CC);

        Host.startService(UtilityService.class);

        MainApplication app = MainApplication.getInstance();
        assertEquals(1, app.getMyListContact().size());
        ContactInfo contact = app.getMyListContact().get(0);
        // Joining name and phone checks both fields of the single remaining contact in one
        // assertion.
        assertEquals("Ann Lee 555-0100", contact.getName() + " " + contact.getPhoneNumber());
        List<String> events = new ArrayList<>();
        for (CalendarEvent event : app.getCalendarEvents()) {
            events.add(event.getName() + " " + event.getTime());
        }
        // The "MMM" month abbreviation is built with the same Android DateFormat and default
        // locale the device uses, so the expected text follows the test machine's locale.
        String month = DateFormat.format("MMM", today) + " ";
        String standup = "Standup " + month + today.get(Calendar.DAY_OF_MONTH);
        String review = "Review " + month + monthEnd.get(Calendar.DAY_OF_MONTH);
        // On the month's last day both are today and keep the provider's order.
        boolean lastDay = today.get(Calendar.DAY_OF_MONTH) == monthEnd.get(Calendar.DAY_OF_MONTH);
        // Example: on the 10th of a 30-day month the list must be [Standup <month> 10, Review
        // <month> 30]; on the 30th both events fall today and the provider's order puts Review
        // first.
        assertEquals(lastDay ? Arrays.asList(review, standup) : Arrays.asList(standup, review), events);
    }

    @Test
    public void everyCalendarLoadClosesItsCursor() {
        // Registering Kept under the calendar authority records every calendar query the service
        // makes.
        Robolectric.buildContentProvider(Kept.class).create("com.android.calendar").get()
                .add("/events", "title", "Standup", "dtstart", System.currentTimeMillis(), "_id", 3, "calendar_color", 0);
        UtilityService service = Host.startService(UtilityService.class);
        // Firing the receiver by hand forces a second calendar load after the one done when the
        // service starts, which is why two cursors are expected.
        service.calendarUpdateReceiver.onReceive(service, new Intent("UPDATE_CALENDAR"));
        assertEquals(2, Kept.cursors.size());
        for (Cursor cursor : Kept.cursors) assertTrue(cursor.isClosed());
    }

    /** Keeps the cursors it hands out. */
    public static class Kept extends TodayHost.Rows {
        /**
         * Static so the test can read the cursors through the class rather than through the
         * provider instance Robolectric built.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor is stored and that same object is returned, so closing it on the service
            // side shows up in isClosed.
            cursors.add(super.query(uri, projection, selection, args, sort));
            return cursors.get(cursors.size() - 1);
        }
    }
}
