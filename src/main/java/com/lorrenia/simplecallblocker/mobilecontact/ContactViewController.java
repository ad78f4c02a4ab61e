/*
 * Operations the dialog calls on its presenter: load rows, toggle a number, check a tick, save the
 * ticked numbers and release resources.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.database.Cursor;

public interface ContactViewController {
    void loadMobileContact();
    void addContactToArrayBlock(String phoneNo, String name);
    String getSelectClause();
    Cursor queryMobileContact(String selection);
    void addContactToBlockDatabase();
    void onDestroy();

    boolean isPhoneBlocked(String phoneNo);
}
