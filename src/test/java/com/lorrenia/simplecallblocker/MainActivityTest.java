/*
 * Checks the launcher's first screen: rows seeded through the provider appear sorted by name, with
 * the expected title and an options menu of five items.
 */
package com.lorrenia.simplecallblocker;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheBlockListInNameOrderWithTitleAndMenu() throws Exception {
        addBlock("0987654321", "Zoe");
        addBlock("0123456789", "Adam");
        startMain();
        // Rows are inserted before the activity starts, so the first load already holds both of
        // them.
        waitForRows(2);

        // The second row inserted comes first, which shows the list orders by name and not by
        // insertion.
        assertEquals("Adam", rowText(list, 0, R.id.bl_name));
        assertEquals("0123456789", rowText(list, 0, R.id.bl_phone_number));
        assertEquals("Zoe", rowText(list, 1, R.id.bl_name));
        assertEquals("Block list", activity.getActionBar().getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
        assertEquals(5, menu.size());
    }

    static String rowText(ListView list, int position, int id) {
        // Passing a null convertView builds a fresh row each time, so the text reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
