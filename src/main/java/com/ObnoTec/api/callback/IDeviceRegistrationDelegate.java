/*
 * Callback reporting a registered device's info with its registration date, or a failure.
 */
package com.obnotec.api.callback;

import com.obnotec.api.model.device.DeviceInfo;

import java.util.Date;

public interface IDeviceRegistrationDelegate extends IBaseWebserviceDelegate {
    void onDeviceSuccessfullyRegistered(DeviceInfo deviceInfo, Date registrationDate);
}
