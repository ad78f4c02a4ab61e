/*
 * Follows the same pattern as the call-log provider but points at the message_log table: it gives
 * AbstractListProvider a UriMatcher, table name and _id column for its own authority.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.UriMatcher;

public class MessageBlockLogProvider extends AbstractListProvider
{
	private final static UriMatcher uriMatcher;
	private static final String PROVIDER_NAME = "com.lorrenia.simplecallblocker.models.MessageBlockLogProvider";
	public static final String MESSAGE_LOG_URL = "content://" + PROVIDER_NAME + "/" + "MessageBlockLogProvider";

	static	//static initializer
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the whole list at MESSAGE_LOG_URL, 2 adds a numeric segment ('#'), and 3 adds
		// a segment of any text ('*').
		uriMatcher.addURI(PROVIDER_NAME, "MessageBlockLogProvider", 1);
		uriMatcher.addURI(PROVIDER_NAME, "MessageBlockLogProvider/#", 2);
		uriMatcher.addURI(PROVIDER_NAME, "MessageBlockLogProvider/*", 3);
	};

	@Override
	UriMatcher getUriMatcher()
	{
		return uriMatcher;
	}

	@Override
	String getTableName()
	{
		return CallBlockerDatabase.MessageLogColumns.TABLE_NAME;
	}

	@Override
	String getIdColumnName()
	{
		return CallBlockerDatabase.MessageLogColumns._ID;
	}
}
