/*
 * Reads a JSON object with Jackson's streaming parser and turns each element of its "response"
 * array into an AdKeyword with id and name. Other top-level fields are skipped. A root that is not
 * an object is logged and yields null rather than an empty list.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.model.AdKeyword;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AdKeywordsResponseParser extends ResponseParser {

    /**
     * The first stack frame of a fresh exception belongs to this class's static initialiser, so
     * the log tag is this class's name.
     */
    private static final String TAG      = new RuntimeException().getStackTrace()[0].getClassName();

    public static List<AdKeyword> parseResponse(String responseString) throws Exception {

        Assert.assertNotNull(responseString);

        JsonParser parser = factory.createJsonParser(responseString);
        List<AdKeyword> result = new ArrayList<AdKeyword>();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
            result = null;
        } else {
            // Each pass starts on a field name token, and the following nextToken moves onto its
            // value, so one iteration handles one top-level field.
            while (parser.nextToken() != JsonToken.END_OBJECT) {

                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                if (fieldName.equals("response") && current == JsonToken.START_ARRAY) {
                    while (parser.nextToken() != JsonToken.END_ARRAY) {

                        // readValueAsTree consumes the whole element. The next nextToken then
                        // reaches the following element or the array's end.
                        JsonNode node = parser.readValueAsTree();

                        AdKeyword keyword = new AdKeyword();

                        // A missing id or name makes get return null, so the call throws and the
                        // whole parse ends with an exception.
                        keyword.setId(node.get("id").asLong());
                        keyword.setName(node.get("name").asText());

                        result.add(keyword);
                    }
                } else {
                    // The value of any other field is passed over whole, nested objects and arrays included.
                    parser.skipChildren();
                }
            }
        }

        // This is an empty list when "response" is absent, empty or not an array.
        return result;
    }

}
