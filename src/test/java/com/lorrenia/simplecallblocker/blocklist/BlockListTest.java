/*
 * Drives the block list through its dialogs and menus, then checks both the rows shown and the
 * stored columns. Each test begins with one seeded row that blocks calls and messages from 22:00
 * to 06:30 on day mask 62, and then starts the main screen. Entries are added or edited in the
 * ManualContactUI dialog, opened from the add menu or by tapping a row. Deletion comes from a
 * row's second choice or from the remove-all menu, and must also clear that number's log entries.
 */
package com.lorrenia.simplecallblocker.blocklist;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.AppTestCase;
import com.lorrenia.simplecallblocker.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BlockListTest extends AppTestCase {

    @Before
    public void start() {
        // Times are stored as hour times 100 plus minute. Since the start 2200 is later than the
        // end 630, the window crosses midnight, which the edit test sees as "(next day)".
        addBlock("0111111111", "Ann", true, true, 2200, 630, 62);
        startMain();
    }

    private void tapRow(int position) {
        // performItemClick needs a row view, so a fresh one is built for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private View rowView(int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void addByHandSavesTheNumberWithItsSwitchesAndThePhoneAsName() throws Exception {
        waitForRows(1);
        // Source 0 is the hand-entry dialog.
        AlertDialog dialog = openSource(0, "ManualContactUI");
        type(dialog, R.id.edt_phone_number, "022-222-2222");
        ((CheckBox) dialog.findViewById(R.id.cb_message_block)).setChecked(false);
        ok(dialog);

        waitForRows(2);
        // With no name typed, the phone as typed becomes the name. Because it starts with a digit,
        // it sorts before the seeded letter-led name and appears in row 0.
        assertEquals("022-222-2222", ((TextView) rowView(0, R.id.bl_name)).getText().toString());
        // Stored without separators, as a picked number is, so that blocking and Delete find it.
        assertEquals("0222222222", column(BLACK_LIST, "phone_number", "_id").get(1));
        // Calls stay blocked and messages do not. No window is flagged because the schedule was
        // never opened.
        assertEquals(View.VISIBLE, rowView(0, R.id.bl_img_call_block).getVisibility());
        assertEquals(View.GONE, rowView(0, R.id.bl_img_sms_block).getVisibility());
        assertEquals(View.GONE, rowView(0, R.id.bl_img_set_time).getVisibility());
    }

    @Test
    public void addByHandUpdatesARowSavedWithNoNameOrAlias() throws Exception {
        // Nulls the name and alias of a freshly added row, to give a row saved without them.
        ContentValues none = new ContentValues();
        none.putNull("name");
        none.putNull("alias_phone_number");
        // The update goes through the row URI returned by addBlock, so only that row changes.
        app().getContentResolver().update(addBlock("0222222222", "Ben"), none, null, null);
        waitForRows(2);
        AlertDialog dialog = openSource(0, "ManualContactUI");
        type(dialog, R.id.edt_phone_number, "0222222222");
        ((CheckBox) dialog.findViewById(R.id.cb_message_block)).setChecked(false);
        ok(dialog);

        // Entering the same number updates the second row instead of adding a third. Its sms_block
        // turns 0 and the missing name is filled with the number.
        waitUntil(() -> "0".equals(column(BLACK_LIST, "sms_block", "_id").get(1)));
        assertEquals("0222222222", column(BLACK_LIST, "name", "_id").get(1));
    }

    @Test
    public void anEmptyPhoneKeepsOkDisabledAndSavesNothing() throws Exception {
        waitForRows(1);
        AlertDialog dialog = openSource(0, "ManualContactUI");
        type(dialog, R.id.edt_name, "Nobody");
        // A name alone leaves OK disabled; only the phone field enables it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(dialog, R.id.edt_phone_number, "0333");
        // Emptying the phone after typing disables OK again, so the button tracks every text
        // change.
        type(dialog, R.id.edt_phone_number, "");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Clicking the disabled button must do nothing. The pause gives any stray background save
        // time to show up before the check.
        ok(dialog);
        Thread.sleep(100);
        assertEquals(Collections.singletonList("Ann"), column(BLACK_LIST, "name", null));
    }

    /**
     * Opens the time picker through the tapped label, sets the time and confirms it, which writes
     * the time back into that label.
     */
    private void pickTime(AlertDialog schedule, int labelId, int hour, int minute) {
        schedule.findViewById(labelId).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog("TimePickerFragment");
        picker.updateTime(hour, minute);
        ok(picker);
    }

    @Test
    public void scheduleSavesTheTimeWindowAndShowsNextDay() throws Exception {
        waitForRows(1);
        AlertDialog dialog = openSource(0, "ManualContactUI");
        type(dialog, R.id.edt_phone_number, "0444444444");
        type(dialog, R.id.edt_name, "Night");
        dialog.findViewById(R.id.img_set_time).performClick();
        AlertDialog schedule = (AlertDialog) dialog("schedule dialog");
        pickTime(schedule, R.id.tv_start_time, 22, 15);
        pickTime(schedule, R.id.tv_stop_time, 6, 30);
        // The label puts a space after the colon.
        assertEquals("22: 15", ((TextView) schedule.findViewById(R.id.tv_start_time)).getText().toString());
        // The next-day label appears because the stop time 06:30 is earlier than the start time
        // 22:15.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.tv_next_day).getVisibility());
        ((CheckBox) schedule.findViewById(R.id.cb_sun)).setChecked(false);
        ((CheckBox) schedule.findViewById(R.id.cb_sat)).setChecked(false);
        // All seven days make 127. Unticking Sunday and Saturday removes bits worth 65 in total,
        // leaving 62.
        ok(schedule);
        assertEquals("22: 15 - 06: 30 (next day)",
                ((TextView) dialog.findViewById(R.id.tv_time_of_day)).getText().toString());
        ok(dialog);

        waitForRows(2);
        // The new name sorts after the seeded one, so the new entry is row 1.
        assertEquals(View.VISIBLE, rowView(1, R.id.bl_img_set_time).getVisibility());
        assertEquals("1", column(BLACK_LIST, "is_set_time", "_id").get(1));
        // 22:15 is stored as 22 times 100 plus 15, which is 2215; 06:30 becomes 630.
        assertEquals("2215", column(BLACK_LIST, "start_time", "_id").get(1));
        assertEquals("630", column(BLACK_LIST, "end_time", "_id").get(1));
        assertEquals("62", column(BLACK_LIST, "day_of_week", "_id").get(1));
    }

    @Test
    public void editUpdatesTheRowAndRemoveTimeClearsItsWindow() throws Exception {
        waitForRows(1);
        tapRow(0);
        choose(0);
        AlertDialog dialog = (AlertDialog) dialog("ManualContactUI");
        assertEquals("0111111111", ((EditText) dialog.findViewById(R.id.edt_phone_number)).getText().toString());
        assertEquals("22: 00 - 06: 30 (next day)",
                ((TextView) dialog.findViewById(R.id.tv_time_of_day)).getText().toString());
        type(dialog, R.id.edt_name, "Anna");
        ((CheckBox) dialog.findViewById(R.id.cb_call_block)).setChecked(false);
        // Removing the time resets the window to 0 to 2359 on days 127 and clears is_set_time, as
        // the assertions below check.
        dialog.findViewById(R.id.img_remove_time).performClick();
        assertEquals("All day, every day", ((TextView) dialog.findViewById(R.id.tv_time_of_day)).getText().toString());
        ok(dialog);

        // The save finishes off the main thread, so the test waits for the reloaded row before
        // reading it.
        waitUntil(() -> "Anna".equals(((TextView) rowView(0, R.id.bl_name)).getText().toString()));
        assertEquals(View.GONE, rowView(0, R.id.bl_img_call_block).getVisibility());
        assertEquals(View.GONE, rowView(0, R.id.bl_img_set_time).getVisibility());
        assertEquals(Arrays.asList("0", "0", "2359", "127"), Arrays.asList(column(BLACK_LIST, "is_set_time", null).get(0),
                column(BLACK_LIST, "start_time", null).get(0), column(BLACK_LIST, "end_time", null).get(0),
                column(BLACK_LIST, "day_of_week", null).get(0)));
    }

    private void addLog(Uri uri, String phone, String time) {
        insert(uri, "phone_number", phone, "time", time);
    }

    @Test
    public void deleteRemovesTheRowAndItsLogEntries() throws Exception {
        addBlock("0555555555", "Bob");
        // Both logs get an entry for the row to be deleted and one for the row that stays.
        for (Uri log : new Uri[]{CALL_LOG, MESSAGE_LOG}) {
            addLog(log, "0111111111", "2026-01-01 10:00:00");
            addLog(log, "0555555555", "2026-01-01 11:00:00");
        }
        waitForRows(2);
        tapRow(0);
        choose(1);

        waitForRows(1);
        assertEquals(Collections.singletonList("Bob"), column(BLACK_LIST, "name", null));
        // The message-log cleanup is awaited separately, because it can finish after the list has
        // already reloaded.
        waitUntil(() -> column(MESSAGE_LOG, "phone_number", null).size() == 1);
        assertEquals(Collections.singletonList("0555555555"), column(CALL_LOG, "phone_number", null));
        assertEquals(Collections.singletonList("0555555555"), column(MESSAGE_LOG, "phone_number", null));
    }

    @Test
    public void removeAllEmptiesTheListAndBothLogs() throws Exception {
        addLog(CALL_LOG, "0111111111", "2026-01-01 10:00:00");
        // This message-log number was never blocked, yet remove-all must still clear it.
        addLog(MESSAGE_LOG, "0999999999", "2026-01-01 10:00:00");
        waitForRows(1);
        // The remove-all menu item should empty the block list and both logs.
        shadowOf(activity).clickMenuItem(R.id.menu_remove);

        waitForRows(0);
        waitUntil(() -> column(CALL_LOG, "_id", null).isEmpty() && column(MESSAGE_LOG, "_id", null).isEmpty());
        assertEquals(0, column(BLACK_LIST, "_id", null).size());
    }
}
