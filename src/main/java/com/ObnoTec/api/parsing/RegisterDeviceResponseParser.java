/*
 * Reads a device registration reply with Jackson's ObjectMapper into a generic map. It returns the
 * registration_date found inside the map's "response" object, parsed as a Date.
 */
package com.obnotec.api.parsing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RegisterDeviceResponseParser extends ResponseParser {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date parseResponse(String responseString) throws Exception {

        TypeReference<HashMap<String,Object>> typeRef
                = new TypeReference<HashMap<String,Object>>() {};

        Date registrationDate = null;

        HashMap<String,Object> response = objectMapper.readValue(responseString, typeRef);
        // A JSON null body gives a null map and so a null date. A missing registration_date
        // becomes the text "null", which fails to parse and throws.
        if (response != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
            registrationDate = dateFormatter.parse(String.valueOf(((Map<String, Object>)response.get("response")).get("registration_date")));
        }

        return registrationDate;
    }

}
