/*
 * Normalizes phone numbers: one method reduces a number to a pattern built from its last seven
 * digits, the other strips separators.
 */
package com.lorrenia.simplecallblocker.utils;

import android.telephony.PhoneNumberUtils;

public class PhoneNumberUtil {
    public static String calibratePhoneNumber(String phoneNo)
    {
        String ret = null;
        if (!phoneNo.equals(null)) {
            ret = phoneNo.replace(" ", "");
            ret = ret.replace("(", "");
            ret = ret.replace(")", "");
            ret = ret.replace("-", "");

            // Example: "(555) 123-4567" strips to "5551234567", keeps "1234567", then becomes
            // "123%4567"; shorter numbers come back only stripped.
            if (ret.length() >= 7) {
                ret = ret.substring(ret.length() - 7, ret.length());
                ret = ret.substring(0, 3)+"%"+ret.substring(3, ret.length());
            }
        }

        return ret;
    }

    /**
     * Null stays null; any other number comes back with its separators stripped.
     */
    public static String formatNumber(String phoneNo) {
        return PhoneNumberUtils.stripSeparators(phoneNo);
    }
}
