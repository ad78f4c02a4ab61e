/*
 * Base class for the app's Robolectric tests. It holds the three provider URIs and resolver
 * helpers that seed and read rows directly. It also has UI helpers that drive the launcher's menus
 * and dialogs. Loaders and saves finish off the main thread, so screen checks go through
 * waitUntil, which polls while draining the main looper. After every test the database manager
 * singleton is destroyed and cleared.
 */
package com.lorrenia.simplecallblocker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrenia.simplecallblocker.models.BlackListProvider;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.BlockInfo;
import com.lorrenia.simplecallblocker.models.CallBlockLogProvider;
import com.lorrenia.simplecallblocker.models.MessageBlockLogProvider;
import com.lorrenia.simplecallblocker.stubs.StandInRunner;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared helpers: waiting for the app's background threads and loaders, and the block list rows.
 */
@RunWith(StandInRunner.class)
public abstract class AppTestCase {
    protected static final Uri BLACK_LIST = Uri.parse(BlackListProvider.BLACK_LIST_URL);
    protected static final Uri CALL_LOG = Uri.parse(CallBlockLogProvider.CALL_LOG_URL);
    protected static final Uri MESSAGE_LOG = Uri.parse(MessageBlockLogProvider.MESSAGE_LOG_URL);

    protected MainActivity activity;
    protected ListView list;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** BlockDatabaseManager keeps the first Context it gets; each test starts with a new one. */
    @After
    public void releaseDatabaseManager() throws Exception {
        // The private static field is reached by reflection. Renaming it in BlockDatabaseManager
        // makes every test fail at teardown.
        Field field = BlockDatabaseManager.class.getDeclaredField("uniqueInstance");
        field.setAccessible(true);
        BlockDatabaseManager manager = (BlockDatabaseManager) field.get(null);
        if (manager != null) {
            // onDestroy runs before the field is cleared, so the old instance shuts down before
            // the next test creates its own.
            manager.onDestroy();
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while the background threads work. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1000 tries with a 10 ms sleep each give roughly ten seconds, plus looper time, before
        // the assertion fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the tasks posted to the main thread, such as loader deliveries, so the
            // condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** Starts the launcher activity with the block list. */
    protected void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The block list fragment's ListView is looked up by android.R.id.list.
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    protected void waitForRows(final int count) throws Exception {
        // The adapter is null until the fragment attaches it, and the count must match exactly.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** The dialog of the fragment shown under this tag. */
    protected Dialog dialog(String tag) {
        // Idling first commits any pending transaction that shows the fragment, so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }

    /** Picks a line of the latest list dialog (the source list, or Edit / Delete). */
    protected static void choose(int position) {
        // The shadow's view for a list dialog is its ListView of choices. The click passes a null
        // view, keyed only by position.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        choices.performItemClick(null, position, position);
    }

    /** The block list's menu "add", then the given source. */
    protected AlertDialog openSource(int position, String tag) {
        // In PickerTest, choice 0 opens ManualContactUI, 1 MobileContactDialogFragment, 2
        // CallsLogFragment and 3 MessageContactFragment.
        shadowOf(activity).clickMenuItem(R.id.menu_add_contact);
        choose(position);
        return (AlertDialog) dialog(tag);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, such as dismissing the dialog and starting its save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Uri addBlock(String phone, String name, boolean call, boolean sms, int start, int end, int days) {
        // The alias is set to the phone itself. is_set_time comes from BlockInfo.isSetTime, so it
        // stays consistent with the window given.
        return insert(BLACK_LIST, "phone_number", phone, "alias_phone_number", phone, "name", name,
                "call_block", call ? 1 : 0, "sms_block", sms ? 1 : 0,
                "is_set_time", BlockInfo.isSetTime(start, end, days) ? 1 : 0,
                "start_time", start, "end_time", end, "day_of_week", days);
    }

    protected Uri addBlock(String phone, String name) {
        // This window is the same one an edit stores after its time is removed: 0 to 2359 on days
        // 127.
        return addBlock(phone, name, true, true, 0, 2359, 127);
    }

    /** Inserts a row given as column, value, column, value... */
    protected Uri insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is put as a String via String.valueOf. Later reads through column also
            // return text, such as "2215".
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // Going through the resolver makes the provider notify the URI, which the loaders on
        // screen observe.
        return app().getContentResolver().insert(uri, values);
    }

    /** The given column of every row, in the given order. */
    protected List<String> column(Uri uri, String column, String sortOrder) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }
}
