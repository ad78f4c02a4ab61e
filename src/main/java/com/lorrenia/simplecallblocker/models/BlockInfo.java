/*
 * Holds one blacklist entry: a phone number with its alias and name, whether calls and messages
 * are blocked, and an optional time window made of start and end times plus a weekday bitmask.
 * Entries come from the constructors, from a cursor row of the blacklist table, or from a Parcel.
 * They move between Android components through writeToParcel and CREATOR, and the field order
 * there must match the Parcel constructor. Times are packed as hour*100+minute integers; static
 * helpers convert between that form and display strings, and getDayOfWeekString turns the bitmask
 * into localized day names.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.CallBlockerDatabase.BlockDatabaseColumns;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BlockInfo implements Parcelable
{
	/**
	 * Weekday bits, Sunday at bit 0 through Saturday at bit 6, combined with | into dayOfWeek;
	 * EVERY_DAY has all seven set, which is 127.
	 */
	public static final int SUNDAY_FLAG = 1;
	public static final int MONDAY_FLAG = 1 << 1;
	public static final int TUESDAY_FLAG = 1 << 2;
	public static final int WEDNESDAY_FLAG = 1 << 3;
	public static final int THURSDAY_FLAG = 1 << 4;
	public static final int FRIDAY_FLAG = 1 << 5;
	public static final int SATURDAY_FLAG = 1 << 6;
	public static final int EVERY_DAY = SUNDAY_FLAG | MONDAY_FLAG | TUESDAY_FLAG | WEDNESDAY_FLAG |
			THURSDAY_FLAG | FRIDAY_FLAG | SATURDAY_FLAG;
	/**
	 * Defaults used by the shorter constructors: both kinds of blocking on, and a window from 0 to
	 * 2359, which is the whole day.
	 */
	private static final boolean CALL_BLOCK_DEFAULT = true;
	private static final boolean SMS_BLOCK_DEFAULT = true;
	public static final int START_TIME_DEFAULT = 0;
	public static final int STOP_TIME_DEFAULT = 2359;
	private String phoneNo;
	private String name;
	private boolean isCallBlock;
	private boolean isMessageBlock;
	private boolean isSetTime;
	private int startTime; // always in format 0000 (hour|minute)
	private int endTime; // always in format 0000 (hour|minute)
	/**
	 * Bitmask of the day flags above; for example MONDAY_FLAG | FRIDAY_FLAG is 2 | 32 = 34.
	 */
	private int dayOfWeek;
	private String aliasPhoneNo; // the phone no and the alias can be different

	/**
	 * Creates a BlockInfo from a Cursor
	 *
	 * @param cursor cursor. Pointing at the row to be converted. If the cursor
	 *               is null then null is returned
	 * @return corresponding block info or null if the cursor is null
	 */
	public static BlockInfo createInstanceFromCursor(Cursor cursor)
	{
		BlockInfo info = null;
		if (cursor != null)
		{
			// Reads the row the cursor already points at and does not move it;
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
			// the cursor.
			String phoneNo = cursor.getString(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_PHONE_NUMBER));
			String aliasPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_ALIAS_PHONE_NUMBER));
			String name = cursor.getString(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_NAME));
			// Flags are stored as INTEGER, so any nonzero value reads as true.
			boolean callBlock = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_CALL_BLOCK)) != 0;
			boolean smsBlock = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_MESSAGE_BLOCK)) != 0;
			boolean isSetTime = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_IS_SET_TIME)) != 0;
			int startTime = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_START_TIME));
			int endTime = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_END_TIME));
			int dayOfWeek = cursor.getInt(cursor.getColumnIndexOrThrow(BlockDatabaseColumns.COLUMN_DAY_OF_WEEK));
			// smsBlock is passed before callBlock to match the constructor's isMessageBlock,
			// isCallBlock order; the stored number still goes through formatNumber in that
			// constructor.
			info = new BlockInfo(phoneNo, aliasPhoneNo, name, smsBlock, callBlock, isSetTime, startTime, endTime, dayOfWeek);
		}
		return info;
	}


	public BlockInfo()
	{
		// An empty entry: null number, alias and name, both blocks on, no time window, and the
		// whole day on every day.
		this(null, null, null, SMS_BLOCK_DEFAULT, CALL_BLOCK_DEFAULT, false, START_TIME_DEFAULT,
				STOP_TIME_DEFAULT, EVERY_DAY);
	}

	public BlockInfo(String phoneNo, String name, boolean isMessageBlock, boolean isCallBlock)
	{
		// The alias gets the number exactly as passed, while phoneNo is stored after formatNumber,
		// so the two can differ.
		this(phoneNo, phoneNo, name, isMessageBlock,
				isCallBlock, false, START_TIME_DEFAULT, STOP_TIME_DEFAULT, EVERY_DAY);
	}

	// take all default values, the alias is the phone no itself
	public BlockInfo(String phoneNo, String name)
	{
		this(phoneNo, phoneNo, name, SMS_BLOCK_DEFAULT, CALL_BLOCK_DEFAULT, false, START_TIME_DEFAULT, STOP_TIME_DEFAULT, EVERY_DAY);
	}

	public BlockInfo(String phoneNo, String aliasPhoneNo, String name, boolean isMessageBlock,
					boolean isCallBlock, boolean isSetTime, int startTime, int endTime, int dayOfWeek)
	{
		// Only the number is normalized here; the alias, name and all other fields are stored
		// unchanged.
		this.phoneNo = PhoneNumberUtil.formatNumber(phoneNo);
		this.aliasPhoneNo = aliasPhoneNo;
		this.name = name;
		this.isMessageBlock = isMessageBlock;
		this.isCallBlock = isCallBlock;
		this.isSetTime = isSetTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.dayOfWeek = dayOfWeek;
	}

	public BlockInfo(Parcel source)
	{
		// Reads the fields in exactly the order writeToParcel writes them: three strings, three
		// flag bytes, then three ints. Any change to one method must be made in the other too. The
		// number is taken as written, without formatNumber.
		this.phoneNo = source.readString();
		this.aliasPhoneNo = source.readString();
		this.name = source.readString();
		this.isCallBlock = source.readByte() != 0;
		this.isMessageBlock = source.readByte() != 0;
		this.isSetTime = source.readByte() != 0;
		this.startTime = source.readInt();
		this.endTime = source.readInt();
		this.dayOfWeek = source.readInt();
	}

	/**
	 * Both helpers split the packed time and pad it to two digits: 905 gives hour 905/100 = 9 ->
	 * "09" and minute 905%100 = 5 -> "05".
	 */
	private static String getHourStringFromDbForm(int time)
	{
		int hour = time / 100;
		return (hour < 10) ? ("0" + hour) : ("" + hour);
	}

	private static String getMinuteStringFromDbForm(int time)
	{
		int minute = (time % 100);
		return minute < 10 ? "0" + minute : String.valueOf(minute);
	}

	public String getTimeBlockPeriodString()
	{
		// Builds "HH: MM - HH: MM"; for example, start 2200 and end 600 give "22: 00 - 06: 00".
		String st = getHourStringFromDbForm(startTime) + ": " + getMinuteStringFromDbForm(startTime)
				+ " - " + getHourStringFromDbForm(endTime) + ": " + getMinuteStringFromDbForm(endTime);
		// A start later than the end means the window runs past midnight, so the suffix marks the
		// end as being on the following day; equal times get no suffix.
		if (startTime > endTime)
		{
			st += " (next day)";
		}
		return st;
	}

	public String getDayOfWeekString(Context context)
	{
		// Names are listed Monday first and Sunday last, whatever the bit order. Each name is
		// followed by a space, and a mask with no day bits returns an empty string.
		ArrayList<String> listDayOfWeek = new ArrayList<>();
		String returnDayOfWeek = "";

		if ((this.dayOfWeek & MONDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.monday_text));
		}
		if ((this.dayOfWeek & TUESDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.tuesday_text));
		}
		if ((this.dayOfWeek & WEDNESDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.wednesday_text));
		}
		if ((this.dayOfWeek & THURSDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.thursday_text));
		}
		if ((this.dayOfWeek & FRIDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.friday_text));
		}
		if ((this.dayOfWeek & SATURDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.saturday_text));
		}
		if ((this.dayOfWeek & SUNDAY_FLAG) > 0)
		{
			listDayOfWeek.add(context.getResources().getString(R.string.sun_text));
		}

		for (String dayOfWeekItem : listDayOfWeek)
		{
			returnDayOfWeek += dayOfWeekItem + " ";
		}

		return returnDayOfWeek;
	}

	/**
	 * Stores the number as given; unlike the constructors, it does not apply formatNumber.
	 */
	public void setPhoneNo(String phoneNo)
	{
		this.phoneNo = phoneNo;
	}

	public void setAliasPhoneNo(String string)
	{
		this.aliasPhoneNo = string;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public void blockMessage(boolean isMessageBlock)
	{
		this.isMessageBlock = isMessageBlock;
	}


	public void blockCall(boolean isCallBlock)
	{
		this.isCallBlock = isCallBlock;
	}


	public void setTimeEnabled(boolean isSetTime)
	{
		this.isSetTime = isSetTime;
	}


	/**
	 * Expects the packed hour*100+minute form; no range check is made.
	 */
	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}


	public void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}


	public void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}


	public String getPhoneNo()
	{
		return phoneNo;
	}


	public String getAliasPhoneNo()
	{
		return aliasPhoneNo;
	}


	public String getName()
	{
		return name;
	}


	public boolean isMessageBlock()
	{
		return isMessageBlock;
	}


	public boolean isCallBlock()
	{
		return isCallBlock;
	}


	public boolean isSetTime()
	{
		return isSetTime;
	}


	public int getStartTime()
	{
		return startTime;
	}


	public int getEndTime()
	{
		return endTime;
	}


	public int getDayOfWeek()
	{
		return dayOfWeek;
	}


	@Override
	public int describeContents()
	{
		// 0 because the parcel holds no file descriptors.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(phoneNo);
		dest.writeString(aliasPhoneNo);
		dest.writeString(name);
		dest.writeByte((byte) (isCallBlock ? 1 : 0));
		dest.writeByte((byte) (isMessageBlock ? 1 : 0));
		dest.writeByte((byte) (isSetTime ? 1 : 0));
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeInt(dayOfWeek);
	}


	/**
	 * Required by the Parcelable contract so that receivers can rebuild a BlockInfo from a Parcel
	 * and create typed arrays.
	 */
	public static final Parcelable.Creator<BlockInfo> CREATOR = new Parcelable.Creator<BlockInfo>()
	{

		@Override
		public BlockInfo createFromParcel(Parcel source)
		{
			return new BlockInfo(source);
		}


		@Override
		public BlockInfo[] newArray(int size)
		{
			return new BlockInfo[size];
		}
	};

	// set hour and set min, use this
	public static final String getHourSettime(int time)
	{
		// Public access to the private two-digit formatters; for example, 1730 gives "17" here and
		// "30" from getMinuteSettime.
		return getHourStringFromDbForm(time);
	}

	public static final String getMinuteSettime(int time)
	{
		return getMinuteStringFromDbForm(time);
	}

	/**
	 * Convert a string between hour and minute into db format
	 *
	 * @param timeString string containing time in format hour:minute
	 * @return conversion of desired string
	 */
	public static int convertTimeToDbForm(String timeString)
	{
		// Spaces are removed first, so the "HH: MM" spacing used by getTimeBlockPeriodString
		// parses too: "7 : 05" becomes "7:05", giving 7*100 + 5 = 705. The input needs a colon and
		// numeric parts; otherwise the index access or Integer.valueOf throws.
		String[] splitStr = timeString.replace(" ", "").split(":");
		return Integer.valueOf(splitStr[0]) * 100 + Integer.valueOf(splitStr[1]);

	}

	/**
	 * Convert hour and minute into one integer in the db form
	 *
	 * @param hour   in [0:23]
	 * @param minute in [0:59]
	 * @return conversion in [0:2359]. No correction is made if the params are
	 * out of range
	 */
	public static int convertTimeToDbForm(int hour, int minute)
	{
		// For example, hour 9 and minute 30 give 930.
		return hour * 100 + minute;
	}

	/**
	 * Check if a block info is set, that is, time and date block preference is set
	 *
	 * @param startTime start time
	 * @param stopTime  stop time
	 * @param dayOfWeek binary value of the day of week
	 * @return true if it is set
	 */
	public static boolean isSetTime(int startTime, int stopTime, int dayOfWeek)
	{
		// True when any of the three values differs from the whole-day default: 0, 2359 and
		// EVERY_DAY give false, while changing only the days to 34 (Monday and Friday) gives true.
		// The instance's stored isSetTime flag is not consulted.
		return (startTime != START_TIME_DEFAULT) || (stopTime != STOP_TIME_DEFAULT) || (dayOfWeek != EVERY_DAY);
	}



}
