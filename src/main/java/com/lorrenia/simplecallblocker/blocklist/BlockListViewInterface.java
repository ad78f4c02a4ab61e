/*
 * Lets the presenter push loaded cursors to the view and open the source picker.
 */
package com.lorrenia.simplecallblocker.blocklist;

import android.database.Cursor;

public interface BlockListViewInterface {
    public void onDataChanged(Cursor cs);
    public void onDataLoadFinished(Cursor cs);
    public void showContactSourceSelect();
}
