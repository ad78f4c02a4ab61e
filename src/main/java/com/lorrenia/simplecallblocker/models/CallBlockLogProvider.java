/*
 * Supplies AbstractListProvider with the call_log table, its _id column and a UriMatcher for this
 * provider's authority, so the shared base class can serve blocked-call log rows.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.UriMatcher;

import com.lorrenia.simplecallblocker.models.CallBlockerDatabase.CallLogColumns;

public class CallBlockLogProvider extends AbstractListProvider
{
	private final static UriMatcher uriMatcher;
	private static final String PROVIDER_NAME = "com.lorrenia.simplecallblocker.models.CallBlockLogProvider";
	public static final String CALL_LOG_URL = "content://" + PROVIDER_NAME + "/" + "CallBlockLogProvider";

	static	//static initializer
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Match codes: 1 for the whole list at CALL_LOG_URL, 2 when one more path segment is all
		// digits ('#'), and 3 for a segment of any text ('*').
		uriMatcher.addURI(PROVIDER_NAME, "CallBlockLogProvider", 1);
		uriMatcher.addURI(PROVIDER_NAME, "CallBlockLogProvider/#", 2);
		uriMatcher.addURI(PROVIDER_NAME, "CallBlockLogProvider/*", 3);
	};

	@Override
	UriMatcher getUriMatcher()
	{
		return uriMatcher;
	}

	@Override
	String getTableName()
	{
		return CallLogColumns.TABLE_NAME;
	}

	@Override
	String getIdColumnName()
	{
		return CallLogColumns._ID;
	}
}
