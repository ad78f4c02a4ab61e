/*
 * Content provider for the blocked-number table, giving its authority, URI patterns, table name
 * and id column through the overrides of AbstractListProvider.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.UriMatcher;

public class BlackListProvider extends AbstractListProvider {
    private static final String PROVIDER_NAME = "com.lorrenia.simplecallblocker.models.BlackListProvider";
    public static final String BLACK_LIST_URL = "content://" + PROVIDER_NAME + "/BlackListProvider";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        // Code 1 matches the bare path, 2 a numeric segment such as BlackListProvider/5, and 3 any
        // other single segment such as BlackListProvider/abc.
        uriMatcher.addURI(PROVIDER_NAME, "BlackListProvider", 1);
        uriMatcher.addURI(PROVIDER_NAME, "BlackListProvider/#", 2);
        uriMatcher.addURI(PROVIDER_NAME, "BlackListProvider/*", 3);
    }
    @Override
    UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    @Override
    String getTableName() {
        return CallBlockerDatabase.BlockDatabaseColumns.TABLE_NAME;
    }
    @Override
    String getIdColumnName() {
        return CallBlockerDatabase.BlockDatabaseColumns._ID;
    }
}
