/*
 * Hands each ringing incoming call to CallFilterService when blocking is enabled in settings,
 * passing the caller's number in the incoming_number extra. Other phone states and actions are
 * ignored.
 */
package com.lorrenia.simplecallblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.lorrenia.simplecallblocker.settings.SettingsManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "PhoneStateReceiver";

    private static int iDefaultRingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {

        SettingsManager settings = new SettingsManager(context);
        if (!settings.isEnableBlocking()) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            iDefaultRingerMode = mAudioManager.getRingerMode();
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // If this extra is missing, null is sent and CallFilterService.onHandleIntent does
                // nothing with it.
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Intent myIntent = new Intent(context, CallFilterService.class);
                myIntent.putExtra("incoming_number", incomingNumber);
                context.startService(myIntent);
            }
        }
    }
}
