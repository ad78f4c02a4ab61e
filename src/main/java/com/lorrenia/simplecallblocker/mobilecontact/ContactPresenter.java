/*
 * Shared presenter for the picker dialogs: it loads rows on a HandlerThread and keeps the numbers
 * the user has ticked. loadMobileContact asks the block database for numbers already blocked,
 * turns them into a NOT IN clause on the worker thread, and queues a load that calls the
 * subclass's queryContact and passes the cursor to the view. Taps toggle keys in the shared map,
 * bindView reads it through isPhoneBlocked, and addContactToBlockDatabase copies its values into
 * the database. onDestroy quits the worker and closes the last cursor.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.BlockInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ContactPresenter implements ContactViewController {
    private ContactViewInterface viewInterface;
    private Context mContext;
    /**
     * The last cursor returned by queryMobileContact, kept so that onDestroy can close it.
     */
    private Cursor contactCursor;
    /**
     * The last NOT IN clause, or null when nothing is blocked; getSelectClause returns it.
     */
    private String selectionClause;
    private LoadContactThread loadContactThread;
    private Handler handlerContactThread;
    /**
     * Toggled and read on the UI thread; removeContactFromBlockList writes it on the worker thread,
     * hence the synchronized wrapper.
     */
    private Map<String, BlockInfo> listContactBlock =
        Collections.synchronizedMap(new HashMap<String, BlockInfo>());

    public ContactPresenter(Context context, ContactViewInterface viewInterface) {
        mContext = context;
        loadContactThread = new LoadContactThread(context);
        loadContactThread.start();
        this.viewInterface = viewInterface;
        // getLooper waits until the thread has created its looper, so this handler posts work to
        // the worker thread.
        handlerContactThread = new Handler(loadContactThread.getLooper());
    }

    @Override
    public void loadMobileContact() {
        BlockDatabaseInterface blockDatabaseManager =
            BlockDatabaseManager.getInstance(mContext);
        blockDatabaseManager.queryAllNumberBlock(new BlockDatabaseManager.OnQueryListener() {
            @Override
            public void onResultReturned(final ArrayList<BlockInfo> result) {
                // The task runs on the worker's looper, which only starts looping after
                // onLooperPrepared, so loadContact finds mHandler already set.
                handlerContactThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result queues no load, so the list stays empty.
                        if (result != null)
                        {
                            String exceptionList = "";
                            for (Iterator<BlockInfo> iterator = result.iterator();
                                 iterator.hasNext();)
                            {
                                BlockInfo bInfo = iterator.next();
                                String strAliasNo = bInfo.getAliasPhoneNo();
                                // Each alias is SQL-quoted, and String.valueOf turns a null alias
                                // into the text "null"; aliases 123 and 456 give '123','456'.
                                exceptionList += DatabaseUtils.sqlEscapeString(String.valueOf(strAliasNo));
                                if (iterator.hasNext()) {
                                    exceptionList += ",";
                                }
                            }

                            if (!exceptionList.equals(""))
                            {
                                // With the aliases above the inbox clause reads address NOT IN
                                // ('123','456'), which hides numbers that are already blocked.
                                selectionClause = getNumberColumnName()+" NOT IN ("+ exceptionList + ")";
                                loadContactThread.loadContact(selectionClause);
                            }
                            else
                            {
                                selectionClause = null;
                                // With no blocked numbers the query has no selection and returns
                                // every row.
                                loadContactThread.loadContact(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the number if it is absent and removes it if it is present, at once, so the redraw that
     * follows a tap and the add button see the change.
     */
    @Override
    public void addContactToArrayBlock(String phoneNo, String name) {
        loadContactThread.addContactToBlockList(phoneNo, name);
    }

    @Override
    public String getSelectClause() {
        return selectionClause;
    }

    @Override
    public Cursor queryMobileContact(String selection) {
        return contactCursor = queryContact(mContext, selection);
    }

    @Override
    public void addContactToBlockDatabase() {
        BlockDatabaseManager blockDatabaseManager =
            BlockDatabaseManager.getInstance(mContext);

        ArrayList<BlockInfo> listContact = new ArrayList<>();
        // Iterating a synchronizedMap's values needs the map's own lock; copying first keeps the
        // database call outside that lock.
        synchronized (listContactBlock) {
            for (BlockInfo info: listContactBlock.values())
            {
                listContact.add(info);
            }
        }

        // Nothing is written when no number is ticked.
        if (listContact.size() > 0)
        {
            blockDatabaseManager.addMultiContact(listContact);
        }
    }

    /**
     * Quitting the looper drops queued loads and removals before the map is cleared.
     */
    @Override
    public void onDestroy() {
        loadContactThread.quit();
        listContactBlock.clear();

        if (contactCursor != null) {
            contactCursor.close();
        }
    }

    @Override
    public boolean isPhoneBlocked(String phoneNo) {
        // The key being present is the tick state; the BlockInfo value is used only when saving.
        return listContactBlock.get(phoneNo) != null;
    }

    public abstract Cursor queryContact(Context context, String selection);
    public abstract String getNumberColumnName();

    /**
     * Worker thread for provider queries, which run in the order they were posted.
     */
    private class LoadContactThread extends HandlerThread {
        private Context context;
        private Handler mHandler;
        private static final int LOAD_MOBILE_CONTACT = 0;

        public LoadContactThread(Context context) {
            super("LoadContactThread");
            this.context = context;
        }

        @Override
        protected void onLooperPrepared() {
            // A Handler built with no arguments binds to the current thread's looper, and
            // onLooperPrepared runs on the worker thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_MOBILE_CONTACT:
                            //Query contacts and hand the result to the view
                            final Cursor cursor = queryMobileContact((String) msg.obj);
                            if (cursor != null)
                            {
                                viewInterface.onDataChanged(cursor);
                            }
                            break;
                    }
                }
            };
        }

        /**
         * Called only from the task that loadMobileContact posts to this thread, which runs after
         * mHandler is assigned.
         */
        public void loadContact(String selection)
        {
            mHandler.obtainMessage(LOAD_MOBILE_CONTACT, selection)
                .sendToTarget();
        }

        /**
         * Runs on the caller's (UI) thread, like every tap, so the check-then-put/remove pair stays
         * free of races between quick taps.
         */
        public void addContactToBlockList(final String phoneNo, final String name)
        {
            // A new BlockInfo is built on every tap but stored only when the number is absent;
            // tapping 5551234 twice adds it and then removes it.
            BlockInfo bInfo = new BlockInfo(phoneNo, name);
            if(listContactBlock.get(phoneNo) == null)
            {
                listContactBlock.put(phoneNo, bInfo);
            }
            else
            {
                listContactBlock.remove(phoneNo);
            }
        }

        /**
         * The removal is queued on the worker thread behind any pending loads.
         */
        public void removeContactFromBlockList(final String phoneNo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listContactBlock.remove(phoneNo);
                }
            });
        }
    }
}
