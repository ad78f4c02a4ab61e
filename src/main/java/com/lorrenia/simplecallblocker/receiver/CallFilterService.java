/*
 * Ends incoming calls from blocked numbers and removes them from the system call log, handling one
 * intent per call on the IntentService worker thread. runFilter checks the number through
 * BlockManager, then silences the ringer and ends the call through the ITelephony object fetched
 * by reflection in onCreate, records the block and may post a notification. Blocked numbers also
 * wait in toDelete until the main-thread observer deletes their log entries on the next call-log
 * change; onDestroy and clearCallLogs together decide when that observer is unregistered.
 */
package com.lorrenia.simplecallblocker.receiver;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.settings.SettingsManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallFilterService extends IntentService {

    /**
     * Fixed id, so each blocked-call notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 9;

    BlockDatabaseInterface blockDatabase;

    private ITelephony mTelInterface;
    private TelephonyManager mTelManager;
    private BlockManager blockManager;
    private AudioManager audioMgr;
    /**
     * Captured once in onCreate; killCall restores this value, not the mode in effect when the
     * call arrived.
     */
    private int iDefaultRingerMode;
    private SettingsManager settings;

    /**
     * The Handler is built while the service is constructed, on the main thread, so onChange runs
     * there.
     */
    private CallLogObserver m_observer = new CallLogObserver(new Handler());
    private ContentResolver mRes;
    private List<String> toDelete;
    private boolean destroyed;

    public CallFilterService() {
        super("CallFilterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        iDefaultRingerMode = audioMgr.getRingerMode();
        mRes = getContentResolver();
        mRes.registerContentObserver(CallLog.Calls.CONTENT_URI, false, m_observer);
        // Added on the worker thread and drained on the main thread by the observer.
        toDelete = Collections.synchronizedList(new ArrayList<String>());
        blockManager = new BlockManager(this);
        blockDatabase = BlockDatabaseManager.getInstance(this);
        settings = new SettingsManager(this);
        try {
            // getITelephony is a hidden TelephonyManager method; if the lookup fails,
            // mTelInterface stays null, endCall in killCall throws into its catch, and no call is
            // ended.
            Class<?> clazz = Class.forName(mTelManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            mTelInterface = (ITelephony) method.invoke(mTelManager);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Numbers still queued keep the observer until the next call-log change removes them.
        destroyed = true;
        if (toDelete.isEmpty()) {
            mRes.unregisterContentObserver(m_observer);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the incoming_number extra do nothing.
        String phone = intent.getStringExtra("incoming_number");
        if (phone != null) {
            runFilter(phone);
        }
    }

    private void runFilter(String phone) {
        boolean isBlock = blockManager.isCallBlocked(phone);
        if (isBlock) {
            killCall(phone);
            // Queued so the observer deletes the log entry again when the call log next changes,
            // catching a row written after killCall's own attempt.
            toDelete.add(phone);
            blockDatabase.addCallLog(phone);
            if (settings.isShowNotification()) {
                showNotification(phone);
            }
        }
    }

    private void showNotification(String phoneNumber) {

        PendingIntent notifyPIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_block_call_notification)
                .setContentText(phoneNumber)
                .setContentTitle(getString(R.string.notification_block_title))
                .setAutoCancel(true)
                .setContentIntent(notifyPIntent);

        final NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void killCall(String phone) {
        try {
            // Silencing first keeps the phone from ringing while the call is ended; the finally
            // block restores the ringer even when endCall or the deletion throws.
            audioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mTelInterface.endCall();
            deleteRecentCall(this, phone);
        } catch (Exception e) {

        } finally {
            audioMgr.setRingerMode(iDefaultRingerMode);
        }
    }

    private void deleteRecentCall(Context context, String phone) {
        Uri CALL_LOG_CONTENT_URI = CallLog.Calls.CONTENT_URI;
        String[] PROJECTED_FIELDS = {android.provider.CallLog.Calls._ID};
        final String CALLS_NUMBER_CRITERIA = android.provider.CallLog.Calls.NUMBER + "=?";
        // Appending limit 1 to the sort order narrows the query to the newest entry, so only the
        // most recent call from this exact number string is removed.
        final String CALL_SORT_ORDER = android.provider.CallLog.Calls.DEFAULT_SORT_ORDER + " limit 1";

        Cursor cur = mRes.query(CALL_LOG_CONTENT_URI, PROJECTED_FIELDS,
                CALLS_NUMBER_CRITERIA, new String[]{phone}, CALL_SORT_ORDER);

        if (!cur.moveToFirst()) {
            cur.close(); // no results, get outta here
        } else {
            int columnIndex = cur.getColumnIndexOrThrow(PROJECTED_FIELDS[0]);
            String id = cur.getString(columnIndex);
            cur.close();
            // Deletes by _ID so older log entries for the same number stay.
            mRes.delete(CALL_LOG_CONTENT_URI, android.provider.CallLog.Calls._ID + "=?", new String[]{id});
        }
    }

    private void clearCallLogs() {
        // Each queued copy removes one entry, so a number queued twice deletes its two newest
        // entries.
        while (!toDelete.isEmpty()) {
            String head = toDelete.remove(0);
            deleteRecentCall(this, head);
        }
        // Once onDestroy has run, an empty queue means the observer is no longer needed.
        if (destroyed) {
            mRes.unregisterContentObserver(m_observer);
        }
    }

    class CallLogObserver extends ContentObserver {
        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change notification for the call log runs the drain; with an empty queue it only
            // checks destroyed.
            clearCallLogs();
        }
    }
}
