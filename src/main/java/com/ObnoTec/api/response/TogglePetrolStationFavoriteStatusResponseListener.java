/*
 * Reports a favorite toggle to the delegate once the server replies, choosing the callback from
 * the station's current flag rather than from the response.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IPetrolStationFavoriteToggleDelegate;
import com.obnotec.model.PetrolStation;

public class TogglePetrolStationFavoriteStatusResponseListener extends BaseResponseListener implements Response.Listener<String> {

    private PetrolStation station;

    public TogglePetrolStationFavoriteStatusResponseListener(PetrolStation station, IPetrolStationFavoriteToggleDelegate delegate) {
        super(delegate);
        this.station = station;
    }

    @Override
    public void onResponse(String responseString) {

        // The station's favorite flag must already hold the new state when the response arrives:
        // true reports the station as marked, and false reports it as deleted.
        if(this.station.getIsFavorite()) {
            ((IPetrolStationFavoriteToggleDelegate)delegate).onPetrolStationSuccessfullyMarkedAsFavorite(this.station);
        } else {
            ((IPetrolStationFavoriteToggleDelegate)delegate).onPetrolStationSuccessfullyDeletedAsFavorite(this.station);
        }

    }
}
