package com.obnotec.api.callback;

import android.location.Location;

import com.obnotec.api.model.parsing.ParsedPetrolStationResult;

/**
 * Parsed stations arrive together with the location and the fuel type they were requested for.
 */
public interface ISurroundingPetrolStationsDelegate extends IBaseWebserviceDelegate {
    void onPetrolStationsReceived(ParsedPetrolStationResult parsedPetrolStationResult, Location requestLocation, String requestFuelType);
}
