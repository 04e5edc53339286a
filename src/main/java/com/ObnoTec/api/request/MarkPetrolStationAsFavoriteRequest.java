/*
 * Issues an HTTP POST with no parameters to the given URL; it is the counterpart of the DELETE
 * request and shares the same favorite-toggle listener to report the outcome.
 */
package com.obnotec.api.request;

import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.response.ErrorListener;
import com.obnotec.api.response.TogglePetrolStationFavoriteStatusResponseListener;

public class MarkPetrolStationAsFavoriteRequest extends StringRequest{

    public MarkPetrolStationAsFavoriteRequest(String url,
                                              TogglePetrolStationFavoriteStatusResponseListener responseListener,
                                              ErrorListener errorListener) {
        super(Method.POST, url, responseListener, errorListener);
    }

}
