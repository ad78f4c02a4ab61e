/*
 * Shows one of three screens, chosen by an int extra: a settings form with two checkboxes backed
 * by SettingsManager, or a list of blocked-call or blocked-message log entries. On a log screen
 * the option also serves as the loader id. It picks the provider URI in onCreateLoader and the row
 * factory in LogAdapter. Row taps and the clear menu item change the log through
 * BlockDatabaseManager, not through the list. The list changes once the loader delivers a new
 * cursor.
 */
package com.lorrenia.simplecallblocker.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.CallBlockLogInfo;
import com.lorrenia.simplecallblocker.models.CallBlockLogProvider;
import com.lorrenia.simplecallblocker.models.MessageBlockLogInfo;
import com.lorrenia.simplecallblocker.models.MessageBlockLogProvider;
import com.lorrenia.simplecallblocker.utils.TimeUtil;

/**
 * Option 0 shows the settings, 1 the blocked-call log and 2 the blocked-message log. A log follows
 * its provider through a CursorLoader; tapping a row removes it and the menu clears the log.
 */
public class OptionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String EXTRA_OPTION = "extra_option";
    public static final int OPTION_SETTINGS = 0;
    public static final int OPTION_CALL_LOG = 1;
    public static final int OPTION_MESSAGE_LOG = 2;
    private static final int MENU_CLEAR = 1;
    /**
     * Read once in onCreate and then consulted by the menu, the loader and the adapter. Every
     * value other than 0 or 1 is handled as the message log.
     */
    private int option;
    /**
     * Stays null on the settings screen. No loader is started there, so the loader callbacks that
     * use it never run.
     */
    private CursorAdapter adapter;

    /**
     * Callers pass one of the OPTION constants. Another value ends up showing the message log.
     */
    public static Intent createIntent(Context context, int option) {
        Intent intent = new Intent(context, OptionActivity.class);
        intent.putExtra(EXTRA_OPTION, option);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the activity falls back to the settings screen.
        option = getIntent().getIntExtra(EXTRA_OPTION, OPTION_SETTINGS);
        if (option == OPTION_SETTINGS) {
            setTitle(R.string.menu_settings);
            setContentView(R.layout.option_settings);
            // Each checkbox writes through to preferences as soon as it changes. There is no
            // separate save step.
            final SettingsManager settings = new SettingsManager(this);
            CheckBox cbBlocking = findViewById(R.id.cb_enable_blocking);
            cbBlocking.setChecked(settings.isEnableBlocking());
            cbBlocking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setEnableBlocking(isChecked);
                }
            });
            CheckBox cbNotification = findViewById(R.id.cb_show_notification);
            cbNotification.setChecked(settings.isShowNotification());
            cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setShowNotification(isChecked);
                }
            });
            // Returning here skips the list and loader setup, which is why adapter stays null for
            // settings.
            return;
        }
        setTitle(option == OPTION_CALL_LOG ? R.string.menu_call_log : R.string.menu_message_log);
        adapter = new LogAdapter(this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position moves the adapter's own cursor. The message variant leaves
                // that cursor there, and CursorAdapter repositions it before each later bind.
                BlockDatabaseInterface manager = BlockDatabaseManager.getInstance(OptionActivity.this);
                if (option == OPTION_CALL_LOG) {
                    manager.removeCallLog(CallBlockLogInfo.createInstanceFromCursor(adapter.getCursor(), position));
                } else {
                    manager.removeMessageLog(MessageBlockLogInfo.createInstanceFromCursor(adapter.getCursor(), position));
                }
            }
        });
        setContentView(listView);
        // initLoader reuses a loader already running under this id, so a configuration change does
        // not query again.
        getSupportLoaderManager().initLoader(option, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear item exists only on log screens. Otherwise the else branch below would clear
        // the message log from settings.
        if (option != OPTION_SETTINGS) {
            menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.menu_clear);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLEAR) {
            BlockDatabaseInterface manager = BlockDatabaseManager.getInstance(this);
            if (option == OPTION_CALL_LOG) {
                manager.clearCallLog();
            } else {
                manager.clearMessageLog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The null projection returns every column, and LogAdapter reads them by name.
        Uri uri = Uri.parse(option == OPTION_CALL_LOG ? CallBlockLogProvider.CALL_LOG_URL
                : MessageBlockLogProvider.MESSAGE_LOG_URL);
        // Newest first; the stored time text sorts as the time does.
        return new CursorLoader(this, uri, null, null, null, "time DESC, _id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor. The CursorLoader that produced it closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Built with no cursor and flags 0, so it registers no content observer of its own. Fresh data
     * arrives only through onLoadFinished.
     */
    private class LogAdapter extends CursorAdapter {
        LogAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.log_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Uses the factory that reads the current row, because CursorAdapter has already moved
            // the cursor to this item.
            CallBlockLogInfo info = option == OPTION_CALL_LOG ? CallBlockLogInfo.createInstanceFromCursor(cursor)
                    : MessageBlockLogInfo.createInstanceFromCursor(cursor);
            String number = info.getPhoneNumber();
            // Call-log entries have no message text, so content stays null for them.
            String content = info instanceof MessageBlockLogInfo ? ((MessageBlockLogInfo) info).getContent() : null;
            ((TextView) view.findViewById(R.id.tv_log_name)).setText(info.getName() != null ? info.getName() : number);
            ((TextView) view.findViewById(R.id.tv_log_number)).setText(number);
            ((TextView) view.findViewById(R.id.tv_log_time)).setText(TimeUtil.convertDate2String(info.getTime()));
            TextView tvContent = view.findViewById(R.id.tv_log_content);
            tvContent.setText(content);
            // Views are recycled, so visibility is set in both directions. A row reused from a
            // message entry would otherwise keep showing old text.
            tvContent.setVisibility(content != null ? View.VISIBLE : View.GONE);
        }
    }
}
