/*
 * Decides whether calls or SMS from a number should be blocked by looking the number up in the
 * blacklist content provider and applying that entry's per-type switch and optional weekly time
 * window. The two public methods pick the type and share one private lookup, which answers false
 * whenever no entry matches or any step throws.
 */
package com.lorrenia.simplecallblocker.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.lorrenia.simplecallblocker.models.BlackListProvider;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;

import java.util.Calendar;

public class BlockManager {

    /**
     * Selects which row column, call_block or sms_block, isBlocked reads.
     */
    private static final int BLOCK_TYPE_CALL = 1;
    private static final int BLOCK_TYPE_SMS = 2;

    Context context;

    public BlockManager(Context context) {
        this.context = context;
    }

    public boolean isCallBlocked(String phoneNumber) {
        return isBlocked(context.getContentResolver(), phoneNumber, BLOCK_TYPE_CALL);
    }

    public boolean isMessageBlocked(String phoneNumber) {
        return isBlocked(context.getContentResolver(), phoneNumber, BLOCK_TYPE_SMS);
    }

    /**
     * Returns true only when a matching row exists, its switch for blockType is set, and, if the
     * row has is_set_time, the current day and minute fall inside its window.
     */
    private boolean isBlocked(ContentResolver resolver, String phone, int blockType) {

        Uri blockUri = Uri.parse(BlackListProvider.BLACK_LIST_URL);
        final String criteria = "phone_number LIKE ?";
        // The leading % makes this a suffix match on the calibrated number, so it can return extra
        // rows; the compare below narrows them to a real match against the raw number.
        final String[] criteriaArgs = {"%" + PhoneNumberUtil.calibratePhoneNumber(phone)};
        Cursor cursor = null;
        try {
            boolean result = false;
            cursor = resolver.query(blockUri, BlockDatabaseManager.LIST_BLOCK_PROJECTION, criteria, criteriaArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
                    boolean compareResult = PhoneNumberUtils.compare(phoneNumber, phone);
                    if (compareResult) {
                        result = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // A null cursor, or no row passing compare, leaves result false.
            if (!result) {
                return false;
            } else {
                // The loop stopped on the matching row, whose switches and window decide.
                boolean block;
                if (blockType == BLOCK_TYPE_CALL) {
                    block = cursor.getInt(cursor.getColumnIndexOrThrow("call_block")) != 0;
                } else if (blockType == BLOCK_TYPE_SMS) {
                    block = cursor.getInt(cursor.getColumnIndexOrThrow("sms_block")) != 0;
                } else {
                    block = false;
                }

                if (block) {
                    boolean isSetTime = cursor.getInt(cursor.getColumnIndexOrThrow("is_set_time")) != 0;
                    if (isSetTime) {
                        Calendar c = Calendar.getInstance();
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so bit 0 is
                        // Sunday; Wednesday (4) gives 1 << 3 = 8.
                        int dayOfWeekFlag = 1 << (c.get(Calendar.DAY_OF_WEEK) - 1);
                        if ((cursor.getInt(cursor.getColumnIndexOrThrow("day_of_week")) & dayOfWeekFlag) > 0) {
                            // Encodes the time as HHMM, so 14:05 becomes 1405, and compares it
                            // directly with start_time and end_time as HHMM values.
                            int currentTime = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
                            int startTimeHrMin = cursor.getInt(cursor.getColumnIndexOrThrow("start_time"));
                            int endTimeHrMin = cursor.getInt(cursor.getColumnIndexOrThrow("end_time"));
                            if (endTimeHrMin > startTimeHrMin) {
                                // Both ends are inclusive: with 0900 to 1700, 1700 still blocks
                                // and 1701 does not.
                                if (currentTime >= startTimeHrMin && currentTime <= endTimeHrMin) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                // Time range wraps past midnight
                                if (currentTime < startTimeHrMin && currentTime > endTimeHrMin) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
