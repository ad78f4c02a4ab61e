/*
 * Callback through which the presenter's worker thread hands a loaded cursor to the view.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.database.Cursor;

public interface ContactViewInterface {
    void onDataChanged(Cursor cursor);
}
