/*
 * Callback delivering Google Places autocomplete results as an ArrayList, or a request failure.
 */
package com.obnotec.api.callback;

import com.obnotec.api.model.google.Place;

import java.util.ArrayList;

public interface IGooglePlacesAutocompleteDelegate extends IBaseWebserviceDelegate {
    void onGooglePlacesAutocompleteResultsReceived(ArrayList<Place> places);
}
