/*
 * Plain holder filled by its constructor with no setters; a contact with several numbers becomes
 * several entries that share contactId.
 */
package com.calrinia.inotifyx.notificationosx;

/**
 * One phone number of a contact, for the search list. Plain fields, because the list is also
 * kept in the preference store. The photo is a content URI string and may be null.
 */
public class ContactInfo {

    private String contactId;
    private String name;
    /**
     * Stored as given, with no formatting or normalising.
     */
    private String phoneNumber;
    /**
     * Callers must allow for null before loading it as an image.
     */
    private String photo;

    public ContactInfo(String contactId, String name, String phoneNumber, String photo) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photo = photo;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoto() {
        return photo;
    }
}
