/*
 * Runs a content provider query and turns the result into a cursor with one row per distinct
 * number, naming each number from the phone's contacts when one matches. Each kept row is also
 * appended to listContactInfo, which the fragments filter in memory and which onDestroy empties.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class LogQueryMgr {
    /**
     * Grows with each queryContact call and is emptied only by onDestroy.
     */
    private ArrayList<ContactInfo> listContactInfo = new ArrayList<>();

    public static class ContactInfo {
        ContactInfo(int id, String name, String phoneNo) {
            this.id = id;
            this.name = name;
            this.phoneNumber = phoneNo;
        }

        int id;
        String name;
        String phoneNumber;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    public Cursor queryContact(Context mContext, Uri contactUri, String[] contactProjection,
                               String selectionClause, String sortOrder,
                               String addrsColName, String idColumnName) {
        Cursor mCursor = null;
        ArrayList<String> listNumber = new ArrayList<>();
        // Rows are added as id, name, number, so the caller's projection has to list its columns
        // in that order.
        MatrixCursor mcSortCursor = new MatrixCursor(contactProjection);

        // Any exception from the query is swallowed, leaving mCursor null, so an empty cursor is
        // returned.
        try {
            ContentResolver resolver = mContext.getContentResolver();
            mCursor = resolver.query(
                contactUri,
                contactProjection,
                selectionClause,
                null,
                sortOrder);
        } catch (Exception ex) {
        }

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    String strNumber = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(addrsColName));
                    int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(idColumnName));
                    // Only the first row for each number is kept, so under a newest-first sort the
                    // newest entry wins; three calls from 5551234 give one row.
                    if (!listNumber.contains(strNumber)) {
                        listNumber.add(strNumber);
                        MatrixCursor.RowBuilder builder = mcSortCursor.newRow();
                        builder.add(id);
                        // One contacts lookup for each distinct number; when none matches, the
                        // number is used as the name, so a name search also matches digits.
                        String name = getContactName(mContext, strNumber);
                        if (name == null) {
                            name = strNumber;
                        }
                        builder.add(name);
                        builder.add(strNumber);

                        ContactInfo mInfo = new ContactInfo(id, name, strNumber);
                        listContactInfo.add(mInfo);
                    }
                } while (mCursor.moveToNext());
                listNumber.clear();
            }
            mCursor.close();
        }

        return mcSortCursor;
    }

    public void onDestroy() {
        if (!listContactInfo.isEmpty()) {
            listContactInfo.clear();
        }
    }

    public ArrayList<ContactInfo> getListContactInfo() {
        return listContactInfo;
    }

    /**
     * Looks up the display name through PhoneLookup, which matches the number against stored
     * contact numbers; returns null when nothing matches or the query fails or throws.
     */
    private String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        String contactName = null;

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                           Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME
            }, null, null, null);

            if (cursor == null) {
                contactName = null;
            } else {
                // When several contacts share the number, the name from the first row is used.
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
        }

        return contactName;
    }
}
