/*
 * Checks DeviceLogic.registrationRequired against a DeviceInfo built from the test context with a
 * fixed push token. A registration counts as current only when it has a date and its OS version,
 * localization, app version and push token all equal the device's. The test first goes through
 * saveRegistration and loadRegistration, then feeds hand-built registrations that each differ from
 * the device in one field.
 */
package com.ObnoTec.Benzinpreise.logic.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.DeviceRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogicTest {

    @Test
    public void registrationIsRequiredUnlessAConfirmedOneMatchesTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceLogic logic = new DeviceLogic(context);
        DeviceInfo device = new DeviceInfo(context);
        device.setPushToken("token");
        String os = device.getOperatingSystemVersion(), language = device.getLocalization(), app = device.getAppVersion();
        Date now = new Date();

        assertTrue(logic.registrationRequired(device, null));
        // Before anything is saved, whatever loadRegistration returns still requires registration.
        assertTrue(logic.registrationRequired(device, logic.loadRegistration()));
        logic.saveRegistration(device, now);
        assertFalse(logic.registrationRequired(device, logic.loadRegistration()));

        // Each line below changes exactly one field from a matching registration; here a null date
        // stands for a registration that was never confirmed.
        assertTrue(logic.registrationRequired(device, registration(null, os, language, app, "token")));
        assertTrue(logic.registrationRequired(device, registration(now, "1.0", language, app, "token")));
        assertTrue(logic.registrationRequired(device, registration(now, os, "xx", app, "token")));
        assertTrue(logic.registrationRequired(device, registration(now, os, language, "0.1", "token")));
        // An empty stored token differs from "token", just as a changed one does.
        assertTrue(logic.registrationRequired(device, registration(now, os, language, app, "")));
        assertTrue(logic.registrationRequired(device, registration(now, os, language, app, "refreshed")));
        // A null OS version on the stored side also forces registration.
        assertTrue(logic.registrationRequired(device, registration(now, null, language, app, "token")));
    }

    private static DeviceRegistration registration(Date date, String os, String language, String app, String pushToken) {
        // The constructor takes language before OS, the reverse of this helper's parameter order.
        return new DeviceRegistration(1L, "device", date, language, os, app, pushToken);
    }
}
