/*
 * Sends an HTTP DELETE to the given URL through Volley, handing the string response to the
 * favorite-toggle listener and any failure to the shared error listener.
 */
package com.obnotec.api.request;

import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.response.ErrorListener;
import com.obnotec.api.response.TogglePetrolStationFavoriteStatusResponseListener;

public class DeletePetrolStationAsFavoriteRequest extends StringRequest{

    public DeletePetrolStationAsFavoriteRequest(String url,
                                                TogglePetrolStationFavoriteStatusResponseListener responseListener,
                                                ErrorListener errorListener) {
        // No parameters or body are added, so the URL alone must identify the station.
        super(Method.DELETE, url, responseListener, errorListener);
    }

}
