/*
 * Feeds GooglePlacesAutocompleteResponseParser a hand-built predictions response and checks which
 * predictions become Places and how their descriptions are shortened.
 */
package com.obnotec.api.parsing;

import static org.junit.Assert.assertEquals;

import com.obnotec.api.model.google.Place;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GooglePlacesAutocompleteResponseParserTest {

    /**
     * Builds one prediction object; types is pasted in as it is, so callers pass names that are
     * already quoted and separated by commas.
     */
    private static String prediction(String id, String description, String types) {
        return "{\"description\":\"" + description + "\",\"id\":\"" + id + "\",\"types\":[" + types + "]}";
    }

    @Test
    public void localitiesKeepTheirFirstPartPostalCodesTheirFirstTwoAndOtherPlacesAreDropped() throws Exception {
        String response = "{\"predictions\":["
                + prediction("1", "Berlin, Deutschland", "\"locality\",\"political\",\"geocode\"") + ","
                + prediction("2", "Mitte, Berlin, Deutschland", "\"sublocality\",\"political\"") + ","
                + prediction("3", "10115 Berlin, Berlin, Deutschland", "\"postal_code\",\"geocode\"") + ","
                + prediction("4", "10117, Deutschland", "\"postal_code\",\"locality\"") + ","
                + prediction("5", "10179", "\"postal_code\"") + ","
                + prediction("6", "Invalidenstraße, Berlin, Deutschland", "\"route\",\"geocode\"")
                + "],\"status\":\"OK\"}";

        // Each place becomes id:description, so the whole result compares as one string in
        // response order.
        List<String> places = new ArrayList<String>();
        // Prediction 3, "10115 Berlin, Berlin, Deutschland", keeps its first two comma parts
        // joined by ", ", giving "10115 Berlin,  Berlin" because the second part keeps its leading
        // space.
        for (Place place : GooglePlacesAutocompleteResponseParser.parseResponse(response)) {
            places.add(place.getId() + ":" + place.getDescription());
        }

        // a postal code of one part and a route are dropped; "locality" wins over "postal_code"
        assertEquals("[1:Berlin, 2:Mitte, 3:10115 Berlin,  Berlin, 4:10117]", places.toString());
    }
}
