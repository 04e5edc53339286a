/*
 * Converts the "response" array of a text reply into Text objects. Each takes key from the element
 * itself and title, content, brief and localization from its nested value object. Only the
 * response array is read from the top-level object. A root that is not an object is logged and
 * gives null.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.model.Text;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TextResponseParser extends ResponseParser {

    private static final String TAG            = new RuntimeException().getStackTrace()[0].getClassName();

    public static List<Text> parseResponse(String responseString) throws Exception {

        JsonParser parser = factory.createJsonParser(responseString);
        List<Text> result = new ArrayList<Text>();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
            result = null;
        } else {

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                // A "response" that is not an array is skipped whole, leaving the list empty.
                if (fieldName.equals("response") && current == JsonToken.START_ARRAY) {

                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        JsonNode node = parser.readValueAsTree();
                        // Every element needs a value object; without one, valueNode is null and
                        // the first nested get throws.
                        JsonNode valueNode = node.get("value");

                        Text currentText = new Text();
                        currentText.setKey(node.get("key").asText());
                        currentText.setTitle(valueNode.get("title").asText());
                        currentText.setContent(valueNode.get("content").asText());
                        currentText.setBrief(valueNode.get("brief").asText());
                        currentText.setLocalization(valueNode.get("localization").asText());

                        result.add(currentText);
                    }
                } else {
                    // The value of any other field is passed over whole, nested objects and arrays included.
                    parser.skipChildren();
                }
            }
        }

        // This is an empty list when the response array is absent or empty; it is null only for a
        // non-object root.
        return result;
    }

}
