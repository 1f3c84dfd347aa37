/*
 * Runs as a started service that keeps calendar events, contacts and weather in MainApplication
 * for the rest of the app. onCreate loads events and contacts once, creates the location helper
 * and registers three receivers. Each onStartCommand and each "UPDATE_WEATHER" broadcast calls
 * updateLocation and then queries weather. The weather callback, gotWeatherInfo, stores the result
 * and broadcasts "WEATHER_INFO". A calendar provider change or an "UPDATE_CALENDAR" broadcast
 * reloads the events: the shared list is refilled, sorted, stored and sent out with
 * "UPDATE_EVENT_CALENDER". onDestroy unregisters the three receivers.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import im.delight.android.location.SimpleLocation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.ContactInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

public class UtilityService extends Service implements YahooWeatherInfoListener {
    private static String TAG = "UtilityService";

    MainApplication mainApplication;
    /**
     * This single instance is reconfigured by requestWeather before each query, and gotWeatherInfo
     * reads its current search mode.
     */
    private YahooWeather yahooWeather = YahooWeather.getInstance(5000, true);

    BroadcastReceiver weatherReceiver;
    BroadcastReceiver calendarProviderReceiver;
    BroadcastReceiver calendarUpdateReceiver;

    SimpleLocation locationHelper;
    /**
     * Last coordinates chosen by updateLocation; both start at 0.0 and are passed to every weather
     * query.
     */
    double latitude;
    double longitude;

    /**
     * Replaced in onCreate by the list loadContacts builds, and that same list is handed to
     * MainApplication.
     */
    ArrayList<ContactInfo> contacts = new ArrayList<>();
    /**
     * loadCalendarEvents clears and refills this one list on every non-empty reload, and passes it
     * both to MainApplication and to the broadcast bundle.
     */
    ArrayList<CalendarEvent> events = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is used only through start commands and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mainApplication must be set first, because loadCalendarEvents stores its result there.
        mainApplication = MainApplication.getInstance();

        loadCalendarEvents();

        contacts = loadContacts();
        mainApplication.setMyListContact(contacts);

        // Created before any receiver is registered, because the "UPDATE_WEATHER" receiver and
        // updateLocation both use it.
        locationHelper = new SimpleLocation(this, false, false, 1000, false);


        registerWeatherReceiver();
        registerCalendarProviderReceiver();
        registerCalendarUpdateReceiver();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistration mirrors registration: the two local receivers go through
            // LocalBroadcastManager and the provider receiver through the context. If one call
            // throws, the rest of the block is skipped and the exception is only printed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherReceiver);
            unregisterReceiver(calendarProviderReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(calendarUpdateReceiver);
            stopForeground(true);
            stopSelf();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Coordinates are refreshed first, so the query below uses the newest fix or the saved
        // fallback.
        updateLocation();
        //gọi kháng yahoo theo Lat và Long
        requestWeather(latitude, longitude);
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    /**
     * Only results that arrive while the search mode is GPS, and whose address is set, are stored
     * in MainApplication and announced with "WEATHER_INFO". A null result is only logged.
     */
    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        // errorType is not read; only whether weatherInfo is null decides between storing the
        // result and logging it.
        if(weatherInfo != null) {
            if (yahooWeather.getSearchMode() == YahooWeather.SEARCH_MODE.GPS) {
                if (weatherInfo.getAddress() != null) {
                    Log.e("gotWeatherInfo","result: " + YahooWeather.addressToPlaceName(weatherInfo.getAddress()));

                    // All six forecast entries are read here, before the info is stored, so each
                    // must be present.
                    Log.e("gotWeatherInfo", "result: " + weatherInfo.getForecastInfo1().getForecastCode() + ", "
                            + weatherInfo.getForecastInfo2().getForecastCode() + ", "
                            + weatherInfo.getForecastInfo3().getForecastCode() + ", "
                            + weatherInfo.getForecastInfo4().getForecastCode() + ", "
                            + weatherInfo.getForecastInfo5().getForecastCode() + ", "
                            + weatherInfo.getForecastInfo6().getForecastCode());

                    // Stored before the broadcast, because "WEATHER_INFO" carries no extras and
                    // receivers read the result from MainApplication.
                    mainApplication.setWeatherInfo(weatherInfo);

                    Intent intent = new Intent("WEATHER_INFO");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        }else {
            Log.e("gotWeatherInfo","result: " + weatherInfo);
        }
    }

    /**
     * GPS mode is set on every call, so gotWeatherInfo's GPS-mode check passes for results of this
     * query; this service receives the callback.
     */
    public void requestWeather(double lat, double lng){
        yahooWeather.setNeedDownloadIcons(true);
        yahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
        yahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
        yahooWeather.queryYahooWeatherByLatLon(UtilityService.this.getApplicationContext(), lat, lng, UtilityService.this);
    }

    public void registerWeatherReceiver(){
        weatherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("updateWeatherInfo","UPDATE_WEATHER");
                // On "UPDATE_WEATHER", location updates begin before the coordinates are read again.
                locationHelper.beginUpdates();
                updateLocation();
                requestWeather(latitude, longitude);
            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent through the same in-app
        // manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(weatherReceiver, new IntentFilter("UPDATE_WEATHER"));
    }

    public void registerCalendarUpdateReceiver(){
        calendarUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadCalendarEvents();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(calendarUpdateReceiver, new IntentFilter("UPDATE_CALENDAR"));
    }

    public void updateLocation(){
        Log.e(TAG, "onCreate: " + latitude + " , " + longitude);
        // With location off, the last coordinates written under the same keys are used, or 0.0 if
        // none were ever written. The key strings, including "longtitude", must match between the
        // writes and the reads.
        if (locationHelper.hasLocationEnabled()) {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
            Hawk.put("latitude", latitude);
            Hawk.put("longtitude", longitude);
            Log.e(TAG, "onCreate: " + latitude + " , " + longitude);
        } else {
            latitude = Hawk.get("latitude", 0.0);
            longitude = Hawk.get("longtitude", 0.0);
        }
        Log.e(TAG, "onCreate: " + latitude + " , " + longitude);
    }

    /**
     * Reads every event, then keeps only those from today to the end of the current month and
     * year. An event is also dropped when an earlier row with the same title was kept. The result
     * is sorted by day, stored and broadcast.
     */
    public void loadCalendarEvents(){
        Cursor cursor;

        try {
            // The first query asks for the calendar color column. If it throws, the query is
            // repeated without that column, and numColumn below tells the two cases apart.
            cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_COLOR},
                    null, null, null);
        }catch (Exception e){
            e.printStackTrace();
            cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events._ID},
                    null, null, null);
        }
        if (cursor != null) {
            cursor.moveToFirst();
            ArrayList<String> seenTitles = new ArrayList<>();

            Date date = new Date();
            // Today's short month name, day of month and four-digit year, in the same default
            // locale that formatDate uses, so the text tests below compare like with like.
            String currentMonthStr = (String) DateFormat.format("MMM", date);
            int currentDate =  Integer.parseInt((String)DateFormat.format("dd", date));
            String currentYear = (String) DateFormat.format("yyyy", date);

            // With zero rows nothing is cleared, stored or broadcast, so the previous list stays
            // in place.
            if(cursor.getCount() > 0){
                events.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String nameEvent = cursor.getString(0);
                    // Fully transparent default, used when there is no color column or its text is
                    // not a number.
                    int eventColor = Color.parseColor("#00FFFFFF");

                    try {
                        int numColumn = cursor.getColumnCount();
                        if (numColumn > 3) {
                            // Integer.parseInt throws NumberFormatException on null or non-numeric
                            // text, which the empty catch turns into keeping the default color.
                            eventColor = Integer.parseInt(cursor.getString(3));//calender_color
                            eventColor -= 0x1000000;
                        }
                    }catch (NumberFormatException e){
                    }

                    // DTSTART in milliseconds becomes "dd MMM yyyy", which splits on spaces into
                    // day text, month text and year text.
                    String dateEvent = formatDate(Long.parseLong(cursor.getString(1)));
                    Log.e(TAG, "getEventCalender: " + dateEvent + ", " + currentYear + ", " + currentDate + ", " + currentMonthStr);

                    String eventId = cursor.getString(2);

                    try {
                        String[] timeAndMonth = dateEvent.split(" ");

                        // parseInt turns "07" into 7, so the day is compared numerically with
                        // currentDate.
                        int dateNumber = Integer.parseInt(timeAndMonth[0]);
                        String monthOfYear = timeAndMonth[1];
                        String yearEvent = timeAndMonth[2];

                        Log.e(TAG, "getEventCalender: " + yearEvent + ", " + dateNumber + ", " + currentYear);

                        // Kept only if the month and year match today's and the day is today or
                        // later. For example, if today is the 10th, events on the 10th through the
                        // month's end pass and the 9th is dropped.
                        if (dateEvent.contains(currentMonthStr) && dateNumber >= currentDate && dateEvent.contains(currentYear)) {
                            // Keeps the first row with a given title in cursor order, whatever its
                            // date.
                            if(!seenTitles.contains(nameEvent)) {
                                seenTitles.add(nameEvent);
                                Log.e(TAG, "getEventCalender: " + nameEvent + ", " + dateEvent + ", " + eventId);
                                // The shown time becomes the month text, a space, then the day
                                // without a leading zero, e.g. "07" becomes 7. sortEvents splits
                                // on that space to read the day.
                                dateEvent = monthOfYear + " " + dateNumber;
                                events.add(new CalendarEvent(nameEvent, eventColor, dateEvent, eventId));
                            }
                        }
                    }catch (NumberFormatException e){
                    }

                    // Advanced on every path, including rows that were skipped, so each row is
                    // visited once.
                    cursor.moveToNext();
                }
                // Sorted before publishing, so MainApplication and broadcast listeners see the
                // same ordered list.
                sortEvents(currentMonthStr, events);
                mainApplication.setCalendarEvents(events);
                Log.e(TAG, "getEventCalender: " + events.toString() );

                Intent intent = new Intent("UPDATE_EVENT_CALENDER");
                Bundle bundle = new Bundle();
                // Listeners get the list under "ListEvent" inside the "ListEventBundle" extra.
                // This action is spelled differently from "UPDATE_CALENDAR", which requests a
                // reload.
                bundle.putParcelableArrayList("ListEvent", events);
                intent.putExtra("ListEventBundle", bundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            cursor.close();
        }
    }

    /**
     * Returns the day, short month and year in the default time zone and locale.
     */
    public static String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Log.e(TAG, "getDate: " + DateFormat.format("dd MMM yyyy", calendar));
        // loadCalendarEvents splits this "dd MMM yyyy" text on spaces.
        return  (String)DateFormat.format("dd MMM yyyy", calendar);
    }

    /**
     * Builds one ContactInfo per phone number, so a contact with two numbers appears twice with
     * the same id, name and photo URI. Contacts without a number are left out, and a null cursor
     * yields an empty list.
     */
    public ArrayList<ContactInfo> loadContacts() {
        ArrayList<ContactInfo> contacts = new ArrayList<>();

        Uri contactUri = ContactsContract.Contacts.CONTENT_URI; // The content URI of the phone contacts
        String[] projection = null;                             // The columns to return for each row
        String selection = null;                                // Selection criteria
        String[] selectionArgs = null;                          // Selection criteria
        String sortOrder = null;                                // The sort order for the returned rows

        Cursor contactsCursor = getContentResolver().query(contactUri, projection, selection, selectionArgs, sortOrder);

        if (contactsCursor != null) {
            contactsCursor.moveToFirst();
            for (int i = 0; i < contactsCursor.getCount(); i++) {
                // With a null projection all columns come back, so each column index is looked up
                // by name.
                String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int hasPhoneNumber = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String uriImage = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                Log.e("getAllContact", "getAllContact: " + id + ", , " + name + ", " + uriImage);

                // Only a HAS_PHONE_NUMBER value above zero leads to the second query for this
                // contact's numbers.
                if (hasPhoneNumber > 0) {
                    //This is to read multiple phone numbers associated with the same contact
                    Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                    String phoneNumber = null;
                    // The contact id fills the "= ?" placeholder as a selection argument instead
                    // of being joined into the selection text.
                    String[] phoneSelectionArgs = new String[] { id };
                    Cursor phoneCursor = getContentResolver().query(phoneUri, null, phoneSelection, phoneSelectionArgs, null);
                    if (phoneCursor != null && phoneCursor.getCount() > 0) {
                        phoneCursor.moveToFirst();
                        for (int j = 0; j < phoneCursor.getCount(); j++) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contacts.add(new ContactInfo(id, name, phoneNumber, uriImage));
                            Log.e("getAllContact", "getAllContact: " + phoneNumber);
                            phoneCursor.moveToNext();
                        }
                    }
                    phoneCursor.close();
                }
                contactsCursor.moveToNext();
            }
            contactsCursor.close();
        }

        for (ContactInfo contact : contacts) {
            Log.e("getAllContact", "getAllContact: " + contact.getName());
        }
        return contacts;
    }

    /**
     * Listens through the context for system provider-changed broadcasts on content URIs of the
     * calendar authority. That is why onDestroy unregisters this receiver without
     * LocalBroadcastManager.
     */
    public void registerCalendarProviderReceiver(){
        calendarProviderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("calenderReceiver", "calenderReceiver");
                loadCalendarEvents();
            }
        };
        IntentFilter calendarFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        // The scheme is added because an IntentFilter only matches an authority when a scheme is
        // also given.
        calendarFilter.addDataScheme("content");
        calendarFilter.addDataAuthority(CalendarContract.AUTHORITY, null);
        registerReceiver(calendarProviderReceiver, calendarFilter);
    }

    /**
     * Bubble sort by the day number after the space in each event's time: a time of "<month> 12"
     * sorts by 12. It makes size minus one passes over all adjacent pairs.
     */
    public void sortEvents(String currentMothStr, ArrayList<CalendarEvent> listEvent){
        for (int i = 0; i < listEvent.size() - 1; i++) {
            for (int j = 0; j < listEvent.size() - 1; j++) {
                CalendarEvent event = listEvent.get(j);
                int numberTime =  Integer.parseInt(event.getTime().split(" ")[1]);

                CalendarEvent event1 = listEvent.get(j+1);
                int numberTime1 =  Integer.parseInt(event1.getTime().split(" ")[1]);

                Log.e("sortListEvent", "sortListEvent: " + numberTime + ", " + numberTime1);

                // Only a strictly larger day causes a swap, so events on the same day keep their
                // cursor order.
                if(numberTime > numberTime1){
                    listEvent.set(j+1, event);
                    listEvent.set(j, event1);
                }
            }
        }

    }
}
