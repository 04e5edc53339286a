/*
 * Issues an HTTP DELETE with no body to the given URL, reporting success to the push-disable
 * listener and failures to the error listener.
 */
package com.obnotec.api.request;

import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.response.DisablePushNotificationConfigurationResponseListener;
import com.obnotec.api.response.ErrorListener;

public class DisablePushNotificationRequest extends StringRequest {


    public DisablePushNotificationRequest(String url, DisablePushNotificationConfigurationResponseListener responseListener, ErrorListener errorListener) {

        super(Method.DELETE, url, responseListener, errorListener);

    }
}
