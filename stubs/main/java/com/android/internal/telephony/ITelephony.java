/*
 * Stand-in for Android's hidden telephony interface, which is not part of the public SDK. Android
 * 15's own version has no endCall(), so CallFilterService would not compile against it; this
 * interface declares just the member that the app calls. The device's telephony is not rebuilt.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
