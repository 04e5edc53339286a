/*
 * Parses a places-autocomplete response into Place results and passes the list to the delegate,
 * which must implement IGooglePlacesAutocompleteDelegate.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IBaseWebserviceDelegate;
import com.obnotec.api.callback.IGooglePlacesAutocompleteDelegate;
import com.obnotec.api.model.google.Place;
import com.obnotec.api.parsing.GooglePlacesAutocompleteResponseParser;

import java.util.ArrayList;

public class GooglePlacesAutocompleteResponseListener extends BaseResponseListener implements Response.Listener<String> {

    /**
     * Derives the class name from the first stack frame of a new exception, which is this class's
     * static initializer.
     */
    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();


    public GooglePlacesAutocompleteResponseListener(IBaseWebserviceDelegate delegate) {
        super(delegate);
    }


    @Override
    public void onResponse(String responseString) {
        try {

            ArrayList<Place> results = GooglePlacesAutocompleteResponseParser.parseResponse(responseString);
            ((IGooglePlacesAutocompleteDelegate)delegate).onGooglePlacesAutocompleteResultsReceived(results);

        } catch(Exception e) {
            // Also catches exceptions thrown by the delegate callback, so a failure there is
            // reported as a request failure.
            delegate.webserviceRequestFailed(e);
        }
    }

}
