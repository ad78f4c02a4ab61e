package com.lorrenia.simplecallblocker.models;

import android.database.Cursor;

import com.lorrenia.simplecallblocker.models.CallBlockerDatabase.MessageLogColumns;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;
import com.lorrenia.simplecallblocker.utils.TimeUtil;

import java.util.Date;

public class MessageBlockLogInfo
{
	private String mPhoneNo;
	private String mName;
	private Date mDate;
	private String mContent;

	/**
	 * Moves the cursor to iPos and leaves it there. Returns null when the cursor is null or
	 * moveToPosition fails.
	 */
	public static MessageBlockLogInfo createInstanceFromCursor(Cursor _cursor, int iPos)
	{
		if (_cursor != null && _cursor.moveToPosition(iPos))
		{
			return createInstanceFromCursor(_cursor);
		}
		return null;
	}

	/**
	 * Uses the current row without moving the cursor. The caller must already have positioned it.
	 */
	public static MessageBlockLogInfo createInstanceFromCursor(Cursor cursor)
	{
		MessageBlockLogInfo logInfo = null;
		if (cursor != null)
		{
			String strPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_PHONE_NUMBER));
			String strName = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_NAME));
			String strDate = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_TIME));
			String strContent = cursor.getString(cursor.getColumnIndexOrThrow(MessageLogColumns.COLUMN_CONTENT));
			logInfo = new MessageBlockLogInfo(strPhoneNo, strName, TimeUtil.convertString2Date(strDate), strContent);
		}
		return logInfo;
	}

	public MessageBlockLogInfo(String strPhoneNo, String strName, Date date, String strContent)
	{
		mPhoneNo = PhoneNumberUtil.formatNumber(strPhoneNo);
		mName = strName;
		mDate = date;
		mContent = strContent;
	}

	public String getPhoneNumber()
	{
		return mPhoneNo;
	}

	public String getName()
	{
		return mName;
	}

	public Date getTime()
	{
		return mDate;
	}

	public String getContent()
	{
		return mContent;
	}
}
