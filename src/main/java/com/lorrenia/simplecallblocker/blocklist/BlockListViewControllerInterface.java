/*
 * Actions the block-list view asks of its presenter: registering the list loader, opening the
 * add-source picker, settings and the per-source add dialogs, and editing or deleting stored
 * entries, where edit takes the row id alongside the entry.
 */
package com.lorrenia.simplecallblocker.blocklist;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.lorrenia.simplecallblocker.models.BlockInfo;

public interface BlockListViewControllerInterface {

    public void registerLoader(LoaderManager loaderManager, int id,
                               Bundle args);

    public void addContactButtonClicked();

    public void loadSettingsActivity();

    public void loadAboutActivity();

    public void removeAllContactBlocked();

    public void addContactBlock(BlockInfo value);

    public void editContactBlock(BlockInfo info, int id);

    public void delContactBlock(BlockInfo info);

    public void loadManualContactUI();

    public void loadMobileContactUI();

    public void loadMessageNumberUI();

    public void loadCallLogNumberUI();
}
