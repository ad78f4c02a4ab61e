/*
 * Holds one blocked-call log entry (the caller's number, name and time), built from a row of the
 * call_log table. One factory first moves the cursor to a given position and returns null when the
 * cursor is null or the move fails; the other reads whatever row the cursor currently points at.
 * The stored time text is turned into a Date by TimeUtil.convertString2Date.
 */
package com.lorrenia.simplecallblocker.models;

import android.database.Cursor;

import com.lorrenia.simplecallblocker.models.CallBlockerDatabase.CallLogColumns;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;
import com.lorrenia.simplecallblocker.utils.TimeUtil;

import java.util.Date;

public class CallBlockLogInfo
{
	private String mPhoneNo;
	private String mName;
	private Date mDate;

	public static CallBlockLogInfo createInstanceFromCursor(Cursor _cursor, int iPos)
	{
		CallBlockLogInfo logInfo = null;
		if (_cursor != null)
		{
			// moveToPosition returns false for a position outside the result set, which leaves
			// logInfo null.
			if (_cursor.moveToPosition(iPos))
			{
				String strPhoneNo = _cursor.getString(_cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_PHONE_NUMBER));
				String strName = _cursor.getString(_cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_NAME));
				String strDate = _cursor.getString(_cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_TIME));
				logInfo = new CallBlockLogInfo(strPhoneNo, strName, TimeUtil.convertString2Date(strDate));
			}
		}
		return logInfo;
	}

	public static CallBlockLogInfo createInstanceFromCursor(Cursor cursor)
	{
		CallBlockLogInfo logInfo = null;
		if (cursor != null)
		{
				String strPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_PHONE_NUMBER));
				String strName = cursor.getString(cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_NAME));
				String strDate = cursor.getString(cursor.getColumnIndexOrThrow(CallLogColumns.COLUMN_TIME));
				logInfo = new CallBlockLogInfo(strPhoneNo, strName, TimeUtil.convertString2Date(strDate));
		}
		return logInfo;
	}

	public CallBlockLogInfo(String strPhoneNo, String strName, Date date)
	{
		// The number is normalized through formatNumber here, but setPhoneNo stores its argument
		// unchanged.
		mPhoneNo = PhoneNumberUtil.formatNumber(strPhoneNo);
		mName = strName;
		mDate = date;
	}

	public void setPhoneNo(String strPhoneNo)
	{
		mPhoneNo = strPhoneNo;
	}

	public void setName(String strName)
	{
		mName = strName;
	}

	public void setTime(Date date)
	{
		mDate = date;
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
}
