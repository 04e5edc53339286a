package com.obnotec.api.callback;

import android.location.Location;

import com.obnotec.api.model.parsing.ParsedPetrolStationResult;

/**
 * Parsed stations arrive together with a Location and a String value.
 */
public interface ISurroundingPetrolStationsDelegate extends IBaseWebserviceDelegate {
    void onPetrolStationsReceived(ParsedPetrolStationResult parsedPetrolStationResult, Location location, String str);
}
