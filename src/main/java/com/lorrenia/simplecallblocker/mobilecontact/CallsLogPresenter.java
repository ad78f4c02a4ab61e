/*
 * Call-log data source for the picker: it supplies the provider URI, the column names and a
 * newest-first sort, and passes the query to its own LogQueryMgr, which keeps the deduplicated
 * rows that the fragment filters.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;

public class CallsLogPresenter extends ContactPresenter {
    //Call Log contact provider constants
    public static final String CALL_LOG_ID = CallLog.Calls._ID;
    public static final String CALL_LOG_NUMBER = CallLog.Calls.NUMBER;
    public static final String CALL_LOG_CACHED_NAME = CallLog.Calls.CACHED_NAME;
    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;
    /**
     * LogQueryMgr adds id, name, number to each row, matching this array position for position.
     */
    public static final String[] CONTACT_PROJECTION = {
        CALL_LOG_ID,
        CALL_LOG_CACHED_NAME,
        CALL_LOG_NUMBER,
    };

    /**
     * This presenter's own ContactInfo list, filled by queries and cleared in onDestroy.
     */
    private LogQueryMgr queryMgr = new LogQueryMgr();

    public CallsLogPresenter(Context context, ContactViewInterface viewInterface) {
        super(context, viewInterface);
    }

    @Override
    public Cursor queryContact(Context context, String selection) {
        // Newest calls come first, so when a number appears more than once the row kept is its
        // most recent call.
        final String SORT_ORDER = "date DESC";
        return queryMgr.queryContact(context, CALL_LOG_URI,
            CONTACT_PROJECTION, selection, SORT_ORDER,
            CALL_LOG_NUMBER, CALL_LOG_ID);
    }

    public ArrayList<LogQueryMgr.ContactInfo> getListCallsLog() {
        return queryMgr.getListContactInfo();
    }

    @Override
    public String getNumberColumnName() {
        return CALL_LOG_NUMBER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cached list after the base class has quit the worker thread.
        queryMgr.onDestroy();
    }
}
