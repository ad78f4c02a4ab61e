/*
 * Opens the app's SQLite file and defines the schema for three tables: the blacklist, the
 * blocked-call log and the blocked-message log. The nested column interfaces hold the table and
 * column names that the models' cursor readers and the list providers refer to. onCreate runs the
 * three CREATE statements on first open. onUpgrade drops all three tables and rebuilds them, so
 * stored entries and logs are lost whenever the version rises.
 */
package com.lorrenia.simplecallblocker.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CallBlockerDatabase extends SQLiteOpenHelper
{
	/**
	 * Each interface inherits _ID ("_id") from BaseColumns; it is declared INTEGER PRIMARY KEY,
	 * which SQLite fills in automatically when a row is inserted without an id.
	 */
	public interface BlockDatabaseColumns extends BaseColumns
	{
		String TABLE_NAME = "blacklist";
		String COLUMN_PHONE_NUMBER = "phone_number";
		String COLUMN_ALIAS_PHONE_NUMBER = "alias_phone_number";
		String COLUMN_NAME = "name";
		String COLUMN_MESSAGE_BLOCK = "sms_block";
		String COLUMN_CALL_BLOCK = "call_block";
		String COLUMN_IS_SET_TIME = "is_set_time";
		String COLUMN_START_TIME = "start_time";
		String COLUMN_END_TIME = "end_time";
		String COLUMN_DAY_OF_WEEK = "day_of_week";
	}

	/**
	 * The call and message logs share the phone_number, name and time column names; only the
	 * message log adds content.
	 */
	public interface CallLogColumns extends BaseColumns
	{
		String TABLE_NAME = "call_log";
		String COLUMN_PHONE_NUMBER = "phone_number";
		String COLUMN_NAME = "name";
		String COLUMN_TIME = "time";
	}

	public interface MessageLogColumns extends BaseColumns
	{
		String TABLE_NAME = "message_log";
		String COLUMN_PHONE_NUMBER = "phone_number";
		String COLUMN_NAME = "name";
		String COLUMN_TIME = "time";
		String COLUMN_CONTENT = "content";
	}

	private static final String DATABASE_NAME = "simplecallblocker.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which here discards all data.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Flags are stored as INTEGER 0/1 and times as INTEGER in hour*100+minute form, matching what
	 * BlockInfo reads back.
	 */
	static final String CREATE_BLACK_LIST_TABLE = " CREATE TABLE " + BlockDatabaseColumns.TABLE_NAME + " ("
			+ BlockDatabaseColumns._ID + " INTEGER PRIMARY KEY,"             //entry id
			+ BlockDatabaseColumns.COLUMN_PHONE_NUMBER + " TEXT,"            //phone number
			+ BlockDatabaseColumns.COLUMN_ALIAS_PHONE_NUMBER + " TEXT,"      //alias phone number
			+ BlockDatabaseColumns.COLUMN_NAME + " TEXT,"                    //name
			+ BlockDatabaseColumns.COLUMN_CALL_BLOCK + " INTEGER,"           //toggle blocking incoming phone calls
			+ BlockDatabaseColumns.COLUMN_MESSAGE_BLOCK + " INTEGER,"        //toggle blocking incoming messages
			+ BlockDatabaseColumns.COLUMN_IS_SET_TIME + " INTEGER,"          //is activate time
			+ BlockDatabaseColumns.COLUMN_START_TIME + " INTEGER,"           //enable time start blocking from...
			+ BlockDatabaseColumns.COLUMN_END_TIME + " INTEGER,"             //enable time end block till...
			+ BlockDatabaseColumns.COLUMN_DAY_OF_WEEK + " INTEGER);";        //days for block

	/**
	 * The time is kept as TEXT; CallBlockLogInfo parses it back into a Date with TimeUtil.
	 */
	static final String CREATE_BLOCK_LOG_TABLE = " CREATE TABLE " + CallLogColumns.TABLE_NAME + " ("
			+ CallLogColumns._ID + " INTEGER PRIMARY KEY,"                   //entry id
			+ CallLogColumns.COLUMN_PHONE_NUMBER + " TEXT,"                  //phone number
			+ CallLogColumns.COLUMN_NAME + " TEXT,"                          //name
			+ CallLogColumns.COLUMN_TIME + " TEXT);";                        //time of incoming block

	static final String CREATE_MESSAGE_LOG_TABLE = " CREATE TABLE " + MessageLogColumns.TABLE_NAME + " ("
			+ MessageLogColumns._ID + " INTEGER PRIMARY KEY,"                   //entry id
			+ MessageLogColumns.COLUMN_PHONE_NUMBER + " TEXT,"                  //phone number
			+ MessageLogColumns.COLUMN_NAME + " TEXT,"                          //name
			+ MessageLogColumns.COLUMN_TIME + " TEXT,"                          //time of incoming block
			+ MessageLogColumns.COLUMN_CONTENT + " TEXT);";

	public CallBlockerDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_BLACK_LIST_TABLE);
		db.execSQL(CREATE_BLOCK_LOG_TABLE);
		db.execSQL(CREATE_MESSAGE_LOG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Tables are dropped with IF EXISTS so the rebuild still works if one of them was never
		// created.
		db.execSQL("DROP TABLE IF EXISTS " + BlockDatabaseColumns.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CallLogColumns.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageLogColumns.TABLE_NAME);
		onCreate(db);
	}
}
