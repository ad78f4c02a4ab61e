/*
 * Shows the device's phone-number rows in a dialog and lets a tap add that row's number and name
 * to the controller's list of numbers to block. filterQuery builds the selection from the
 * controller's clause plus the typed name text, and queryMobileContact runs it. The row getters
 * read the Phone NUMBER and DISPLAY_NAME columns, which MobileContactPresenter, made in
 * createPresenter, includes in its query projection.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;

import com.lorrenia.simplecallblocker.R;

public class MobileContactFragment extends ContactDialogFragment {

    @Override
    public Cursor filterQuery(CharSequence constraint, ContactViewController controller) {
        String select = controller.getSelectClause();
        // When the constraint is empty, select stays the presenter's clause, so blocked numbers
        // stay out of the list; the query then runs without a name condition.
        if (!constraint.equals(null) && constraint.length() > 0){
            // Quotes are doubled so the text stays inside the SQL string literal
            String escaped = constraint.toString().replace("'", "''");
            // With no controller clause, the name condition becomes the whole selection; select is
            // null only when the clause is null and the constraint is empty.
            if (controller.getSelectClause() != null){
                select = controller.getSelectClause() + " AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE + '%" + escaped + "%'";
            }
            else{
                select = ContactsContract.Contacts.DISPLAY_NAME + " LIKE + '%" + escaped + "%'";
            }
        }
        return controller.queryMobileContact(select);
    }

    @Override
    public void onItemListClick(CursorAdapter adapter, ContactViewController controller, int position) {
        Cursor c = adapter.getCursor();
        // moveToPosition returns false for a position outside the cursor, so a stale tap adds
        // nothing.
        if (c != null && c.moveToPosition(position)){
            controller.addContactToArrayBlock(getNumberFromCursor(c), getNameFromCursor(c));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ContactPresenter createPresenter(Context context) {
        return new MobileContactPresenter(context, this);
    }

    @Override
    public String getNumberFromCursor(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks this column.
        return c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Override
    public String getNameFromCursor(Cursor c) {
        return c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
    }

    @Override
    public String getDialogTitle(Context context) {
        return context.getResources().getString(R.string.dialog_title_mobile_contact);
    }
}
