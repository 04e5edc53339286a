/*
 * Builds Place suggestions from the "predictions" array of an autocomplete reply, keeping only
 * entries whose types mention locality or postal_code. A locality keeps the first comma-separated
 * part of its description and a postal code keeps the first two; other prediction types are
 * dropped. A root that is not an object is logged and returns an empty list, where several sibling
 * parsers return null.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.api.model.google.Place;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GooglePlacesAutocompleteResponseParser extends ResponseParser {

    private static final String TAG      = new RuntimeException().getStackTrace()[0].getClassName();

    public static ArrayList<Place> parseResponse(String responseString) throws Exception {

        JsonParser parser = factory.createJsonParser(responseString);
        ArrayList<Place> result = new ArrayList<Place>();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
        } else {

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                if (fieldName.equals("predictions") && current == JsonToken.START_ARRAY) {

                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        JsonNode node = parser.readValueAsTree();

                        Place currentPlace = new Place();
                        currentPlace.setId(node.get("id").asText());

                        // types is turned back into JSON text, so contains matches a substring
                        // anywhere in it; ["locality","political"] matches "locality".
                        String placeTypes = node.get("types").toString();
                        // locality is checked first, so an entry listing both types is handled as
                        // a locality.
                        if (placeTypes.contains("locality")) {
                            String[] splitDescription = node.get("description").asText().split(",");
                            // A description made only of commas splits to zero parts and is
                            // dropped. "Town, Region, Country" becomes "Town".
                            if (splitDescription.length > 0) {
                                currentPlace.setDescription(String.format("%s", splitDescription[0]));
                                result.add(currentPlace);
                            }
                        } else if (placeTypes.contains("postal_code")) {
                            String[] splitDescription = node.get("description").asText().split(",");
                            // A postal code description needs at least one comma. "12345 Town,
                            // Country" keeps both parts, and the second part keeps the space that
                            // followed the comma.
                            if (splitDescription.length > 1) {
                                currentPlace.setDescription(String.format("%s, %s", splitDescription[0], splitDescription[1]));
                                result.add(currentPlace);
                            }
                        }
                    }
                } else {
                    // The value of any other field is passed over whole, nested objects and arrays included.
                    parser.skipChildren();
                }
            }
        }

        return result;
    }
}
