/*
 * Inbox data source for the picker: it points LogQueryMgr at the SMS inbox content URI with a
 * newest-first sort and exposes the cached senders for filtering.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class MessageInboxPresenter extends ContactPresenter {
    //Message inbox provider constants
    public static final String MESSAGE_INBOX_ID = "_id";
    public static final String MESSAGE_INBOX_NAME = "person";
    public static final String MESSAGE_INBOX_NUMBER = "address";
    public static final Uri MESSAGE_INBOX_URI = Uri.parse("content://sms/inbox");
    /**
     * LogQueryMgr fills position 1 with the resolved name, whatever the person column held in the
     * provider.
     */
    public static final String[] CONTACT_PROJECTION = {
        MESSAGE_INBOX_ID,
        MESSAGE_INBOX_NAME,
        MESSAGE_INBOX_NUMBER,
    };

    private LogQueryMgr queryMgr = new LogQueryMgr();

    public MessageInboxPresenter(Context context, ContactViewInterface viewInterface) {
        super(context, viewInterface);
    }

    @Override
    public Cursor queryContact(Context context, String selection) {
        // Newest messages come first, so each sender keeps the id of their latest message.
        final String SORT_ORDER = "date DESC";
        return queryMgr.queryContact(context, MESSAGE_INBOX_URI,
            CONTACT_PROJECTION, selection, SORT_ORDER,
            MESSAGE_INBOX_NUMBER, MESSAGE_INBOX_ID);
    }

    public ArrayList<LogQueryMgr.ContactInfo> getListMessageSender()
    {
        return queryMgr.getListContactInfo();
    }

    @Override
    public String getNumberColumnName() {
        return MESSAGE_INBOX_NUMBER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the cached sender list once the worker thread has been quit.
        queryMgr.onDestroy();
    }
}
