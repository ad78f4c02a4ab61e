/*
 * Opens OptionActivity the way a user would: it starts the main screen, clicks a menu item, then
 * builds the activity from the intent that click recorded. One test checks that the settings
 * checkboxes show and save SettingsManager's switches. The log tests write two rows through
 * BlockDatabaseManager a second apart, then check the list order, that a tap removes the newest
 * row, and that the first options item empties the list. rows turns each adapter row into a string
 * for comparison.
 */
package com.lorrenia.simplecallblocker.settings;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.AppTestCase;
import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.MessageBlockLogInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionActivityTest extends AppTestCase {

    /** The block list's menu item, then the screen it starts. */
    private OptionActivity open(int menuId) {
        startMain();
        // activity is the main screen that startMain left running.
        shadowOf(activity).clickMenuItem(menuId);
        // Robolectric does not launch the started activity itself; setup takes the built activity
        // through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(OptionActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void settingsShowTheSavedSwitchesAndKeepChanges() {
        OptionActivity screen = open(R.id.menu_settings);
        CheckBox blocking = (CheckBox) screen.findViewById(R.id.cb_enable_blocking);
        CheckBox notification = (CheckBox) screen.findViewById(R.id.cb_show_notification);
        // Both switches start checked.
        assertTrue(blocking.isChecked() && notification.isChecked());
        blocking.performClick();
        notification.performClick();
        // Each click is saved at once: a fresh SettingsManager already reads it.
        assertFalse(new SettingsManager(app()).isEnableBlocking());
        assertFalse(new SettingsManager(app()).isShowNotification());
        blocking.performClick();
        assertTrue(new SettingsManager(app()).isEnableBlocking());
        // On a reopened screen, the notification box shows the saved off state.
        assertFalse(((CheckBox) open(R.id.menu_settings).findViewById(R.id.cb_show_notification)).isChecked());
    }

    /** Each row as name, number and, where shown, the message; the time must be shown too. */
    private static List<String> rows(ListView log) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives no rows.
        for (int i = 0; log.getAdapter() != null && i < log.getAdapter().getCount(); i++) {
            View row = log.getAdapter().getView(i, null, log);
            String time = ((TextView) row.findViewById(R.id.tv_log_time)).getText().toString();
            TextView content = (TextView) row.findViewById(R.id.tv_log_content);
            // A row without a known name shows the number twice, as in "0999999999 0999999999"; a
            // message row adds its text.
            rows.add(((TextView) row.findViewById(R.id.tv_log_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_log_number)).getText()
                    + (content.getVisibility() == View.VISIBLE ? " " + content.getText() : "")
                    + (time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? "" : " no time"));
        }
        return rows;
    }

    /** Opens the log from the menu: newest first; a tap removes that row; Clear empties it. */
    private void checkLog(int menuId, String title, final List<String> newestFirst) throws Exception {
        OptionActivity screen = open(menuId);
        assertEquals(title, screen.getTitle());
        // The list is taken as the activity's root view.
        final ListView log = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> rows(log).equals(newestFirst));
        log.performItemClick(null, 0, 0);
        // After the tap removes row 0, only the older row is left.
        waitUntil(() -> rows(log).equals(newestFirst.subList(1, 2)));
        // The first options menu item is the one that clears the log.
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().getItem(0));
        waitUntil(() -> rows(log).isEmpty());
    }

    /** Two log rows a second apart, so that their times differ. */
    private void writeTwoRows(Runnable older, Runnable newer, final Uri log) throws Exception {
        older.run();
        waitUntil(() -> column(log, "_id", null).size() == 1);
        // The shown times have whole seconds, so a second apart keeps the two rows' times
        // distinct.
        Thread.sleep(1000);
        newer.run();
        waitUntil(() -> column(log, "_id", null).size() == 2);
    }

    @Test
    public void theBlockedCallLogListsRemovesAndClears() throws Exception {
        addBlock("0111111111", "Ann");
        final BlockDatabaseManager manager = BlockDatabaseManager.getInstance(app());
        // Ann's call is written second, so it must come first in the list.
        writeTwoRows(() -> manager.addCallLog("0999999999"), () -> manager.addCallLog("0111111111"),
                CALL_LOG);
        checkLog(R.id.menu_call_log, "Blocked calls",
                Arrays.asList("Ann 0111111111", "0999999999 0999999999"));
    }

    @Test
    public void theBlockedMessageLogListsWithTextRemovesAndClears() throws Exception {
        addBlock("0111111111", "Ann");
        final BlockDatabaseManager manager = BlockDatabaseManager.getInstance(app());
        // The 0999999999 message is written second, so it must come first in the list.
        writeTwoRows(() -> manager.addMessageLog(new MessageBlockLogInfo("0111111111", null, null, "First")),
                () -> manager.addMessageLog(new MessageBlockLogInfo("0999999999", null, null, "Second")),
                MESSAGE_LOG);
        checkLog(R.id.menu_message_log, "Blocked messages",
                Arrays.asList("0999999999 0999999999 Second", "Ann 0111111111 First"));
    }
}
