/*
 * Parses a favorite-stations response with the fuel type filter and hands the result to the same
 * delegate callback the surrounding-stations listener uses, together with the request's location
 * and filter.
 */
package com.obnotec.api.response;

import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.api.parsing.PetrolStationListResponseParser;

public class PetrolStationFavoritesResponseListener extends BaseResponseListener implements Response.Listener<String> {

    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();


    /**
     * Neither value is used for parsing location; both are passed back to the delegate unchanged,
     * alongside the result.
     */
    private Location requestLocation;
    private String fuelTypeFilter;


    public PetrolStationFavoritesResponseListener(Location requestLocation, String fuelTypeFilter, ISurroundingPetrolStationsDelegate delegate) {
        super(delegate);

        this.fuelTypeFilter = fuelTypeFilter;
        this.requestLocation = requestLocation;
    }


    @Override
    public void onResponse(String responseString) {

        try {

            // The true flag is the only difference from PetrolStationResponseListener, which
            // passes false for the same parser argument.
            ParsedPetrolStationResult result = PetrolStationListResponseParser.parseResponse(responseString, this.fuelTypeFilter, true);

            ((ISurroundingPetrolStationsDelegate)delegate).onPetrolStationsReceived(result, this.requestLocation, this.fuelTypeFilter);

        } catch (Exception e) {
            Log.e(TAG, "Parsing of petrol station response failed:", e);
            delegate.webserviceRequestFailed(e);
        }

    }

}
