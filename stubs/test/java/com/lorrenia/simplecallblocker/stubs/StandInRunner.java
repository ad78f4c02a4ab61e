/*
 * Stand-in test runner: a Robolectric runner that leaves com.android.internal.telephony.ITelephony
 * to the stand-in interface under stubs/main, so that the stand-in telephony of
 * ShadowStandInTelephonyManager and CallFilterService see the same type.
 */
package com.lorrenia.simplecallblocker.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StandInRunner extends RobolectricTestRunner {
    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .build();
    }
}
