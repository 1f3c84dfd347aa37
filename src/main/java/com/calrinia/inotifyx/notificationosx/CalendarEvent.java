/*
 * A value object with no setters that crosses a Bundle as a Parcelable; the parcel constructor and
 * writeToParcel must handle the fields in the same order: name, color, time, eventId.
 */
package com.calrinia.inotifyx.notificationosx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar event of the "Today" page. Parcelable because UtilityService sends the list in a
 * Bundle. The time reads "Mon d", such as "Dec 7".
 */
public class CalendarEvent implements Parcelable {

    private String name;
    private int color;
    private String time;
    private String eventId;

    public CalendarEvent(String name, int color, String time, String eventId) {
        this.name = name;
        this.color = color;
        this.time = time;
        this.eventId = eventId;
    }

    /**
     * Reading out of order would shift every later field; a new field must go at the same position
     * here and in writeToParcel.
     */
    protected CalendarEvent(Parcel in) {
        name = in.readString();
        color = in.readInt();
        time = in.readString();
        eventId = in.readString();
    }

    /**
     * Android finds the unmarshaller through this public static field named CREATOR; without it
     * the list cannot be read back from the Bundle.
     */
    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getTime() {
        return time;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(color);
        dest.writeString(time);
        dest.writeString(eventId);
    }
}
