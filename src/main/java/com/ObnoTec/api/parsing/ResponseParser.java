/*
 * Holds one Jackson JsonFactory and an ObjectMapper built on it, shared as static state by every
 * parser subclass.
 */
package com.obnotec.api.parsing;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class ResponseParser {

    protected static JsonFactory        factory    = new JsonFactory();
    protected static ObjectMapper objectMapper = new ObjectMapper(factory);

}
