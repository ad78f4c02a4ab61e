/*
 * Keeps a block list of phone numbers, plus logs of blocked calls and blocked messages, behind
 * three content provider URIs, and runs all reads and writes on one background HandlerThread. Each
 * public request method puts a command code and its payload into a Message for DatabaseHandler.
 * handleMessage then dispatches to a private request method that calls the ContentResolver. Query
 * results come back through OnQueryListener on the database thread, not on the caller's thread.
 * The request methods first call startDatabaseThread, so after onDestroy the next request starts a
 * fresh thread. Failures inside requests are swallowed or only logged, and callers get no error
 * signal.
 */
package com.lorrenia.simplecallblocker.models;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lorrenia.simplecallblocker.utils.LogUtil;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;
import com.lorrenia.simplecallblocker.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide singleton; the shared state is the context, the worker thread with its handler, and
 * the three provider URIs.
 */
public class BlockDatabaseManager implements BlockDatabaseInterface {

  private final static String LOG_TAG = "BlockDatabaseManager";

  /**
   * Command codes carried in Message.what and switched on by handleMessage; they only need to be
   * distinct from one another.
   */
  private static final int DELETE_CONTACT_COMMAND = 1;
  private static final int EDIT_CONTACT_COMMAND = 2;
  private static final int ADD_CONTACT_COMMAND = 3;
  private static final int ADD_MULTIPLE_CONTACT_COMMAND = 4;
  private static final int QUERY_CONTACT_WITH_PHONE = 5;
  private static final int QUERY_ALL_CONTACT = 6;
  private static final int REMOVE_ALL_CONTACT = 7;
  private static final int ADD_CALL_LOG = 8;
  private static final int REMOVE_CALL_LOG = 9;
  private static final int CLEAR_CALL_LOG = 10;
  private static final int ADD_MESSAGE_LOG = 11;
  private static final int REMOVE_MESSAGE_LOG = 12;
  private static final int CLEAR_MESSAGE_LOG = 15;
  /**
   * Held for the life of the singleton and used for getContentResolver in every request method.
   */
  private Context context;
  /**
   * Created by the first getInstance call; later calls return it and ignore their context
   * argument.
   */
  private static BlockDatabaseManager uniqueInstance = null;
  private HandlerThread databaseThread;
  private DatabaseHandler handler;
  /**
   * True while databaseThread is running and handler is bound to its looper; set by
   * startDatabaseThread and cleared by onDestroy.
   */
  private boolean isThreadAlive = false;
  private Uri blockContactUri;
  private Uri messageLogUri;
  private Uri callLogUri;

  /**
   * Projection used when querying the black list; null selects all columns.
   */
  public static final String[] LIST_BLOCK_PROJECTION = null;
  /**
   * Constructors
   */
  private BlockDatabaseManager(Context context) {
    this.context = context;
    // The thread starts before the URIs are parsed, but no message can be handled before the
    // constructor returns, so every request sees all three URIs set.
    startDatabaseThread();
    blockContactUri = Uri.parse(BlackListProvider.BLACK_LIST_URL);
    callLogUri = Uri.parse(CallBlockLogProvider.CALL_LOG_URL);
    messageLogUri = Uri.parse(MessageBlockLogProvider.MESSAGE_LOG_URL);
  }

  /**
   * Pairs a number with its listener so that both fit in the single Message.obj slot used by
   * QUERY_CONTACT_WITH_PHONE.
   */
  private class WrapPhoneNumber {
    String phoneNumber;
    OnQueryListener listener;

    public WrapPhoneNumber(String phoneNumber, OnQueryListener listener) {
      this.phoneNumber = phoneNumber;
      this.listener = listener;
    }
    public String getPhoneNumber() {
      return phoneNumber;
    }
    public OnQueryListener getListener() {
      return listener;
    }
  };

  /**
   * callback receiving the result of a black list query.
   */
  public interface OnQueryListener {
    /**
     * Runs on the database thread. The result is null when a null number was queried, and empty
     * when nothing matched or the query threw.
     */
    void onResultReturned(ArrayList<BlockInfo> result);
  }

  public static BlockDatabaseManager getInstance(Context context) {
    // Lazy creation: the context passed on the first call is the one the instance keeps.
    if (uniqueInstance == null) {
      uniqueInstance = new BlockDatabaseManager(context);
    }
    return uniqueInstance;
  }

  /**
   * request insert contact to database.
   *
   * @param info the information of contact.
   */
  @Override
  public void addContactBlock(BlockInfo info) {
    // Ensures a live thread and handler exist before obtainMessage; if onDestroy quit the thread,
    // a new one is started here.
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = ADD_CONTACT_COMMAND;
    msg.obj = info;
    // Returns at once; the insert or update runs later on the database thread in
    // addContactRequest.
    handler.sendMessage(msg);
  }

  /**
   * add multiple contacts from contact list.
   *
   * @param arrayInfo array of {@link BlockInfo}.
   */
  @Override
  public void addMultiContact(ArrayList<BlockInfo> arrayInfo) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = ADD_MULTIPLE_CONTACT_COMMAND;
    // The list reference itself is queued and is iterated only when the handler runs, so the
    // caller's later changes to the list can still be seen.
    msg.obj = arrayInfo;
    handler.sendMessage(msg);
  }


  /**
   * request edit of the {@link BlockInfo} row with the given id in database.
   *
   * @param info the information of contact.
   * @param id the row id of the contact.
   */
  @Override
  public void editContactBlock(BlockInfo info, int id) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = EDIT_CONTACT_COMMAND;
    msg.obj = info;
    // The row id travels in arg1, and editContactRequest appends it to the block list URI.
    msg.arg1 = id;
    handler.sendMessage(msg);
  }

  /**
   * delete {@link BlockInfo} base on its phone number in database.
   *
   * @param info the information of contact.
   */
  @Override
  public void delContactBlock(BlockInfo info) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = DELETE_CONTACT_COMMAND;
    msg.obj = info;
    handler.sendMessage(msg);
  }

  @Override
  public void removeAllContactBlocked() {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    // Carries no payload; the handler runs removeAllRequest, which deletes every block list row
    // and then queues the clearing of both logs.
    msg.what = REMOVE_ALL_CONTACT;
    handler.sendMessage(msg);
  }

  /**
   * request query {@link BlockInfo} base on phone no in database.
   *
   * @param phoneNumber phone no of contact.
   */
  @Override
  public void queryNumberBlock(String phoneNumber, OnQueryListener result) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    // Wraps the number and the listener so the handler can unpack both from msg.obj.
    WrapPhoneNumber wrap = new WrapPhoneNumber(phoneNumber, result);
    msg.what = QUERY_CONTACT_WITH_PHONE;
    msg.obj = wrap;
    handler.sendMessage(msg);
  }

  @Override
  public synchronized void queryAllNumberBlock(OnQueryListener result) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = QUERY_ALL_CONTACT;
    msg.obj = result;
    handler.sendMessage(msg);
  }

  @Override
  public void addCallLog(String phoneNo) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = ADD_CALL_LOG;
    // Only the number is queued; the contact name and the timestamp are filled in on the database
    // thread, so the logged time is when the handler runs.
    msg.obj = phoneNo;
    handler.sendMessage(msg);
  }

  @Override
  public void removeCallLog(CallBlockLogInfo info) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = REMOVE_CALL_LOG;
    // Only the formatted time string is sent; the log row is found by exact text match on time, so
    // every row with this same string is deleted.
    msg.obj = TimeUtil.convertDate2String(info.getTime());
    handler.sendMessage(msg);
  }

  @Override
  public void clearCallLog() {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = CLEAR_CALL_LOG;
    handler.sendMessage(msg);
  }

  @Override
  public void addMessageLog(MessageBlockLogInfo info) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = ADD_MESSAGE_LOG;
    msg.obj = info;
    handler.sendMessage(msg);
  }

  @Override
  public void removeMessageLog(MessageBlockLogInfo info) {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = REMOVE_MESSAGE_LOG;
    // Same scheme as removeCallLog: rows are deleted by exact match on the formatted time string,
    // not by row id.
    msg.obj = TimeUtil.convertDate2String(info.getTime());
    handler.sendMessage(msg);
  }

  @Override
  public void clearMessageLog() {
    startDatabaseThread();
    Message msg = handler.obtainMessage();
    msg.what = CLEAR_MESSAGE_LOG;
    handler.sendMessage(msg);
  }

  /**
   * start database thread.
   */
  private void startDatabaseThread() {
    // Relies only on the flag, which onDestroy clears, to decide whether a new thread is needed.
    if (!isThreadAlive) {
      databaseThread = new HandlerThread("tml.simplecallblocker.blockdatabasethread");
      databaseThread.start();
      isThreadAlive = true;
      // getLooper waits until the new thread has prepared its looper, so the handler is bound
      // before any message is sent.
      handler = new DatabaseHandler(databaseThread.getLooper());
    }
  }

  private void addMessageLogRequest(MessageBlockLogInfo info) {
    try {
      ContentValues values = new ContentValues();
      values.put("phone_number", info.getPhoneNumber());
      // Null when the sender is not found in the block list or the lookup fails.
      values.put("name",
          getNameFromBlackListDb(info.getPhoneNumber()));
      // The time recorded is when the handler runs; any time held in info is not used.
      values.put("time",
          TimeUtil.convertDate2String(new Date()));
      values.put("content", info.getContent());
      context.getContentResolver().insert(messageLogUri, values);
    } catch (Exception ex) {
    }
  }

  private void removeMessageLogRequest(String time) {
    try {
      // Exact match on the time text; the same format must be used as in addMessageLogRequest.
      context.getContentResolver().delete(messageLogUri,
          "time = ?", new String[]{time});
    } catch (Exception ex) {
    }
  }

  private void clearMessageLogRequest() {
    try {
      // Null selection removes every message log row.
      context.getContentResolver().delete(messageLogUri, null, null);
    } catch (Exception ex) {

    }
  }

  private void addCallLogRequest(String phoneNo) {
    try {
      ContentValues values = new ContentValues();
      values.put("phone_number", phoneNo);
      // Looked up by suffix match and confirmed with PhoneNumberUtils.compare; null if the caller
      // is not listed.
      values.put("name", getNameFromBlackListDb(phoneNo));
      values.put("time", TimeUtil.convertDate2String(new Date()));
      context.getContentResolver().insert(callLogUri, values);
    } catch (Exception ex) {
    }
  }

  private void clearCallLogRequest() {
    try {
      context.getContentResolver().delete(callLogUri, null, null);
    } catch (Exception ex) {
    }
  }

  private void removeCallLogRequest(String date) {
    try {
      // Exact match on the time text written by addCallLogRequest.
      context.getContentResolver().delete(callLogUri,
          "time = ?", new String[]{date});
    } catch (Exception ex) {
    }
  }

  /**
   * query the contact name with phone number from black list.
   *
   * @param phoneNumber phone number.
   */
  private String getNameFromBlackListDb(String phoneNumber) {
    String selection = "phone_number LIKE ?";
    // The leading % makes LIKE match any stored number ending in the calibrated form. If
    // calibration gives "5551234", stored "5551234" and "+15551234" both match.
    String[] selectionArgs = new String[]{"%" + PhoneNumberUtil.calibratePhoneNumber(phoneNumber)};
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(blockContactUri, null, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          String number = cursor.getString(
              cursor.getColumnIndexOrThrow("phone_number"));
          // LIKE can return loose suffix hits, so each row is checked with
          // PhoneNumberUtils.compare and the first row that passes supplies the name.
          if (PhoneNumberUtils.compare(number, phoneNumber)) {
            return cursor.getString(cursor.getColumnIndexOrThrow("name"));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception ex) {
      // Any failure, including a missing column, gives null, the same as no match.
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * query information with phone number from black list.
   *
   * @param phoneNumber phone number.
   */
  private void queryNumberBlockRequest(String phoneNumber, OnQueryListener result) {
    // A null number gets a null result rather than an empty list, so listeners must handle both.
    if (phoneNumber == null) {
      result.onResultReturned(null);
      return;
    }
    ArrayList<BlockInfo> arrayResult = new ArrayList<BlockInfo>();
    Cursor cursor = null;
    // Exact equality, unlike the suffix lookup in getNameFromBlackListDb, so a number stored in
    // another format does not match.
    String query = "phone_number=?";
    try {
        cursor = context.getContentResolver().query(blockContactUri, null, query, new String[]{phoneNumber}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is read, and the number stored in the result is the
            // argument, which equals the stored value under this exact match.
            BlockInfo info = new BlockInfo(phoneNumber,
                cursor.getString(cursor.getColumnIndexOrThrow("alias_phone_number")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                (cursor.getInt(cursor.getColumnIndexOrThrow("sms_block")) != 0),
                (cursor.getInt(cursor.getColumnIndexOrThrow("call_block")) != 0),
                (cursor.getInt(cursor.getColumnIndexOrThrow("is_set_time")) != 0),
                cursor.getInt(cursor.getColumnIndexOrThrow("start_time")),
                cursor.getInt(cursor.getColumnIndexOrThrow("end_time")),
                cursor.getInt(cursor.getColumnIndexOrThrow("day_of_week")));
            arrayResult.add(info);
        }
    } catch (Exception ex) {
    } finally {
      if (cursor != null) {
          cursor.close();
      }
    }
    // Reached after success or a swallowed failure, so the listener gets an empty list when the
    // query threw.
    result.onResultReturned(arrayResult);
  }

  /**
   * query all contacts from black list.
   *
   * @param result listener receiving the contacts.
   */
  private void queryAllNumberBlockRequest(OnQueryListener result) {
    ArrayList<BlockInfo> arrayList = new ArrayList<BlockInfo>();
    Cursor cursor =null;
    try {
      // A null projection returns all columns, so every column read below is present if the table
      // defines it.
      cursor = context.getContentResolver().query(blockContactUri,
          LIST_BLOCK_PROJECTION, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
            // Extract phone no
            String phoneNo = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
            // Extract alias phone  
            String aliasPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow("alias_phone_number"));
            // Extract name
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            // Extract sms setting
            int smsBlock = cursor.getInt(cursor.getColumnIndexOrThrow("sms_block"));
            // Stored flags are integers; any non-zero value means true, matching the 1 or 0
            // written by the add and edit requests.
            boolean smsBlockRes = false;
            if (smsBlock != 0) {
              smsBlockRes = true;
            }
            // Extract call setting
            int callBlock = cursor.getInt(cursor.getColumnIndexOrThrow("call_block"));
            boolean callBlockRes = false;
            if (callBlock != 0) {
              callBlockRes = true;
            }
            // Extract is set time
            int isSetTime = cursor.getInt(cursor.getColumnIndexOrThrow("is_set_time"));
            boolean isSetTimeRes = false;
            if (isSetTime != 0) {
              isSetTimeRes = true;
            }
            // Extract from time
            int fromTime = cursor.getInt(cursor.getColumnIndexOrThrow("start_time"));
            // Extract end time
            int endTime = cursor.getInt(cursor.getColumnIndexOrThrow("end_time"));
            // Extract day of week
            int dayOfWeek = cursor.getInt(cursor.getColumnIndexOrThrow("day_of_week"));
            // Append contact
            BlockInfo info = new BlockInfo(phoneNo, aliasPhoneNo, name, smsBlockRes, callBlockRes, isSetTimeRes,
                    fromTime, endTime, dayOfWeek);
            // One BlockInfo per row, in cursor order; if a column read throws partway through, the
            // rows collected so far are still returned.
            arrayList.add(info);
          } while (cursor.moveToNext());
        }
    } catch (Exception ex) {
    } finally {
      if (cursor != null) {
          cursor.close();
      }
    }
    // Called exactly once, even when the cursor is null or empty.
    result.onResultReturned(arrayList);
  }

  /**
   * release resources.
   */
  @Override
  public void onDestroy() {
    // quit database thread.
    if (isThreadAlive) {
      // Looper quit discards messages still queued, so requests sent just before onDestroy may
      // never run; the next request creates a new thread and handler.
      databaseThread.quit();
      isThreadAlive = false;
    }
  }

  /**
   * edit the {@link BlockInfo} row with the given id in database.
   *
   * @param info the information of contact.
   * @param columnId the row id of the contact.
   */
  private void editContactRequest(BlockInfo info, Integer columnId) {
    // No try block here: a failure propagates to handleMessage, which logs it. Unlike the update
    // path in addContactRequest, this also rewrites phone_number.
    Uri rowUri = ContentUris.withAppendedId(blockContactUri, columnId);
    ContentValues values = new ContentValues();
    values.put("phone_number", info.getPhoneNo());
    values.put("alias_phone_number", info.getAliasPhoneNo());
    values.put("name", info.getName());
    // Booleans are stored as 1 or 0 so the query methods can read them back with a non-zero test.
    values.put("call_block", (info.isCallBlock() ? 1 : 0));
    values.put("sms_block", (info.isMessageBlock() ? 1 : 0));
    values.put("is_set_time", (info.isSetTime() ? 1 : 0));
    values.put("start_time", info.getStartTime());
    values.put("end_time", info.getEndTime());
    values.put("day_of_week", info.getDayOfWeek());
    context.getContentResolver().update(rowUri, values, null, null);
  }

  private void addContactRequest(BlockInfo info) {
    // Works as an upsert keyed on exact phone_number: it updates an existing row when any field
    // differs, and inserts otherwise.
    String query = "phone_number=?";
    Cursor cursor = null;
    try {
        cursor = context.getContentResolver().query(blockContactUri, LIST_BLOCK_PROJECTION, query, 
            new String[] {info.getPhoneNo()}, null);

        // Only the first matching row is considered, even if more than one row holds the same
        // number.
        if (cursor != null && cursor.moveToFirst()) {
            // Extract column index
            int columnId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            // Extract alias phone no
            String aliasPhoneNo = cursor.getString(cursor.getColumnIndexOrThrow("alias_phone_number"));
            // Extract name
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            // Extract sms setting
            boolean smsBlock = cursor.getInt(cursor.getColumnIndexOrThrow("sms_block")) != 0;
            // Extract call setting
            boolean callBlock = cursor.getInt(cursor.getColumnIndexOrThrow("call_block")) != 0;
            // Extract is set block time
            boolean isSetTime = cursor.getInt(cursor.getColumnIndexOrThrow("is_set_time")) != 0;
            // Extract from time
            int fromTime = cursor.getInt(cursor.getColumnIndexOrThrow("start_time"));
            // Extract end time
            int endTime = cursor.getInt(cursor.getColumnIndexOrThrow("end_time"));
            // Extract day of week
            int dayOfWeek = cursor.getInt(cursor.getColumnIndexOrThrow("day_of_week"));
            // Check duplicate object
            if (!((name == null ? info.getName() == null : name.equalsIgnoreCase(info.getName())) && (smsBlock == info.isMessageBlock()) && 
                (callBlock == info.isCallBlock()) && (isSetTime == info.isSetTime()) && (fromTime == info.getStartTime()) 
                && (endTime == info.getEndTime()) && (dayOfWeek == info.getDayOfWeek()) && TextUtils.equals(aliasPhoneNo, info.getAliasPhoneNo()))) {
                // Update row
                Uri rowUri = ContentUris.withAppendedId(blockContactUri, columnId);
                // Reached only when some field differs. The name is compared ignoring case, the
                // alias with TextUtils.equals, and the rest exactly. A stored "Ann" against an
                // incoming "ANN" with all else equal triggers no update, so the old casing stays.
                ContentValues values = new ContentValues();
                values.put("alias_phone_number", info.getAliasPhoneNo());
                values.put("name", info.getName());
                values.put("call_block", (info.isCallBlock() ? 1 : 0));
                values.put("sms_block", (info.isMessageBlock() ? 1 : 0));
                values.put("is_set_time", (info.isSetTime() ? 1 : 0));
                values.put("start_time", info.getStartTime());
                values.put("end_time", info.getEndTime());
                values.put("day_of_week", info.getDayOfWeek());
                context.getContentResolver().update(rowUri, values, null, null);
            }
        } else {
            // Insert contact
            ContentValues values = new ContentValues();
            // A new row is written with every column, including phone_number, which the update
            // path leaves unchanged.
            values.put("phone_number", info.getPhoneNo());
            values.put("alias_phone_number", info.getAliasPhoneNo());
            values.put("name", info.getName());
            values.put("call_block", (info.isCallBlock() ? 1 : 0));
            values.put("sms_block", (info.isMessageBlock() ? 1 : 0));
            values.put("is_set_time", (info.isSetTime() ? 1 : 0));
            values.put("start_time", info.getStartTime());
            values.put("end_time", info.getEndTime());
            values.put("day_of_week", info.getDayOfWeek());
            context.getContentResolver().insert(blockContactUri, values);
        }
    } catch (Exception ex) { 
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
  }

  /**
   * delete contact from database.
   *
   * @param blockInfo information of {@link BlockInfo}.
   */
  private void delContactRequest(BlockInfo blockInfo) {
    // Three deletes run in order; if one throws, the later ones are skipped, so logs can outlive
    // their block list row.
    try {
      // delete contact
      context.getContentResolver().delete(blockContactUri,
          "phone_number = ?", new String[]{blockInfo.getPhoneNo()});
      // delete call log.
      context.getContentResolver().delete(callLogUri,
          "phone_number LIKE ?",
          new String[]{"%" + PhoneNumberUtil.calibratePhoneNumber(blockInfo.getPhoneNo())});
      // delete message log.
      context.getContentResolver().delete(messageLogUri,
          "phone_number LIKE ?",
          new String[]{"%" + PhoneNumberUtil.calibratePhoneNumber(blockInfo.getPhoneNo())});
    } catch (Exception ex) {
    }
  }

  /**
   * remove all contact from database.
   */
  public void removeAllRequest() {
    try {
      // Runs on the database thread. The two clear calls below queue new messages on the same
      // handler, so the logs are cleared after this message finishes, not inline.
      context.getContentResolver().delete(blockContactUri, null, null);
      clearCallLog();
      clearMessageLog();
    } catch (Exception e) {
    }
  }
  /**
   * {@link BlockDatabaseManager#DatabaseHandler} is inner class of {@link BlockDatabaseManager}.
   */
  private class DatabaseHandler extends Handler {

    /**
     * constructor.
     *
     * @param looper that run message.
     */
    public DatabaseHandler(Looper looper) {
      super(looper);
    }

    /**
     * handle message from caller.
     *
     * @param msg message to process.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void handleMessage(Message msg) {
      // Catching here keeps one bad message from ending the looper, so later requests still run.
      try {
        switch (msg.what) {
          // delete contact request.
          case DELETE_CONTACT_COMMAND:
            delContactRequest((BlockInfo) msg.obj);
            break;
          // edit contact request.
          case EDIT_CONTACT_COMMAND:
            editContactRequest((BlockInfo) msg.obj, msg.arg1);
            break;
          case ADD_CONTACT_COMMAND:
            addContactRequest((BlockInfo) msg.obj);
            break;
          case ADD_MULTIPLE_CONTACT_COMMAND:
            // Each element goes through the same upsert as a single add, one provider query per
            // contact.
            ArrayList<BlockInfo> listInfo = (ArrayList<BlockInfo>) msg.obj;
            for (BlockInfo info : listInfo) {
              addContactRequest(info);
            }
            break;
          case QUERY_CONTACT_WITH_PHONE:
            WrapPhoneNumber wrap = (WrapPhoneNumber) msg.obj;
            // Unpacks the wrapper built in queryNumberBlock.
            queryNumberBlockRequest(wrap.getPhoneNumber(), wrap.getListener());
            break;
          case QUERY_ALL_CONTACT:
            queryAllNumberBlockRequest((OnQueryListener) msg.obj);
            break;
          case REMOVE_ALL_CONTACT:
            removeAllRequest();
            break;
          case ADD_CALL_LOG:
            addCallLogRequest((String) msg.obj);
            break;
          case REMOVE_CALL_LOG:
            removeCallLogRequest((String) msg.obj);
            break;
          case CLEAR_CALL_LOG:
            clearCallLogRequest();
            break;
          case ADD_MESSAGE_LOG:
            addMessageLogRequest((MessageBlockLogInfo) msg.obj);
            break;
          case REMOVE_MESSAGE_LOG:
            removeMessageLogRequest((String) msg.obj);
            break;
          case CLEAR_MESSAGE_LOG:
            clearMessageLogRequest();
            break;
          default:
            // Unknown codes fall to Handler's default handleMessage, which does nothing.
            super.handleMessage(msg);
            break;
        }
      } catch (Exception ex) {
        // The only place request failures are logged; the request methods wrapped in their own try
        // blocks swallow errors before they reach it.
        LogUtil.LogError(LOG_TAG, ex.toString());
      }
    }
  }
}
