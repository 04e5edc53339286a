/*
 * Parses a surrounding-stations response, filtered by fuel type, and passes the result to the
 * delegate together with the location and filter the request was made for.
 */
package com.obnotec.api.response;

import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.api.parsing.PetrolStationListResponseParser;

public class PetrolStationResponseListener extends BaseResponseListener implements Response.Listener<String> {

    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();


    /**
     * Kept only to be handed back to the delegate alongside the parsed result.
     */
    private Location requestLocation;
    private String fuelTypeFilter;


    public PetrolStationResponseListener(Location requestLocation, String fuelTypeFilter, ISurroundingPetrolStationsDelegate delegate) {
        super(delegate);

        this.fuelTypeFilter = fuelTypeFilter;
        this.requestLocation = requestLocation;
    }


    @Override
    public void onResponse(String responseString) {

        try {

            // Passes false as the third parser argument where the favorites listener passes true;
            // the rest of the flow is identical.
            ParsedPetrolStationResult result = PetrolStationListResponseParser.parseResponse(responseString, this.fuelTypeFilter, false);

            ((ISurroundingPetrolStationsDelegate)delegate).onPetrolStationsReceived(result, this.requestLocation, this.fuelTypeFilter);

        } catch (Exception e) {
            Log.e(TAG, "Parsing of petrol station response failed:", e);
            delegate.webserviceRequestFailed(e);
        }

    }

}
