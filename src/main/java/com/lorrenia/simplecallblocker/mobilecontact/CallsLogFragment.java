/*
 * Call-log version of the picker dialog: it creates a CallsLogPresenter, answers search input by
 * rebuilding a cursor from that presenter's in-memory list, and reads numbers and names through
 * the call-log column names. The filter cursor uses the same three-column projection as the
 * provider load, so ContactAdapter binds either cursor the same way. A tap toggles the number in
 * the presenter's pending block set, then redraws the list so the checkbox follows.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;

import com.lorrenia.simplecallblocker.R;

import java.util.ArrayList;

/**
 * Dialog listing numbers from the call log. Its rows come from the presenter's cached ContactInfo
 * list, not from a new provider query.
 */
public class CallsLogFragment extends ContactDialogFragment {
    @Override
    public ContactPresenter createPresenter(Context context) {
        return new CallsLogPresenter(context, this);
    }

    @Override
    public Cursor filterQuery(CharSequence constraint, ContactViewController presenter) {

        // Columns are id, name, number in CONTACT_PROJECTION order, so each row below must add its
        // values in that order.
        MatrixCursor queryCursor = new MatrixCursor(CallsLogPresenter.CONTACT_PROJECTION);
        ArrayList<LogQueryMgr.ContactInfo> listCallsLog = ((CallsLogPresenter) presenter)
            .getListCallsLog();

        // A non-empty constraint keeps rows whose name contains it, ignoring case; rows with no
        // contact carry the number as their name, so typing "555" also keeps a row named
        // "5551234". An empty constraint, as after clearing the search box, lists every entry.
        if (!constraint.equals(null) && constraint.length() > 0) {
            for (LogQueryMgr.ContactInfo mInfo : listCallsLog) {
                if (mInfo.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    MatrixCursor.RowBuilder builder = queryCursor.newRow();
                    builder.add(mInfo.getId());
                    builder.add(mInfo.getName());
                    builder.add(mInfo.getPhoneNumber());
                }
            }
        }
        else {
            for (LogQueryMgr.ContactInfo mInfo : listCallsLog) {
                MatrixCursor.RowBuilder builder = queryCursor.newRow();
                builder.add(mInfo.getId());
                builder.add(mInfo.getName());
                builder.add(mInfo.getPhoneNumber());
            }
        }

        return queryCursor;
    }

    @Override
    public void onItemListClick(CursorAdapter adapter, ContactViewController presenter,
                                int pos) {
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(pos)) {
            presenter.addContactToArrayBlock(
                cursor.getString(cursor.getColumnIndexOrThrow(CallsLogPresenter.CALL_LOG_NUMBER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CallsLogPresenter.CALL_LOG_CACHED_NAME))
            );
            // The redraw makes bindView call isPhoneBlocked again, so the tapped row's checkbox
            // shows the toggle.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getNumberFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(CallsLogPresenter.CALL_LOG_NUMBER));
    }
    @Override
    public String getNameFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(CallsLogPresenter.CALL_LOG_CACHED_NAME));
    }

    @Override
    public String getDialogTitle(Context context) {
        return context.getResources().getString(R.string.dialog_title_call_log);
    }
}
