/*
 * Covers PushNotificationConfiguration's target prices per fuel type and its JSON form. A price is
 * reported only while its fuel type is enabled, and getTargetPrices lists only enabled types. A
 * price of zero is refused and leaves the type disabled. The JSON test checks that toJSON writes
 * the device identifier, a value for each of the three fuel types (0 where a type is not enabled)
 * and each added station id once.
 */
package com.obnotec.api.model.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.PetrolStation;
import com.obnotec.model.TargetPriceConfig;

import junit.framework.AssertionFailedError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationConfigurationTest {

    /**
     * A station with only its id set, which is enough for the duplicate check in addPetrolStation.
     */
    private static PetrolStation station(String id) {
        PetrolStation station = new PetrolStation();
        station.setPetrolStationId(id);
        return station;
    }

    @Test
    public void targetPriceCountsOnlyWhileItsFuelTypeIsEnabled() {
        PushNotificationConfiguration config = new PushNotificationConfiguration();
        // A new config has no type enabled and reports 0.0 as the price of any type.
        assertFalse(config.enabledForFuelType("E10"));
        assertEquals(0.0, config.getTargetPriceForFuelType("E10"), 0);

        config.setTargetPriceForFuelType("E10", true, 1.45);
        config.setTargetPriceForFuelType("E5", false, 1.55);
        assertTrue(config.enabledForFuelType("E10"));
        assertEquals(1.45, config.getTargetPriceForFuelType("E10"), 0);
        assertFalse(config.enabledForFuelType("E5"));
        // E5 was stored as disabled, so its 1.55 is not reported and 0.0 comes back.
        assertEquals(0.0, config.getTargetPriceForFuelType("E5"), 0);

        List<TargetPriceConfig> targetPrices = config.getTargetPrices();
        assertEquals(1, targetPrices.size());
        assertEquals("E10", targetPrices.get(0).getFuelType());
        assertEquals(1.45, targetPrices.get(0).getTargetPrice(), 0);
        assertTrue(targetPrices.get(0).getActive());

        // a checkbox turned on enables the type without a price until the price is read back
        config.setEnabledForFuelType("E10", true);
        assertTrue(config.enabledForFuelType("E10"));
        // The earlier 1.45 is no longer reported after this call.
        assertEquals(0.0, config.getTargetPriceForFuelType("E10"), 0);

        try {
            // The setter is expected to throw AssertionFailedError for 0.0, and Diesel must still
            // be disabled afterwards.
            config.setTargetPriceForFuelType("Diesel", true, 0.0);
            fail("a target price must be positive");
        } catch (AssertionFailedError expected) {
            assertFalse(config.enabledForFuelType("Diesel"));
        }
    }

    @Test
    public void jsonCarriesDeviceAllThreeTargetPricesAndEachSelectedStationOnce() throws Exception {
        PushNotificationConfiguration config = new PushNotificationConfiguration();
        config.setTargetPriceForFuelType("E10", true, 1.45);
        config.setTargetPriceForFuelType("Diesel", false, 1.30);
        PetrolStation first = station("ber-01");
        config.addPetrolStation(first);
        config.addPetrolStation(station("ber-01"));
        config.addPetrolStation(station("ber-02"));
        // Adding a station marks that same object as having a target price.
        assertTrue(first.getHasTargetPrice());

        DeviceInfo device = new DeviceInfo(RuntimeEnvironment.getApplication());
        device.setDeviceIdentifier("device-1");
        JSONObject json = config.toJSON(device);
        assertEquals("device-1", json.getString("device_id"));
        assertEquals(1.45, json.getDouble("e10"), 0);
        // E5 was never set and Diesel was set as disabled; both keys are still written, each as 0.
        assertEquals(0.0, json.getDouble("e5"), 0);
        assertEquals(0.0, json.getDouble("diesel"), 0);
        // The second ber-01 is dropped, and the ids keep the order in which they were first added.
        assertEquals("[\"ber-01\",\"ber-02\"]", json.getJSONArray("petrol_station_ids").toString());
    }
}
