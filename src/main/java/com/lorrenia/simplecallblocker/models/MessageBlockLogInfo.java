/*
 * Turns one row of a blocked-message log cursor into an entry: the positional factory moves the
 * cursor, then the row factory reads four columns by name, passing number, name and parsed time to
 * the parent class and keeping the message text here.
 */
package com.lorrenia.simplecallblocker.models;

import android.database.Cursor;

import com.lorrenia.simplecallblocker.models.CallBlockerDatabase.MessageLogColumns;
import com.lorrenia.simplecallblocker.utils.TimeUtil;

import java.util.Date;

/**
 * A blocked-SMS log entry: the number, name and time of a call log entry, plus the message text.
 */
public class MessageBlockLogInfo extends CallBlockLogInfo
{
	private String mContent;

	public static MessageBlockLogInfo createInstanceFromCursor(Cursor _cursor, int iPos)
	{
		// Yields null when the cursor is null or the position is out of range, since
		// moveToPosition then returns false.
		if (_cursor != null && _cursor.moveToPosition(iPos))
		{
			return createInstanceFromCursor(_cursor);
		}
		return null;
	}

	public static MessageBlockLogInfo createInstanceFromCursor(Cursor cursor)
	{
		MessageBlockLogInfo logInfo = null;
		if (cursor != null)
		{
			// A missing column throws IllegalArgumentException instead of returning null.
			String strPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_PHONE_NUMBER));
			String strName = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_NAME));
			String strDate = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_TIME));
			String strContent = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_CONTENT));
			// A time string not in TimeUtil's pattern gives a null date.
			logInfo = new MessageBlockLogInfo(strPhoneNo, strName, TimeUtil.convertString2Date(strDate), strContent);
		}
		return logInfo;
	}

	public MessageBlockLogInfo(String strPhoneNo, String strName, Date date, String strContent)
	{
		super(strPhoneNo, strName, date);
		mContent = strContent;
	}

	public String getContent()
	{
		return mContent;
	}
}
