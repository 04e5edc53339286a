/*
 * Posts a push-notification configuration as a JSON body, which is built from the configuration
 * together with the device info when Volley asks for the body. Success goes to the update listener
 * and failures to the error listener.
 */
package com.obnotec.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.api.response.ErrorListener;
import com.obnotec.api.response.UpdatePushConfigResponseListener;

import org.json.JSONException;

public class PushNotificationConfigRequest extends StringRequest {

    /**
     * Both fields are read only in getBody, when Volley sends the request.
     */
    private DeviceInfo deviceInfo;
    private PushNotificationConfiguration pushConfig;


    public PushNotificationConfigRequest(String url,
                                         DeviceInfo deviceInfo,
                                         PushNotificationConfiguration pushConfig,
                                         UpdatePushConfigResponseListener responseListener,
                                         ErrorListener errorListener) {

        super(Method.POST, url, responseListener, errorListener);
        this.deviceInfo = deviceInfo;
        this.pushConfig = pushConfig;

    }

    /**
     * Declares the JSON body, which would otherwise go out as form-encoded.
     */
    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The JSON object is serialized to text and then to bytes; a JSONException thrown by
            // toJSON falls through to the null return below.
            return pushConfig.toJSON(deviceInfo).toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON fails; Volley then sends the POST without a body.
        return null;
    }


}
