/*
 * Turns the "response" array of a price history reply into FuelPrice objects, each flagged as a
 * history entry and linked to the station passed in. It walks the top-level object with Jackson's
 * streaming parser, reads each array element as a tree and skips every other field. A root that is
 * not an object is logged and gives null.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FuelPriceHistoryResponseParser extends ResponseParser {

    private static final String TAG            = new RuntimeException().getStackTrace()[0].getClassName();
    /**
     * One formatter is shared by all calls. Text that does not match the pattern makes parse throw
     * a ParseException.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static List<FuelPrice> parseResponse(PetrolStation station, String responseString) throws Exception {

        JsonParser parser = factory.createJsonParser(responseString);
        List<FuelPrice> result = new ArrayList<FuelPrice>();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
            result = null;
        } else {
            while (parser.nextToken() != JsonToken.END_OBJECT) {

                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                // The array is read only when "response" actually holds an array; a "response" of
                // any other type is skipped like any other field.
                if (fieldName.equals("response") && current == JsonToken.START_ARRAY) {
                    while (parser.nextToken() != JsonToken.END_ARRAY) {

                        JsonNode node = parser.readValueAsTree();

                        FuelPrice price = new FuelPrice();
                        price.setRemoteId(node.get("id").asLong());
                        price.setPrice(node.get("price").asDouble());
                        // A date that does not match the pattern throws out of parseResponse, so
                        // one bad entry loses the whole list.
                        price.setDateOfPrice(dateFormatter.parse(node.get("date_of_price").asText()));
                        price.setFuelType(node.get("fuel_type").asText());
                        // Every price built here is marked as history. The station list parser
                        // never sets this flag.
                        price.setIsHistoryEntry(true);
                        // Every price shares the single station reference the caller passed in.
                        price.setPetrolStation(station);

                        result.add(price);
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
