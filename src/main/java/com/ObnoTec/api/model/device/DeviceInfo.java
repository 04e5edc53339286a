/*
 * Gathers device and app facts from a Context: Android ID, device model, language, OS release, app
 * version name and display density rounded to a whole number. The constructor collects them once,
 * and the push token is set only through setPushToken. Most text getters return an empty string
 * for null and the scale getter returns 2, so callers get a value even when collection stopped
 * early.
 */
package com.obnotec.api.model.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

import junit.framework.Assert;

public class DeviceInfo {
    private static final String DEVICE_TYPE = "Android";
    /**
     * The first stack frame is this static initializer, so the tag is this class's fully qualified
     * name.
     */
    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
    private String appVersion;
    private String deviceIdentifier;
    private String deviceName;
    private Integer displayScalingFactor;
    private String localization;
    private String operatingSystemVersion;
    private String pushToken;

    public DeviceInfo(Context appContext) {
        collectDeviceInformation(appContext);
    }

    /**
     * When the package lookup fails, the error is logged and no field is set, so the getters fall
     * back to their defaults, except getOperatingSystemVersion, which returns null.
     */
    private void collectDeviceInformation(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        Assert.assertNotNull(packageManager);
        PackageInfo packageInfo = null;
        try {
            // Flags 0 suffices because only versionName is read.
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Specified application package not found - possible configuration failure: ", exception);
            exception.printStackTrace();
            return;
        }
        setDeviceIdentifier(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        setDeviceName(Build.MODEL);
        // Only the language code, without country, e.g. "de".
        setLocalization(Locale.getDefault().getLanguage());
        setOperatingSystemVersion(Build.VERSION.RELEASE);
        setAppVersion(packageInfo.versionName);
        // density is a float: 2.625 rounds to 3, 1.5 to 2 and 0.75 to 1.
        setDisplayScalingFactor(Math.round(appContext.getResources().getDisplayMetrics().density));
    }

    public String getOperatingSystemVersion() {
        return this.operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getDeviceType() {
        return DEVICE_TYPE;
    }

    public String getPushToken() {
        if (this.pushToken == null) {
            return "";
        }
        return this.pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceName() {
        if (this.deviceName == null) {
            return "";
        }
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIdentifier() {
        if (this.deviceIdentifier == null) {
            return "";
        }
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getLocalization() {
        if (this.localization == null) {
            return "";
        }
        return this.localization;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public String getAppVersion() {
        if (this.appVersion == null) {
            return "";
        }
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Integer getDisplayScalingFactor() {
        if (this.displayScalingFactor == null) {
            return 2;
        }
        return this.displayScalingFactor;
    }

    public void setDisplayScalingFactor(Integer displayScalingFactor) {
        this.displayScalingFactor = displayScalingFactor;
    }
}
