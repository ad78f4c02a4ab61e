/*
 * Inbox version of the picker dialog: it creates a MessageInboxPresenter, rebuilds filter results
 * from that presenter's cached sender list, and reads numbers from the address column and names
 * from the person column. A tap toggles the sender's number in the pending block set and redraws
 * the list.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;

import com.lorrenia.simplecallblocker.R;

import java.util.ArrayList;

public class MessageInboxFragment extends ContactDialogFragment {

    @Override
    public ContactPresenter createPresenter(Context context) {
        return new MessageInboxPresenter(context, this);
    }

    @Override
    public Cursor filterQuery(CharSequence constraint, ContactViewController presenter) {
        // The provider's column names are reused, so the person column here holds the looked-up
        // display name or the number, not the inbox's own person value.
        MatrixCursor queryCursor = new MatrixCursor(MessageInboxPresenter.CONTACT_PROJECTION);
        ArrayList<LogQueryMgr.ContactInfo> listContacts =
            ((MessageInboxPresenter) presenter).getListMessageSender();

        // Same match as the call-log dialog: a case-insensitive substring of the name, and an
        // empty constraint lists every sender.
        if (!constraint.equals(null) && constraint.length() > 0) {
            for (LogQueryMgr.ContactInfo mInfo : listContacts) {
                if (mInfo.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    MatrixCursor.RowBuilder builder = queryCursor.newRow();
                    builder.add(mInfo.getId());
                    builder.add(mInfo.getName());
                    builder.add(mInfo.getPhoneNumber());
                }
            }
        }
        else {
            for (LogQueryMgr.ContactInfo mInfo : listContacts) {
                MatrixCursor.RowBuilder builder = queryCursor.newRow();
                builder.add(mInfo.getId());
                builder.add(mInfo.getName());
                builder.add(mInfo.getPhoneNumber());
            }
        }
        return queryCursor;
    }

    @Override
    public void onItemListClick(CursorAdapter adapter, ContactViewController presenter, int pos) {
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(pos)) {
            // The name comes from the person column, which holds the name built by LogQueryMgr in
            // both provider-loaded and filtered cursors.
            presenter.addContactToArrayBlock(
                cursor.getString(
                    cursor.getColumnIndexOrThrow(MessageInboxPresenter.MESSAGE_INBOX_NUMBER)),
                cursor.getString(
                    cursor.getColumnIndexOrThrow(MessageInboxPresenter.MESSAGE_INBOX_NAME)));
            // The redraw refreshes the tapped row's checkbox.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getNumberFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(
            MessageInboxPresenter.MESSAGE_INBOX_NUMBER));
    }

    @Override
    public String getNameFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(
            MessageInboxPresenter.MESSAGE_INBOX_NAME));
    }

    @Override
    public String getDialogTitle(Context context) {
        return context.getResources().getString(R.string.dialog_title_message_log);
    }
}
