package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IDeviceRegistrationDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.parsing.RegisterDeviceResponseParser;

import java.util.Date;

public class DeviceRegistrationResponseListener extends BaseResponseListener implements Response.Listener<String> {

    private DeviceInfo deviceInfo;


    public DeviceRegistrationResponseListener(DeviceInfo deviceInfo, IDeviceRegistrationDelegate delegate) {
        super(delegate);

        this.deviceInfo = deviceInfo;

    }


    /**
     * The parsed registration date is passed along with the DeviceInfo captured at construction, so
     * the delegate learns which device was registered. On a parse failure only
     * webserviceRequestFailed is called.
     */
    @Override
    public void onResponse(String responseString) {

        Date registrationDate;
        try {

            registrationDate = RegisterDeviceResponseParser.parseResponse(responseString);

        } catch (Exception e) {
            delegate.webserviceRequestFailed(e);
            e.printStackTrace();
            return;
        }

        ((IDeviceRegistrationDelegate)delegate).onDeviceSuccessfullyRegistered(deviceInfo, registrationDate);

    }

}
