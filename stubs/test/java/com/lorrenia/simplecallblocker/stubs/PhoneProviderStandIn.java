/*
 * Stand-in for the phone's own contacts, call log and SMS providers, which belong to the device and
 * do not exist under Robolectric. Tests register it under their authorities (com.android.contacts,
 * call_log, sms) with Robolectric.setupContentProvider; each instance keeps its rows in SQLite.
 */
package com.lorrenia.simplecallblocker.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class PhoneProviderStandIn extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        database.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER)");
        database.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, person INTEGER, address TEXT, date INTEGER)");
        return true;
    }

    /** Contacts' phone rows, the calls, or the SMS inbox. */
    private static String table(Uri uri) {
        switch (uri.getAuthority()) {
            case ContactsContract.AUTHORITY:
                return "phones";
            case CallLog.AUTHORITY:
                return "calls";
            default:
                return "sms";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A phone_lookup query here ignores the projection, selection and sort order and returns
        // only a display-name column. Android's contacts provider honours the projection.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            try (Cursor phones = database.query("phones", null, null, null, null, null, null)) {
                while (phones.moveToNext()) {
                    if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(2))) {
                        names.addRow(new Object[]{phones.getString(1)});
                    }
                }
            }
            return names;
        }
        Cursor cursor = database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas Android's call log provider accepts them.
        throw new UnsupportedOperationException("the app does not update the phone's providers");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
