/*
 * Connects the block-list view to the stored blocklist and to the dialogs that add or change
 * entries. As the loader callback it builds a CursorLoader over BlackListProvider.BLACK_LIST_URL
 * sorted by name and passes each result to the view, answering only the id recorded in
 * registerLoader. Delete actions call BlockDatabaseManager directly, while add and edit actions
 * show dialog fragments through the supplied FragmentManager under fixed tags.
 */
package com.lorrenia.simplecallblocker.blocklist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.lorrenia.simplecallblocker.dialog.SingleContactBlock;
import com.lorrenia.simplecallblocker.mobilecontact.CallsLogFragment;
import com.lorrenia.simplecallblocker.mobilecontact.ContactDialogFragment;
import com.lorrenia.simplecallblocker.mobilecontact.MessageInboxFragment;
import com.lorrenia.simplecallblocker.mobilecontact.MobileContactFragment;
import com.lorrenia.simplecallblocker.models.BlackListProvider;
import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.BlockInfo;
import com.lorrenia.simplecallblocker.settings.OptionActivity;

public class BlockListPresenter implements BlockListViewControllerInterface,
        LoaderManager.LoaderCallbacks<Cursor> {
    private Context context;
    private FragmentManager fragmentManager;
    private BlockListViewInterface listViewInterface;
    /**
     * Set by registerLoader; every loader callback compares against it and ignores other ids.
     */
    private int loaderQueryId;

    /**
     * Fragment tags used when showing each dialog through the FragmentManager.
     */
    private static final String MESSAGE_CONTACT_DIALOG = "MessageContactFragment";
    private static final String CALL_LOG_CONTACT_DIALOG = "CallsLogFragment";
    private static final String MOBILE_CONTACT_DIALOG = "MobileContactDialogFragment";
    private static final String SINGLE_CONTACT_BLOCK = "ManualContactUI";
    public BlockListPresenter(Context context, FragmentManager fragmentManager,
                              BlockListViewInterface listViewInterface) {
        this.context = context;
        this.listViewInterface = listViewInterface;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Any other id gets null, as does any exception while parsing the URI or building the
        // loader.
        if (id == loaderQueryId) {
            Uri uri;
            // Sort-order clause, so rows come back ordered by the name column.
            String SORT_BY = "name";
            try {
                uri = Uri.parse(BlackListProvider.BLACK_LIST_URL);
                return new CursorLoader(context, uri, null,
                        null, null, SORT_BY);
            } catch (Exception ex) {
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is not forwarded, so the adapter keeps its current one.
        if (data != null && loader.getId() == loaderQueryId) {
            listViewInterface.onDataLoadFinished(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Hands null to the view so the adapter drops the cursor this loader is releasing.
        if (loader.getId() == loaderQueryId) {
            listViewInterface.onDataChanged(null);
        }
    }

    @Override
    public void registerLoader(LoaderManager loaderManager, int id, Bundle args) {
        // Stored before initLoader, because initLoader calls onCreateLoader, which only builds a
        // loader for the stored id.
        loaderQueryId = id;
        loaderManager.initLoader(id, args, this);
    }

    @Override
    public void addContactButtonClicked() {
        listViewInterface.showContactSourceSelect();
    }

    @Override
    public void loadSettingsActivity() {
        context.startActivity(OptionActivity.createIntent(context,
                OptionActivity.OPTION_SETTINGS));
    }

    @Override
    public void loadAboutActivity() {
    }

    @Override
    public void removeAllContactBlocked() {
        // Goes straight to the database manager singleton; the view is not called here.
        BlockDatabaseInterface manager = BlockDatabaseManager.getInstance(context);
        manager.removeAllContactBlocked();
    }

    @Override
    public void addContactBlock(BlockInfo value) {

    }

    @Override
    public void editContactBlock(BlockInfo info, int id) {
        // Edit passes the row's _id. loadManualContactUI passes -1 with no BlockInfo.
        SingleContactBlock addContactDialog = SingleContactBlock.createInstance(info,
                SingleContactBlock.REQUEST_EDIT_CONTACT, id);
        // Add and edit dialogs are shown under the same SINGLE_CONTACT_BLOCK tag.
        addContactDialog.show(fragmentManager, SINGLE_CONTACT_BLOCK);
    }

    @Override
    public void delContactBlock(BlockInfo info) {
        BlockDatabaseInterface manager = BlockDatabaseManager.getInstance(context);
        manager.delContactBlock(info);
    }

    @Override
    public void loadManualContactUI() {
        SingleContactBlock addContactDialog = SingleContactBlock.createInstance(null,
                SingleContactBlock.REQUEST_ADD_NEW_CONTACT,
                -1);
        addContactDialog.show(fragmentManager, SINGLE_CONTACT_BLOCK);
    }

    @Override
    public void loadMobileContactUI() {
        // Each source picker is a fresh ContactDialogFragment subclass shown under its own tag.
        ContactDialogFragment mobileContactDialog = new MobileContactFragment();
        mobileContactDialog.show(fragmentManager, MOBILE_CONTACT_DIALOG);
    }

    @Override
    public void loadMessageNumberUI() {
        ContactDialogFragment messageInboxFragment = new MessageInboxFragment();
        messageInboxFragment.show(fragmentManager, MESSAGE_CONTACT_DIALOG);
    }

    @Override
    public void loadCallLogNumberUI() {
        ContactDialogFragment callLogFragment = new CallsLogFragment();
        callLogFragment.show(fragmentManager, CALL_LOG_CONTACT_DIALOG);
    }
}
