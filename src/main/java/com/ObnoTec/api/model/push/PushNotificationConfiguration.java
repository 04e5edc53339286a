/*
 * Keeps push alert settings per fuel type, each a pair of target price and enabled flag keyed by
 * fuel type name, plus the stations the alerts apply to. Lookups treat a missing or disabled fuel
 * type as off, with a price of 0.0. toJSON turns this state into a request body holding the device
 * identifier, the prices for E10, E5 and Diesel, and the station ids in list order.
 */
package com.obnotec.api.model.push;

import android.util.Pair;

import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.PetrolStation;
import com.obnotec.model.TargetPriceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationConfiguration {

    private List<PetrolStation>           petrolStations = new ArrayList<PetrolStation>();
    /**
     * Maps fuel type name to (target price, enabled), with Pair.first as the price and Pair.second
     * as the flag. Keys are compared exactly, so "E10" and "e10" are separate entries.
     */
    private Map<String, Pair<Double, Boolean>> config         = new HashMap<String, Pair<Double, Boolean>>();

    public boolean enabledForFuelType(String fuelType) {
        Pair<Double, Boolean> foundConfig = config.get(fuelType);
        return foundConfig != null ? foundConfig.second : false;
    }

    public Double getTargetPriceForFuelType(String fuelType) {
        Pair<Double, Boolean> foundConfig = config.get(fuelType);
        // A disabled entry reports 0.0 even when it stores a price, so (1.459, false) gives 0.0
        // here.
        return foundConfig != null && foundConfig.second ? foundConfig.first : 0.0;
    }

    public void setTargetPriceForFuelType(String fuelType, boolean isEnabled, double targetPrice) {
        Assert.assertNotNull(fuelType);
        // Only strictly positive prices pass. An enabled stored price therefore never equals the
        // 0.0 the getters return for no target.
        Assert.assertTrue(targetPrice > 0.0);

        config.put(fuelType, new Pair<Double, Boolean>(targetPrice, isEnabled));
    }

    public void setEnabledForFuelType(String fuelType, boolean isEnabled) {
        // Replaces any stored price with 0.0, so enabling a type this way makes
        // getTargetPriceForFuelType return 0.0 until setTargetPriceForFuelType is called.
        config.put(fuelType, new Pair<Double, Boolean>(0.0, isEnabled));
    }

    public List<TargetPriceConfig> getTargetPrices() {
        List<TargetPriceConfig> result = new ArrayList<TargetPriceConfig>();
        for (Map.Entry<String, Pair<Double, Boolean>> entry : this.config.entrySet()) {
            // Only enabled entries become TargetPriceConfig objects. Their order follows HashMap
            // iteration and is not defined.
            if (entry.getValue().second) {
                TargetPriceConfig targetPriceConfig = new TargetPriceConfig();

                targetPriceConfig.setFuelType(entry.getKey());
                targetPriceConfig.setActive(entry.getValue().second);
                targetPriceConfig.setTargetPrice(entry.getValue().first);

                result.add(targetPriceConfig);
            }
        }

        return result;
    }


    public JSONObject toJSON(DeviceInfo deviceInfo) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("device_id", deviceInfo.getDeviceIdentifier());
        // Fuel types without an enabled entry are sent as 0.0. Map keys other than these three are
        // not written.
        result.put("e10", getTargetPriceForFuelType("E10"));
        result.put("e5", getTargetPriceForFuelType("E5"));
        result.put("diesel", getTargetPriceForFuelType("Diesel"));

        JSONArray selectedStations = new JSONArray();
        for (PetrolStation station : petrolStations) {
            selectedStations.put(station.getPetrolStationId());
        }
        result.put("petrol_station_ids", selectedStations);

        return result;
    }

    public void addPetrolStation(PetrolStation station) {
        // Duplicates are judged by PetrolStation's equals. Only a station that is newly added gets
        // marked as having a target price.
        if (!petrolStations.contains(station)) {
            station.setHasTargetPrice(true);
            petrolStations.add(station);
        }
    }

    public List<PetrolStation> getPetrolStations() {
        return petrolStations;
    }

    public void setPetrolStations(List<PetrolStation> petrolStations) {
        this.petrolStations = petrolStations;
    }

}
