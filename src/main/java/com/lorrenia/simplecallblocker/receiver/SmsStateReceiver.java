/*
 * Checks each incoming SMS part against the blacklist when blocking is enabled; for a blocked
 * sender it stops further delivery of the broadcast and logs the sender and body.
 */
package com.lorrenia.simplecallblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.MessageBlockLogInfo;
import com.lorrenia.simplecallblocker.settings.SettingsManager;

public class SmsStateReceiver extends BroadcastReceiver {

    private BlockDatabaseInterface blockDatabase;

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager settings = new SettingsManager(context);
        if (!settings.isEnableBlocking()) {
            return;
        }
        final BlockManager manager = new BlockManager(context);
        try {
            // Each PDU is one message part, so a multipart message from a blocked sender is
            // checked and logged once per part.
            final Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            for (int index = 0; index < pdus.length; index++) {
                final byte[] pdu = (byte[]) pdus[index];
                final SmsMessage message = SmsMessage.createFromPdu(pdu);
                if (manager.isMessageBlocked(message.getOriginatingAddress())) {
                    // Stops lower-priority receivers from getting this ordered broadcast.
                    abortBroadcast();
                    blockDatabase = BlockDatabaseManager.getInstance(context);
                    blockDatabase.addMessageLog(new MessageBlockLogInfo(message.getOriginatingAddress(), null, null,
                            message.getDisplayMessageBody()));
                }
            }
        } catch (Exception e) {
        }
    }
}
