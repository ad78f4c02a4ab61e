/*
 * Adds, edits and removes blocked contacts and the call and message block logs; every method
 * returns void, so query results arrive through BlockDatabaseManager.OnQueryListener callbacks.
 */
package com.lorrenia.simplecallblocker.models;

import java.util.ArrayList;

public interface BlockDatabaseInterface {

    void addContactBlock(BlockInfo info);

    void editContactBlock(BlockInfo editInfo, int position);

    void delContactBlock(BlockInfo info);

    void queryNumberBlock(String phoneNumber, BlockDatabaseManager.OnQueryListener queryListener);

    void queryAllNumberBlock(BlockDatabaseManager.OnQueryListener queryListener);

    void removeAllContactBlocked();

    /**
     * Takes only the number, while addMessageLog takes a whole MessageBlockLogInfo.
     */
    void addCallLog(String callNumber);

    void addMessageLog(MessageBlockLogInfo info);

    void removeCallLog(CallBlockLogInfo callInfo);

    void clearCallLog();

    void removeMessageLog(MessageBlockLogInfo messageInfo);

    void clearMessageLog();

    void onDestroy();

    void addMultiContact(ArrayList<BlockInfo> infos);
}
