/*
 * Describes the backend address as scheme, authority and path, plus two tokens, the backend one
 * and the Google Places one, and rebuilds the server URL from those parts. parse fills only the
 * address parts, so the tokens must be set afterwards before isValid can be true. Custom
 * writeObject and readObject fix the serialized form to five objects in a set order, which is the
 * form PersistentConfigStore stores.
 */
package com.obnotec.api.model.configuration;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import junit.framework.Assert;

public class WebserviceConfig implements Serializable {
    private String authToken;
    private String googlePlacesAuthToken;
    /**
     * Filled from the encoded authority, so a port stays part of it, e.g. "host:8080".
     */
    private String hostname;
    private String path;
    private UrlScheme urlScheme;

    public enum UrlScheme {
        HTTP,
        HTTPS
    }

    public static WebserviceConfig parse(String webserviceConfigUrl) {
        WebserviceConfig parsedWebserviceConfig = new WebserviceConfig();
        Uri parsedUri = Uri.parse(webserviceConfigUrl);
        // Rejected when the host or the scheme is missing, or when there is no path; the result is
        // then null.
        if (parsedUri.getHost() == null || parsedUri.getScheme() == null || parsedUri.getPath() == null) {
            parsedWebserviceConfig = null;
        } else {
            parsedWebserviceConfig.setHostname(parsedUri.getEncodedAuthority());
            parsedWebserviceConfig.setUrlScheme(getUrlSchemeFromString(parsedUri.getScheme()));
            parsedWebserviceConfig.setPath(parsedUri.getPath());
        }
        return parsedWebserviceConfig;
    }

    /**
     * The path is not checked, so a config with a null path can still be valid.
     */
    public Boolean isValid() {
        return getUrlScheme() != null && getHostname() != null && !getHostname().isEmpty() && getAuthToken() != null && !getAuthToken().isEmpty() && getGooglePlacesAuthToken() != null && !getGooglePlacesAuthToken().isEmpty();
    }

    public String getServerUrl() {
        Uri.Builder serverUrl = new Uri.Builder();
        serverUrl.authority(getHostname());
        serverUrl.scheme(getUrlSchemeStringValue());
        serverUrl.path(getPath());
        return serverUrl.toString();
    }

    /**
     * readObject must read the same five objects in the same order. Adding or reordering a field
     * means changing both methods, and values stored in the old layout then fail to decode or land
     * in the wrong fields.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(getUrlScheme());
        oos.writeObject(getHostname());
        oos.writeObject(getPath());
        oos.writeObject(getAuthToken());
        oos.writeObject(getGooglePlacesAuthToken());
    }

    /**
     * Fields are assigned directly, skipping the setters' non-null assertions, so nulls that were
     * written out come back as null.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.urlScheme = (UrlScheme) ois.readObject();
        this.hostname = (String) ois.readObject();
        this.path = (String) ois.readObject();
        this.authToken = (String) ois.readObject();
        this.googlePlacesAuthToken = (String) ois.readObject();
    }

    public UrlScheme getUrlScheme() {
        return this.urlScheme;
    }

    public String getUrlSchemeStringValue() {
        if (getUrlScheme() == UrlScheme.HTTP) {
            return "http";
        }
        if (getUrlScheme() == UrlScheme.HTTPS) {
            return "https";
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "HTTPS" or "ftp" yields HTTP; a null argument
     * throws NullPointerException.
     */
    public static UrlScheme getUrlSchemeFromString(String schemeStringValue) {
        if (schemeStringValue.equals("http")) {
            return UrlScheme.HTTP;
        }
        if (schemeStringValue.equals("https")) {
            return UrlScheme.HTTPS;
        }
        return UrlScheme.HTTP;
    }

    public String getHostname() {
        return this.hostname;
    }

    public String getPath() {
        return this.path;
    }

    public void setUrlScheme(UrlScheme urlScheme) {
        Assert.assertNotNull(urlScheme);
        this.urlScheme = urlScheme;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(String authToken) {
        Assert.assertNotNull(authToken);
        this.authToken = authToken;
    }

    public void setHostname(String hostname) {
        Assert.assertNotNull(hostname);
        this.hostname = hostname;
    }

    /**
     * Unlike the other setters, this one accepts null.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getGooglePlacesAuthToken() {
        return this.googlePlacesAuthToken;
    }

    public void setGooglePlacesAuthToken(String googlePlacesAuthToken) {
        Assert.assertNotNull(googlePlacesAuthToken);
        this.googlePlacesAuthToken = googlePlacesAuthToken;
    }
}
