/*
 * Checks that setting the device-registered flag keeps the stored registration count. The count is
 * written and polled with idleUntil until it reads back, then the flag is set and awaited, and the
 * count must still be 3.
 */
package com.elsaria.minerva.app;

import static org.junit.Assert.assertEquals;

import com.elsaria.minerva.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void aRegisteredDeviceIsReportedBesideTheRegisteredCount() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setDeviceRegisteredCount(3);
        TestUtil.idleUntil("count stored", () -> preferences.getDeviceRegisteredCount(RuntimeEnvironment.getApplication()) == 3);
        preferences.setDeviceRegistered(true);
        TestUtil.idleUntil("registered", preferences::isDeviceRegisteredSet);
        assertEquals(3, preferences.getDeviceRegisteredCount(RuntimeEnvironment.getApplication()));
    }
}
