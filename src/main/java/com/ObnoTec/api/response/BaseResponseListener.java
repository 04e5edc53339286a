/*
 * Common base for the response listeners: it holds the delegate that receives results or failures,
 * and lazily creates one JsonFactory and one ObjectMapper that all instances share.
 */
package com.obnotec.api.response;

import com.obnotec.api.callback.IBaseWebserviceDelegate;

import junit.framework.Assert;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

public class BaseResponseListener {

    protected static JsonFactory factory;
    protected static ObjectMapper objectMapper;


    protected IBaseWebserviceDelegate delegate;

    public BaseResponseListener(IBaseWebserviceDelegate delegate) {

        // A null delegate fails here rather than at the first callback.
        Assert.assertNotNull(delegate);
        this.delegate = delegate;

        if(factory == null) {
            factory = new JsonFactory();
        }

        if(objectMapper == null) {
            objectMapper = new ObjectMapper(factory);
        }
    }


}
