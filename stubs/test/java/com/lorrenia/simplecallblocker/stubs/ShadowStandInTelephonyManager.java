/*
 * Stand-in for the device's telephony, which is not rebuilt: the TelephonyManager shadow hands out
 * a telephony whose endCall() ends the ringing call (the call state goes back to idle) and counts it,
 * or none when a test makes it unreachable, as on a device whose telephony the app cannot reach.
 */
package com.lorrenia.simplecallblocker.stubs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

@Implements(TelephonyManager.class)
public class ShadowStandInTelephonyManager extends ShadowTelephonyManager {
    public static int endedCalls;
    public static boolean reachable = true;

    @Implementation
    protected static ITelephony getITelephony() {
        return !reachable ? null : new ITelephony() {
            @Override
            public boolean endCall() {
                TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_IDLE);
                endedCalls++;
                return true;
            }
        };
    }
}
