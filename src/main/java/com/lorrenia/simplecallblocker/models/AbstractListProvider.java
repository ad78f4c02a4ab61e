/*
 * Maps content-resolver operations onto one table of the app database. Each subclass supplies the
 * URI matcher, the table name and the id column. Query, update and delete first pass the URI
 * through selection and selectionArgs. For a table URI these leave the caller's clause untouched;
 * for a row URI they add an id clause and its argument. Insert ignores the matcher and writes
 * straight to the table.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves one table of CallBlockerDatabase. Code 1 of the subclass's matcher is the whole table with
 * the caller's selection, code 2 the one row whose id ends the URI. Query cursors watch the URI and
 * every write notifies it, so loaders reload after a change.
 */
public abstract class AbstractListProvider extends ContentProvider {
    /**
     * These must equal the codes the subclass registers in its matcher. Any other code makes
     * selection throw, while selectionArgs and getType let it pass.
     */
    private static final int CODE_TABLE = 1;
    private static final int CODE_ROW = 2;
    private CallBlockerDatabase database;

    abstract UriMatcher getUriMatcher();

    abstract String getTableName();

    abstract String getIdColumnName();

    @Override
    public boolean onCreate() {
        database = new CallBlockerDatabase(getContext());
        return true;
    }

    /**
     * Narrows the caller's selection to the row whose id ends a code 2 URI.
     */
    private String selection(Uri uri, String selection) {
        switch (getUriMatcher().match(uri)) {
            case CODE_TABLE:
                return selection;
            case CODE_ROW:
                // concatenateWhere joins both parts with AND inside parentheses. An empty caller
                // selection gives just the id clause. For example, "call_block = 1" on a row URI
                // becomes "(call_block = 1) AND (<id column> = ?)".
                return DatabaseUtils.concatenateWhere(selection, getIdColumnName() + " = ?");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The id is appended after the caller's arguments so that it lines up with the "?" that
     * selection adds last. Both methods must classify the URI the same way. A URI ending in /7
     * adds "7".
     */
    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (getUriMatcher().match(uri) != CODE_ROW) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query(getTableName(), projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registering the URI lets a CursorLoader holding this cursor reload when notifyChange is
        // later called for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Anything that is not a row URI, even an unmatched one, gets the dir type here instead of
        // an exception.
        String kind = getUriMatcher().match(uri) == CODE_ROW ? "item" : "dir";
        return "vnd.android.cursor." + kind + "/vnd.com.lorrenia.simplecallblocker." + getTableName();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insert(getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 on failure. The caller then gets null and no
        // notification goes out.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTableName(),
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        // The notification goes out even when count is 0, so observers may reload without any
        // change.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTableName(), values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }
}
