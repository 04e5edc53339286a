/*
 * Decides whether the device must be registered again, and reads and writes the single stored
 * registration through the shared DatabaseManager. A caller loads the registration and passes it,
 * with the current device info, to registrationRequired. After a successful registration it calls
 * saveRegistration with the current info and date.
 */
package com.ObnoTec.Benzinpreise.logic.device;

import android.content.Context;

import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.DeviceRegistration;

import java.util.Date;

import junit.framework.Assert;

public class DeviceLogic {
	
	/** The generic device registration id. */
	private static final Long DEVICE_REGISTRATION_ID = 1L;
	
	private DatabaseManager databaseManager;
	
	public DeviceLogic(Context context) {
		Assert.assertNotNull(context);
		
		databaseManager = DatabaseManager.getInstance(context);
	}
	
	public Boolean registrationRequired(DeviceInfo currentDeviceInfo, DeviceRegistration deviceRegistration) {
		Assert.assertNotNull(currentDeviceInfo);
		
		// True when nothing usable is stored, when the OS version, localization or app version is
		// missing or differs, or when the stored push token is missing or empty. The current
		// values must be non-null, because equals is called on them. Example: with stored token
		// "abc", a current "" gives false for the token checks, while a current "xyz" gives true.
		return deviceRegistration == null || deviceRegistration.getRegistrationDate() == null
				|| (deviceRegistration.getAndroidVersion() == null || !currentDeviceInfo.getOperatingSystemVersion().equals(deviceRegistration.getAndroidVersion()))
				|| (deviceRegistration.getLocalization() == null || !currentDeviceInfo.getLocalization().equals(deviceRegistration.getLocalization()))
				|| (deviceRegistration.getAppVersion() == null || !currentDeviceInfo.getAppVersion().equals(deviceRegistration.getAppVersion()))
				|| (deviceRegistration.getPushToken() == null || deviceRegistration.getPushToken().isEmpty())
				// A known current token that differs from the registered one was refreshed.
				|| (!currentDeviceInfo.getPushToken().isEmpty() && !currentDeviceInfo.getPushToken().equals(deviceRegistration.getPushToken()));
	}
	
	public DeviceRegistration loadRegistration() {
		DeviceRegistration deviceRegistration = databaseManager.loadDeviceRegistration();
		
		if (deviceRegistration == null) {
			// An empty registration has no date, so registrationRequired returns true for it.
			deviceRegistration = new DeviceRegistration();
		}
		
		return deviceRegistration;
	}
	
	public void saveRegistration(DeviceInfo currentDeviceInfo, Date registrationDate) {
		Assert.assertNotNull(currentDeviceInfo);
		Assert.assertNotNull(registrationDate);
		
		DeviceRegistration deviceRegistration = new DeviceRegistration(DEVICE_REGISTRATION_ID);
		deviceRegistration.setRegistrationDate(registrationDate);
		deviceRegistration.setAndroidVersion(currentDeviceInfo.getOperatingSystemVersion());
		deviceRegistration.setAppVersion(currentDeviceInfo.getAppVersion());
		deviceRegistration.setPushToken(currentDeviceInfo.getPushToken());
		deviceRegistration.setDeviceIdentifier(currentDeviceInfo.getDeviceIdentifier());
		deviceRegistration.setLocalization(currentDeviceInfo.getLocalization());
		
		databaseManager.saveDeviceRegistration(deviceRegistration);
	}
}
