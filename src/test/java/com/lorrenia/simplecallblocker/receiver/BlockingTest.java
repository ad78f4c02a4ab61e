package com.lorrenia.simplecallblocker.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.lorrenia.simplecallblocker.AppTestCase;
import com.lorrenia.simplecallblocker.settings.SettingsManager;
import com.lorrenia.simplecallblocker.stubs.PhoneProviderStandIn;
import com.lorrenia.simplecallblocker.stubs.ShadowStandInTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockingTest extends AppTestCase {
    private final List<String> reachedInbox = new ArrayList<>();

    @Before
    public void setUp() {
        // These fields are static, so they are reset before each test and no count or switch
        // carries over from an earlier one.
        ShadowStandInTelephonyManager.endedCalls = 0;
        ShadowStandInTelephonyManager.reachable = true;
        Robolectric.setupContentProvider(PhoneProviderStandIn.class, CallLog.AUTHORITY);
        // This row must survive; after a blocked call the phone's log must hold only it.
        insert(CallLog.Calls.CONTENT_URI, "number", "0999999999", "date", 1000);
        addBlock("0111111111", "Ann");
        // Ben is listed all day on every day but with both switches off, so his calls and messages
        // must pass.
        addBlock("0222222222", "Ben", false, false, 0, 2359, 127);
        // The phone's own SMS app, below the blocker.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reachedInbox.add(intent.getAction());
            }
        }, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A call rings: the system broadcasts the state, runs the service the receiver starts and
     * destroys it once it stops itself.
     */
    private void ring(String number) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        waitUntil(() -> true);
        // Robolectric records started services but does not run them, so the test builds and
        // drives the service itself. The intent is null when the receiver started none, as for an
        // unlisted number or with blocking off.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null) {
            final IntentServiceController<CallFilterService> service =
                    Robolectric.buildIntentService(CallFilterService.class, started).create().startCommand(0, 1);
            waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    @Test
    public void aBlockedCallIsEndedLoggedRemovedFromThePhonesLogAndNotified() throws Exception {
        ring("0111111111");
        assertEquals(1, ShadowStandInTelephonyManager.endedCalls);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
        // CALL_LOG is the app's own table of blocked calls, not the phone's CallLog; the name
        // comes from the block list.
        waitUntil(() -> column(CALL_LOG, "name", null).equals(Collections.singletonList("Ann")));
        assertEquals("0111111111", column(CALL_LOG, "phone_number", null).get(0));
        // The notification's text is the caller's number.
        assertEquals("0111111111", shadowOf(notifications()).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());
        // The phone writes the ended call's entry after the call; the service removes it then.
        insert(CallLog.Calls.CONTENT_URI, "number", "0111111111", "date", 2000);
        // Only the number of the ended call loses its row; the seeded 0999999999 row stays.
        waitUntil(() -> column(CallLog.Calls.CONTENT_URI, "number", null).equals(Collections.singletonList("0999999999")));
        // Then the service no longer watches the phone's log.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
    }

    @Test
    public void aCallThatCannotBeEndedLeavesTheRingerModeAsItWas() throws Exception {
        // getITelephony now returns null, so the call cannot be ended.
        ShadowStandInTelephonyManager.reachable = false;
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ring("0111111111");
        // The ringer mode is still vibrate after the failed attempt.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void withNotificationsOffABlockedCallShowsNone() throws Exception {
        new SettingsManager(app()).setShowNotification(false);
        ring("0111111111");
        // The test waits for the log row so that it checks notifications only after the service
        // has done its work.
        waitUntil(() -> column(CALL_LOG, "name", null).size() == 1);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void anUnlistedNumberOrOneWithItsCallSwitchOffRingsOn() throws Exception {
        ring("0555555555");
        ring("0222222222");
        assertEquals(0, ShadowStandInTelephonyManager.endedCalls);
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
        // An absence cannot be waited for, so the sleep gives any late background write time to
        // show up first.
        Thread.sleep(100);
        assertEquals(0, column(CALL_LOG, "_id", null).size());
    }

    /** A real SMS-DELIVER PDU: no service centre, the sender, GSM 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count is padded with F to fill the last byte.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first, so "01" becomes 0x10; every digit must be a
            // valid hex digit.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        pdu.write(text.length());
        // Each character's low seven bits are appended at the bit position, and each full byte is
        // written out. For "Hi", 0x48 | 0x69 << 7 = 0x34C8 writes 0xC8 and leaves 0x34, which goes
        // out as the last byte. Only characters whose ASCII code matches the GSM code come out
        // right.
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(septets & 0xff);
                septets >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    private void receiveSms(String from, String text) throws Exception {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(from, text)});
        // It is ordered so that a receiver above the inbox can stop it before it reaches the
        // inbox.
        app().sendOrderedBroadcast(intent, null);
        waitUntil(() -> true);
    }

    @Test
    public void aBlockedSmsIsDroppedAndLoggedAndAnotherGoesThrough() throws Exception {
        receiveSms("0111111111", "Hello there");
        waitUntil(() -> column(MESSAGE_LOG, "content", null).equals(Collections.singletonList("Hello there")));
        assertEquals(Arrays.asList("0111111111", "Ann"), Arrays.asList(column(MESSAGE_LOG, "phone_number", null).get(0),
                column(MESSAGE_LOG, "name", null).get(0)));
        assertEquals(Collections.emptyList(), reachedInbox);

        receiveSms("0555555555", "Hi");
        // An unlisted sender's message reaches the inbox.
        assertEquals(1, reachedInbox.size());
        Thread.sleep(100);
        assertEquals(1, column(MESSAGE_LOG, "_id", null).size());
    }

    @Test
    public void withBlockingOffNeitherReceiverActs() throws Exception {
        new SettingsManager(app()).setEnableBlocking(false);
        ring("0111111111");
        // With blocking off, the receiver starts no service.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(0, ShadowStandInTelephonyManager.endedCalls);
        receiveSms("0111111111", "Hello");
        assertEquals(1, reachedInbox.size());
        Thread.sleep(100);
        // Neither the call log nor the message log got a row.
        assertTrue(column(CALL_LOG, "_id", null).isEmpty() && column(MESSAGE_LOG, "_id", null).isEmpty());
    }
}
