/*
 * Checks the three pickers that add numbers from contacts, the call log and the SMS inbox. setUp
 * serves the contacts, call log and sms authorities with one provider class and seeds three
 * contacts. It then blocks the third contact's number by hand, so every picker must leave that
 * number out. pick runs one picker end to end and finally checks the two block list rows by
 * insertion order.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.app.AlertDialog;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.AppTestCase;
import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.stubs.PhoneProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PickerTest extends AppTestCase {
    /**
     * Served by the provider class that setUp registers under the "sms" authority.
     */
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    @Before
    public void setUp() throws Exception {
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms"}) {
            // The same provider class backs all three authorities, so seeding goes through the
            // ordinary resolver insert.
            Robolectric.setupContentProvider(PhoneProviderStandIn.class, authority);
        }
        insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Alice", Phone.NUMBER, "0111111111");
        insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "0222222222");
        insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Carol", Phone.NUMBER, "0333333333");
        startMain();
        // Carol's number is blocked by hand, so no picker lists it.
        AlertDialog manual = openSource(0, "ManualContactUI");
        type(manual, R.id.edt_phone_number, "0333333333");
        ok(manual);
        // Waiting for the single row makes sure the hand-blocked number is stored before a picker
        // opens.
        waitForRows(1);
    }

    private static List<String> rows(ListView contacts) {
        List<String> rows = new ArrayList<>();
        // The null check lets rows return an empty list while the picker's adapter is not yet set.
        for (int i = 0; contacts.getAdapter() != null && i < contacts.getAdapter().getCount(); i++) {
            android.view.View row = contacts.getAdapter().getView(i, null, contacts);
            rows.add(((TextView) row.findViewById(R.id.tv_contact_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_contact_phone)).getText());
        }
        return rows;
    }

    /**
     * Opens the source, checks its rows, narrows them by name, ticks, unticks, ticks, clears the
     * search and adds.
     */
    private void pick(int source, String tag, List<String> all, String search, String name, String number)
            throws Exception {
        AlertDialog dialog = openSource(source, tag);
        final ListView contacts = (ListView) dialog.findViewById(R.id.lv_mobile_contact);
        waitUntil(() -> rows(contacts).equals(all));
        type(dialog, R.id.edt_search_contact, search);
        waitUntil(() -> rows(contacts).equals(Collections.singletonList(name + " " + number)));
        for (final boolean ticked : new boolean[]{true, false, true}) {
            // Each click on row 0 flips its check. Waiting for true, false and then true shows
            // each tap reaches the adapter's state before the next one.
            contacts.performItemClick(null, 0, 0);
            waitUntil(() -> ((CheckBox) contacts.getAdapter().getView(0, null, contacts)
                    .findViewById(R.id.cb_is_block)).isChecked() == ticked);
        }
        // Clearing the search gives the first list back, blocked numbers still left out.
        type(dialog, R.id.edt_search_contact, "");
        waitUntil(() -> rows(contacts).equals(all));
        ok(dialog);

        waitForRows(2);
        // Ordered by _id, the hand-entered row comes first, with its number as its name, followed
        // by the picked entry.
        assertEquals(Arrays.asList("0333333333", name), column(BLACK_LIST, "name", "_id"));
        assertEquals(number, column(BLACK_LIST, "phone_number", "_id").get(1));
    }

    @Test
    public void fromContacts() throws Exception {
        // The filter "BO" matches a name in different case, so the filter ignores case.
        pick(1, "MobileContactDialogFragment", Arrays.asList("Alice 0111111111", "Bob 0222222222"),
                "BO", "Bob", "0222222222");
    }

    @Test
    public void fromCallLogEachNumberOnceNewestFirstNamedFromContacts() throws Exception {
        // The number ending 4444 appears twice, at 1000 and 2000. The blocked number at 4000 is
        // dropped, so the entry at 3000 leads and the repeated number appears once, after it.
        insert(CallLog.Calls.CONTENT_URI, "number", "0444444444", "date", 1000);
        insert(CallLog.Calls.CONTENT_URI, "number", "0222222222", "date", 3000);
        insert(CallLog.Calls.CONTENT_URI, "number", "0444444444", "date", 2000);
        insert(CallLog.Calls.CONTENT_URI, "number", "0333333333", "date", 4000);
        // The number ending 4444 matches no contact, so its number is shown in the name column
        // too.
        pick(2, "CallsLogFragment", Arrays.asList("Bob 0222222222", "0444444444 0444444444"),
                "044", "0444444444", "0444444444");
    }

    @Test
    public void fromSmsInboxEachSenderOnceNewestFirstNamedFromContacts() throws Exception {
        // The number ending 1111 is sent twice, newest at 1000. Once the blocked sender at 3000 is
        // dropped, the sender at 2000 leads, followed by 1111 once.
        insert(SMS_INBOX, "address", "0111111111", "date", 500);
        insert(SMS_INBOX, "address", "0555555555", "date", 2000);
        insert(SMS_INBOX, "address", "0333333333", "date", 3000);
        insert(SMS_INBOX, "address", "0111111111", "date", 1000);
        // The lower-case filter "ali" matches the contact's name, and the unknown sender shows its
        // number as its name.
        pick(3, "MessageContactFragment", Arrays.asList("0555555555 0555555555", "Alice 0111111111"),
                "ali", "Alice", "0111111111");
    }
}
