/*
 * Posts device details to the server as form parameters through Volley, reading each value from
 * the DeviceInfo captured at construction when Volley builds the request body.
 */
package com.obnotec.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.response.DeviceRegistrationResponseListener;
import com.obnotec.api.response.ErrorListener;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistrationRequest extends StringRequest {

    /**
     * Read only in getParams, so the values sent are those the DeviceInfo holds when Volley builds
     * the body, not when the request is constructed.
     */
    private DeviceInfo deviceInfo;

    public DeviceRegistrationRequest(String url, DeviceInfo deviceInfo, DeviceRegistrationResponseListener successListener, ErrorListener errorListener) {
        super(Method.POST, url, successListener, errorListener);
        this.deviceInfo = deviceInfo;
    }


    /**
     * Each of the six keys maps to one DeviceInfo getter, and Volley URL-encodes this map as the
     * POST body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // add given parameters
        Map<String, String> map = new HashMap<String, String>();
        map.put("identifier", deviceInfo.getDeviceIdentifier());
        map.put("device_name", deviceInfo.getDeviceName());
        map.put("device_type", deviceInfo.getDeviceType());
        map.put("push_token", deviceInfo.getPushToken());
        map.put("localization", deviceInfo.getLocalization());
        map.put("os_version", deviceInfo.getOperatingSystemVersion());

        return map;
    }

}
