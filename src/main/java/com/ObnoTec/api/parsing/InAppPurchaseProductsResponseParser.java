/*
 * Converts the "response" array of a product list reply into Product objects carrying name, price,
 * description, duration and identifier. Fields of the root object are visited in turn, the wanted
 * array is read element by element as trees, and everything else is skipped. A root that is not an
 * object is logged and gives an empty list.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.model.Product;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class InAppPurchaseProductsResponseParser extends ResponseParser {

    private static final String TAG      = new RuntimeException().getStackTrace()[0].getClassName();

    public static List<Product> parseResponse(String responseString) throws Exception {

        Assert.assertNotNull(responseString);

        JsonParser parser = factory.createJsonParser(responseString);
        List<Product> result = new ArrayList<Product>();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
        } else {

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                // A "response" that is not an array is skipped like any other field, leaving the
                // list empty.
                if (fieldName.equals("response") && current == JsonToken.START_ARRAY) {

                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        JsonNode node = parser.readValueAsTree();

                        Product currentProduct = new Product();
                        currentProduct.setName(node.get("name").asText());
                        // asDouble and asInt give 0 for values Jackson cannot convert, such as
                        // non-numeric text. A missing field makes get return null, and the call
                        // then throws.
                        currentProduct.setPrice(node.get("price").asDouble());
                        currentProduct.setDescription(node.get("description").asText());
                        currentProduct.setDuration(node.get("duration").asInt());
                        currentProduct.setIdentifier(node.get("identifier").asText());

                        result.add(currentProduct);
                    }
                } else {
                    // The value of any other field is passed over whole, nested objects and arrays included.
                    parser.skipChildren();
                }
            }
        }

        // This is empty both for a non-object root and for a reply without products, so callers
        // cannot tell the two apart from the result.
        return result;
    }
}
