/*
 * Keeps one WebserviceConfig in private SharedPreferences as hex text of its Java serialization.
 * storeConfig clears the key, encodes the config and commits it; getConfig decodes the stored
 * text. When nothing is stored, getConfig builds a default from the manifest meta-data entries
 * BackendUrl, BackendAuthToken and googlePlacesAPIKey. clear removes the stored value, so the next
 * getConfig returns that default again. The hex step goes through StringUtilities, so a stored
 * value reads back only if its two conversions are inverse.
 */
package com.obnotec.api.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obnotec.api.model.configuration.WebserviceConfig;
import com.obnotec.api.toolbox.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

public class PersistentConfigStore {
    /**
     * storeConfig, clear and getConfig all use this file and key, so renaming either makes values
     * already saved unreachable.
     */
    private static final String CONFIG_PREFS = "ConfigPrefsFile";
    private static final String CONFIG_STORE_KEY = "WebserviceConfig";

    /**
     * If encoding fails, encodeWebserviceConfig returns null, and putString with null acts as
     * removal in SharedPreferences, so getConfig then falls back to the manifest default.
     */
    public static void storeConfig(WebserviceConfig webserviceConfig, Context context) throws IOException {
        Assert.assertNotNull(webserviceConfig);
        Assert.assertNotNull(context);
        clear(context);
        SharedPreferences.Editor prefsWriter = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit();
        prefsWriter.putString(CONFIG_STORE_KEY, encodeWebserviceConfig(webserviceConfig));
        // commit writes to disk before returning, unlike apply.
        prefsWriter.commit();
    }

    /**
     * Any exception from the preferences is rethrown wrapped in a RuntimeException.
     */
    public static void clear(Context context) {
        Assert.assertNotNull(context);
        try {
            // Only the stored value is looked at, so one that no longer decodes is removed too.
            if (context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).contains(CONFIG_STORE_KEY)) {
                SharedPreferences.Editor prefsWriter = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit();
                prefsWriter.remove(CONFIG_STORE_KEY);
                prefsWriter.commit();
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Decoding errors, such as a malformed hex string or a stored object of another class, reach
     * the caller, and the bad value stays stored until clear runs. The default path may return
     * null.
     */
    public static WebserviceConfig getConfig(Context context) throws Exception {
        Assert.assertNotNull(context);
        String encodedWebserviceConfigString = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_STORE_KEY, null);
        if (encodedWebserviceConfigString != null) {
            return decodeWebserviceConfig(encodedWebserviceConfigString);
        }
        return loadDefaultWebserviceConfig(context);
    }

    /**
     * Returns null when the app has no meta-data bundle. Otherwise the keys are checked in the
     * order URL, backend token, Places key, and the first missing one throws. Each value is cast
     * to String, so an entry the manifest stores as a number throws ClassCastException.
     */
    private static WebserviceConfig loadDefaultWebserviceConfig(Context context) throws PackageManager.NameNotFoundException {
        Assert.assertNotNull(context);
        WebserviceConfig loadedWebserviceConfig = null;
        PackageManager packageManager = context.getPackageManager();
        assert packageManager != null;
        // Without GET_META_DATA, metaData is not filled in.
        ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (!(appInfo == null || appInfo.metaData == null)) {
            String defaultWebserviceConfig = (String) appInfo.metaData.get("BackendUrl");
            String authToken = (String) appInfo.metaData.get("BackendAuthToken");
            String googlePlacesAuthToken = (String) appInfo.metaData.get("googlePlacesAPIKey");
            if (defaultWebserviceConfig == null) {
                throw new UnsupportedOperationException("No default URL found - maybe missing Meta-Data-Configuration");
            } else if (authToken == null) {
                throw new UnsupportedOperationException("No backend authentication token found - maybe missing Meta-Data-Configuration");
            } else if (googlePlacesAuthToken == null) {
                throw new UnsupportedOperationException("No google places api token found - maybe missing Meta-Data-Configuration");
            } else {
                loadedWebserviceConfig = WebserviceConfig.parse(defaultWebserviceConfig);
                // A URL that parse rejects leaves no default config, as without meta-data.
                if (loadedWebserviceConfig != null) {
                    loadedWebserviceConfig.setAuthToken(authToken);
                    loadedWebserviceConfig.setGooglePlacesAuthToken(googlePlacesAuthToken);
                }
            }
        }
        return loadedWebserviceConfig;
    }

    /**
     * Returns null for a null config or when serialization throws. close runs before toByteArray
     * because it flushes the ObjectOutputStream's buffered bytes into the array; reading earlier
     * could give a truncated stream.
     */
    private static String encodeWebserviceConfig(WebserviceConfig webserviceConfig) {
        String encodedWebservicedConfigString = null;
        if (webserviceConfig != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
                oos.writeObject(webserviceConfig);
                oos.close();
            } catch (Exception exception) {
                return encodedWebservicedConfigString;
            }
            encodedWebservicedConfigString = StringUtilities.byteArrayToHexString(byteArrayOutputStream.toByteArray());
        }
        return encodedWebservicedConfigString;
    }

    /**
     * Reverses encodeWebserviceConfig; deserializing runs WebserviceConfig.readObject, and the
     * cast throws ClassCastException if the stored object is of another type.
     */
    private static WebserviceConfig decodeWebserviceConfig(String hexWebserviceConfigString) throws Exception {
        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(StringUtilities.hexStringToByteArray(hexWebserviceConfigString)));
        WebserviceConfig decodedWebserviceConfig = (WebserviceConfig) objectInputStream.readObject();
        objectInputStream.close();
        return decodedWebserviceConfig;
    }
}
