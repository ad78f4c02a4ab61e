/*
 * Queries the contacts provider's phone table, which holds one row per phone number, so a contact
 * with two numbers gives two rows.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class MobileContactPresenter extends ContactPresenter {
    public MobileContactPresenter(Context context, ContactViewInterface contactView) {
        super(context, contactView);
    }

    @Override
    public Cursor queryContact(Context context, String selection) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Phone._ID supplies the "_id" column that a CursorAdapter needs to bind these rows.
        String[] CONTACT_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try{
            // Rows come back sorted by display name; any exception, such as a denied contacts
            // permission, is swallowed and null is returned, so callers must handle a null cursor.
            cursor =  context.getContentResolver().query(uri, CONTACT_PROJECTION, selection, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        }
        catch (Exception e){

        }
        return cursor;
    }

    @Override
    public String getNumberColumnName() {
        return ContactsContract.CommonDataKinds.Phone.NUMBER;
    }
}
