package com.obnotec.api;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.obnotec.api.callback.IAdKeywordsDelegate;
import com.obnotec.api.callback.IDeviceRegistrationDelegate;
import com.obnotec.api.callback.IFuelPriceHistoryDelegate;
import com.obnotec.api.callback.IGooglePlacesAutocompleteDelegate;
import com.obnotec.api.callback.IImprintWebserviceDelegate;
import com.obnotec.api.callback.IInAppPurchaseDelegate;
import com.obnotec.api.callback.IPetrolStationFavoriteToggleDelegate;
import com.obnotec.api.callback.IPushNotificationConfigurationDelegate;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.configuration.WebserviceConfig;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.api.request.DeletePetrolStationAsFavoriteRequest;
import com.obnotec.api.request.DeviceRegistrationRequest;
import com.obnotec.api.request.DisablePushNotificationRequest;
import com.obnotec.api.request.MarkPetrolStationAsFavoriteRequest;
import com.obnotec.api.request.PushNotificationConfigRequest;
import com.obnotec.api.response.AdKeywordsResponseListener;
import com.obnotec.api.response.DeviceRegistrationResponseListener;
import com.obnotec.api.response.DisablePushNotificationConfigurationResponseListener;
import com.obnotec.api.response.ErrorListener;
import com.obnotec.api.response.FuelPriceHistoryResponseListener;
import com.obnotec.api.response.GooglePlacesAutocompleteResponseListener;
import com.obnotec.api.response.ImprintResponseListener;
import com.obnotec.api.response.InAppPurchaseProductsResponseListener;
import com.obnotec.api.response.PetrolStationFavoritesResponseListener;
import com.obnotec.api.response.PetrolStationResponseListener;
import com.obnotec.api.response.TogglePetrolStationFavoriteStatusResponseListener;
import com.obnotec.api.response.UpdatePushConfigResponseListener;
import com.obnotec.model.DeviceRegistration;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import junit.framework.Assert;

/**
 * Entry point for all webservice calls. Each public method builds a URL, pairs the caller's
 * delegate with an ErrorListener and a response listener, and queues the request. Nothing is
 * returned directly; every result arrives through the delegate.
 */
public class WebserviceAdapter {

    // region member variables
    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();

    /**
     * Singleton instance to use to perform the webservice requests.
     */
    private static WebserviceAdapter instance;

    /**
     * The request queue used to manage the individual requests.
     */
    private static RequestQueue requestQueue;
    /**
     * Held statically alongside the queue, so every instance, including one handed out before a
     * later setup, reads the most recently passed configuration and queue.
     */
    private static WebserviceConfig configuration;
    // endregion


    // region initializers
    /**
     * Sets up the adapter instance to perform webservice requests.
     *
     * @param configuration The configuration to use to setup th adapter.
     * @param context       The context of the caller; must not be null.
     * @param requestQueue  The request queue on which the requests are executed.
     * @return The intitialized instance of this adapter.
     */
    public static WebserviceAdapter setupAdapter(WebserviceConfig configuration, Context context, RequestQueue requestQueue) {
        Assert.assertNotNull(configuration);
        Assert.assertNotNull(context);
        Assert.assertNotNull(requestQueue);

        // Comparison is by reference, not equality. An equal but distinct configuration or queue
        // still builds a new instance. Passing the same two objects again returns the existing
        // instance unchanged.
        if (WebserviceAdapter.instance == null || WebserviceAdapter.requestQueue != requestQueue || WebserviceAdapter.configuration != configuration) {
            WebserviceAdapter.instance = new WebserviceAdapter(configuration, requestQueue);
        }

        return WebserviceAdapter.instance;
    }

    /**
     * Fails with a junit assertion error, not a null return, when setupAdapter has not run yet.
     */
    public static WebserviceAdapter getInstance() {
        Assert.assertNotNull("Webservice adapter not fully initialized please use the setupMethod", WebserviceAdapter.instance);
        return WebserviceAdapter.instance;
    }

    /**
     * Private so that instances only come from setupAdapter. The assertions here repeat those in
     * setupAdapter because the fields assigned below are static and used by every request method.
     */
    private WebserviceAdapter(WebserviceConfig configuration, RequestQueue requestQueue) {
        super();
        Assert.assertNotNull(configuration);
        Assert.assertNotNull(requestQueue);

        // Writing the static fields means the previous instance also switches to this
        // configuration and queue.
        WebserviceAdapter.configuration = configuration;
        WebserviceAdapter.requestQueue = requestQueue;
    }
    // endregion


    // region public methods
    /**
     * Makes a request to the webservice to register this device.
     *
     * @param deviceInfo        Object containing the information for this device. See its docs for more info.
     * @param registrationHandler The handler that will be notified about the result of the registration.
     */
    public void registerDevice(DeviceInfo deviceInfo, IDeviceRegistrationDelegate registrationHandler) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(registrationHandler);

        // Builds /1/devices. The device info goes into the request body via
        // DeviceRegistrationRequest, not into the URL.
        Uri.Builder request = buildRequestWithRestEndpoint("devices", 1);

        ErrorListener errorListener = new ErrorListener(registrationHandler);
        DeviceRegistrationResponseListener responseListener = new DeviceRegistrationResponseListener(deviceInfo, registrationHandler);

        DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(request.toString(), deviceInfo, responseListener, errorListener);
        requestQueue.add(deviceRegistrationRequest);
    }

    /**
     * Tries to obtain all the nearest petrol stations that accepts the passed fuel type in the passed distance from the location.
     *
     * @param location        The center location from where to get all the petrol stations.
     * @param deviceInfo      The device whose identifier is sent with the request.
     * @param fuelType        The fuel type the petrol stations have to offer.
     * @param distanceKm      The search distance around the location.
     * @param petrolStationsHandler If filled instance of an interface, notifies the implementors that the webservice request finished.
     */
    public void retrievePetrolStationsNearLocation(Location location, DeviceInfo deviceInfo, String fuelType, Integer distanceKm,
                                                   ISurroundingPetrolStationsDelegate petrolStationsHandler) {
        Assert.assertNotNull(location);
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(fuelType);
        Assert.assertNotNull(distanceKm);
        Assert.assertNotNull(petrolStationsHandler);

        // Produces a URL such as
        // /2/petrol_stations?lat=52.52&lng=13.4&device_id=…&distance=5&fuel_type=…. Coordinates
        // are the raw double strings of the Location, and distanceKm=5 becomes distance=5. The
        // device identifier is sent as given.
        Uri.Builder requestUrl = buildRequestWithRestEndpoint("petrol_stations", 2);
        requestUrl.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
        requestUrl.appendQueryParameter("lng", String.valueOf(location.getLongitude()));
        requestUrl.appendQueryParameter("device_id", deviceInfo.getDeviceIdentifier());
        requestUrl.appendQueryParameter("distance", String.valueOf(distanceKm));
        requestUrl.appendQueryParameter("fuel_type", fuelType);

        ErrorListener errorListener = new ErrorListener(petrolStationsHandler);
        PetrolStationResponseListener responseListener = new PetrolStationResponseListener(location, fuelType, petrolStationsHandler);
        // The three-argument StringRequest constructor issues a GET. Location and fuel type are
        // passed to the listener, not read back from the response URL.
        StringRequest surroundingStationsRequest = new StringRequest(requestUrl.toString(), responseListener, errorListener);
        requestQueue.add(surroundingStationsRequest);
    }

    /**
     * Phones home to retrieve all the advertisement keywords to use in the requests to the ads server.
     */
    public void retrieveAdKeywords(IAdKeywordsDelegate adKeywordsHandler) {
        Assert.assertNotNull(adKeywordsHandler);

        Uri.Builder requestUrl = buildRequestWithRestEndpoint("ad_keywords", 2);

        ErrorListener errorListener = new ErrorListener(adKeywordsHandler);
        AdKeywordsResponseListener responseListener = new AdKeywordsResponseListener(adKeywordsHandler);
        StringRequest adKeywordsRequest = new StringRequest(requestUrl.toString(), responseListener, errorListener);
        requestQueue.add(adKeywordsRequest);
    }

    /**
     * Obtains all petrol stations which are currently marked as favorites by the device with the specified information.
     *
     * @param registeredDevice        The already registered device whose favoitees we are requesting.
     * @param location        The current location of the device.
     * @param fuelType        The type of fuel the user is looking for
     * @param requestedDelegate    An instance of a handler to respond to the result.
     */
    public void retrieveFavoritePetrolStations(DeviceRegistration registeredDevice, Location location, String fuelType,
                                               ISurroundingPetrolStationsDelegate requestedDelegate) {
        // registeredDevice is deliberately not asserted; a null device is allowed and only changes
        // the path below.
        Assert.assertNotNull(location);
        Assert.assertNotNull(fuelType);
        Assert.assertNotNull(requestedDelegate);

        // Uri.Builder keeps path and query apart, so a segment appended after the query parameters
        // still lands before the query. For example: /2/favorites/abc?lat=52.52&lng=13.4.
        Uri.Builder requestUrl = buildRequestWithRestEndpoint("favorites", 2);
        requestUrl.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
        requestUrl.appendQueryParameter("lng", String.valueOf(location.getLongitude()));

        // Without a registered device the request goes to /2/favorites with only the coordinates.
        if (registeredDevice != null) {
            requestUrl.appendPath(registeredDevice.getDeviceIdentifier());
        }

        ErrorListener errorListener = new ErrorListener(requestedDelegate);
        PetrolStationFavoritesResponseListener responseListener =
                new PetrolStationFavoritesResponseListener(location, fuelType, requestedDelegate);
        StringRequest favoritePetrolStationsRequest = new StringRequest(requestUrl.toString(), responseListener, errorListener);
        requestQueue.add(favoritePetrolStationsRequest);
    }

    /**
     * Obtains the price history of the passed fuel price over the given number of days.
     */
    public void retrieveFuelPriceHistory(PetrolStation petrolStation, FuelPrice fuelPrice, Integer timespanDays,
                                         IFuelPriceHistoryDelegate priceHistoryDelegate) {
        Assert.assertNotNull(petrolStation);
        Assert.assertNotNull(fuelPrice);
        Assert.assertNotNull(timespanDays);
        Assert.assertNotNull(priceHistoryDelegate);

        // The fuel price remote id becomes the last path segment, e.g. /1/fuel_prices/42?timespan=7.
        Uri.Builder request = buildRequestWithRestEndpoint("fuel_prices", 1);
        request.appendQueryParameter("timespan", String.valueOf(timespanDays));
        request.appendPath(String.valueOf(fuelPrice.getRemoteId()));

        ErrorListener errorListener = new ErrorListener(priceHistoryDelegate);
        FuelPriceHistoryResponseListener responseListener = new FuelPriceHistoryResponseListener(petrolStation, priceHistoryDelegate);
        StringRequest fuelPriceHistoryRequest = new StringRequest(request.toString(), responseListener, errorListener);
        requestQueue.add(fuelPriceHistoryRequest);
    }

    /**
     * Obtains the imprint from the Webservice to display to the user.
     *
     * @param deviceInfo        The device info with the relevant information about the localization and scaling of hte device.
     * @param imprintDelegate    An instance of the implementing class of the handler to handle the response
     */
    public void retrieveImprint(DeviceInfo deviceInfo, IImprintWebserviceDelegate imprintDelegate) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(imprintDelegate);

        Uri.Builder request = buildRequestWithRestEndpoint("settings", 1);
        request.appendQueryParameter("device_localization", deviceInfo.getLocalization());
        // toString is called directly, so the scaling factor must be non-null even though only
        // deviceInfo itself is asserted.
        request.appendQueryParameter("scaling_factor", deviceInfo.getDisplayScalingFactor().toString());
        // The path becomes /1/settings/imprint; the query parameters stay after it whatever the
        // append order.
        request.appendPath("imprint");

        ErrorListener errorListener = new ErrorListener(imprintDelegate);
        ImprintResponseListener responseListener = new ImprintResponseListener(imprintDelegate);
        StringRequest imprintRequest = new StringRequest(request.toString(), responseListener, errorListener);
        requestQueue.add(imprintRequest);
    }

    /**
     * Saves the push notification configuration of this device on the webservice server.
     *
     * @param deviceInfo          The device information to be used to remotely identify the device for the configuration.
     * @param pushConfiguration The current configuration which will be synced with the remote server.
     * @param configDelegate    An implemented instance of the delegate to handle the result of the transmission.
     */
    public void savePushNotificationConfiguration(DeviceInfo deviceInfo, PushNotificationConfiguration pushConfiguration,
                                                  IPushNotificationConfigurationDelegate configDelegate) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(pushConfiguration);
        Assert.assertNotNull(configDelegate);

        // Saving and disabling share the target_price endpoint on API version 2. They differ in
        // the request class used and in the device identifier path segment added when disabling.
        Uri.Builder request = buildRequestWithRestEndpoint("target_price", 2);

        ErrorListener errorListener = new ErrorListener(configDelegate);
        UpdatePushConfigResponseListener responseListener = new UpdatePushConfigResponseListener(pushConfiguration, configDelegate);

        PushNotificationConfigRequest pushNotificationConfigurationRequest =
                new PushNotificationConfigRequest(request.toString(), deviceInfo, pushConfiguration, responseListener, errorListener);
        requestQueue.add(pushNotificationConfigurationRequest);
    }

    /**
     * Deletes a previously activated push notification configuration from the webservice server.
     *
     * @param deviceInfo          The device information to be used to remotely identify the device for the configuration.
     * @param configDelegate An implemented instance of the delegate to handle the result of the transmission.
     */
    public void disablePushNotificationConfiguration(DeviceInfo deviceInfo, IPushNotificationConfigurationDelegate configDelegate) {
        Assert.assertNotNull(deviceInfo);
        // The identifier is asserted because it becomes the path segment that names the
        // configuration to disable.
        Assert.assertNotNull(deviceInfo.getDeviceIdentifier());
        Assert.assertNotNull(configDelegate);

        Uri.Builder request = this.buildRequestWithRestEndpoint("target_price", 2);
        request.appendPath(deviceInfo.getDeviceIdentifier());

        ErrorListener errorListener = new ErrorListener(configDelegate);
        DisablePushNotificationConfigurationResponseListener responseListener =
                new DisablePushNotificationConfigurationResponseListener(configDelegate);
        DisablePushNotificationRequest disablePushNotificationRequest =
                new DisablePushNotificationRequest(request.toString(), responseListener, errorListener);
        this.requestQueue.add(disablePushNotificationRequest);
    }

    /**
     * Tries to mark the passed petrol station as a favorite on the webservice server for the registered user.
     *
     * @param deviceInfo     The current device that is using the app and marking the petrol station as favorite.
     * @param petrolStation The designated petrol station to store as the users favourite.
     * @param delegate An instance of the implementing class which handles the result of this call.
     */
    public void markPetrolStationAsFavorite(DeviceInfo deviceInfo, PetrolStation petrolStation,
                                            IPetrolStationFavoriteToggleDelegate delegate) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(deviceInfo.getDeviceIdentifier());
        Assert.assertNotNull(petrolStation);
        Assert.assertNotNull(delegate);

        // Marking sends both ids as query parameters on /1/favorites. Deleting instead puts the
        // station id in the path.
        Uri.Builder request = this.buildRequestWithRestEndpoint("favorites", 1);

        request.appendQueryParameter("petrol_station_id", petrolStation.getPetrolStationId());
        request.appendQueryParameter("device_id", deviceInfo.getDeviceIdentifier());

        ErrorListener errorListener = new ErrorListener(delegate);
        TogglePetrolStationFavoriteStatusResponseListener responseListener =
                new TogglePetrolStationFavoriteStatusResponseListener(petrolStation, delegate);

        MarkPetrolStationAsFavoriteRequest markPetrolStationAsFavoriteRequest =
                new MarkPetrolStationAsFavoriteRequest(request.toString(), responseListener, errorListener);

        this.requestQueue.add(markPetrolStationAsFavoriteRequest);
    }

    /**
     * Tries to delete the passed petrol station as a favorite on the webservice server for the registered user.
     *
     * @param deviceInfo    The current device that is using the app and unmarking the petrol station as favorite.
     * @param petrolStation The designated petrol station that is unmarked as the users favourite.
     * @param requestedHandler An instance of the implementing class which handles the result of this call.
     */
    public void deletePetrolStationAsFavorite(DeviceInfo deviceInfo, PetrolStation petrolStation,
                                              IPetrolStationFavoriteToggleDelegate requestedHandler) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(deviceInfo.getDeviceIdentifier());
        Assert.assertNotNull(petrolStation);
        Assert.assertNotNull(requestedHandler);

        Uri.Builder request = this.buildRequestWithRestEndpoint("favorites", 1);
        // Produces e.g. /1/favorites/<stationId>?device_id=<deviceId>, so the station id must be
        // usable as a single path segment. appendPath encodes it.
        request.appendPath(petrolStation.getPetrolStationId());
        request.appendQueryParameter("device_id", deviceInfo.getDeviceIdentifier());

        ErrorListener errorListener = new ErrorListener(requestedHandler);
        // Marking and deleting share one response listener type. The delegate learns the outcome
        // for the station it passed in, either way.
        TogglePetrolStationFavoriteStatusResponseListener responseListener =
                new TogglePetrolStationFavoriteStatusResponseListener(petrolStation, requestedHandler);
        DeletePetrolStationAsFavoriteRequest deletePetrolStationAsFavoriteRequest =
                new DeletePetrolStationAsFavoriteRequest(request.toString(), responseListener, errorListener);
        this.requestQueue.add(deletePetrolStationAsFavoriteRequest);
    }

    /**
     * Tries to retrieve the suggestions from the Google Places API for the specified input address
     * for the most relevant geocodes referenced by this address.
     *
     * @param input            The input that is entered into the EditText widget showing the relevant placed
     *                         that mostly match the input.
     * @param requestedHandler An call back object who will receive these matching Google places.
     */
    public void retrieveGooglePlacesAutocompleteResults(String input, IGooglePlacesAutocompleteDelegate requestedHandler) {
        Assert.assertNotNull(input);
        Assert.assertNotNull(requestedHandler);

        // Built by hand rather than with buildRequestWithRestEndpoint because it targets the
        // public Places API, not the configured webservice host. Only the API key comes from the
        // configuration.
        Uri.Builder request = new Uri.Builder();
        request.scheme("https");
        request.encodedAuthority("maps.googleapis.com");
        request.path("/maps/api/place/autocomplete/json");
        request.appendQueryParameter("key", WebserviceAdapter.configuration.getGooglePlacesAuthToken());
        // Results are restricted to German-language geocodes inside Germany.
        request.appendQueryParameter("language", "de");
        request.appendQueryParameter("types", "geocode");
        request.appendQueryParameter("components", "country:de");
        // The raw user input is percent-encoded by appendQueryParameter, so spaces and umlauts
        // need no prior escaping.
        request.appendQueryParameter("input", input);

        ErrorListener errorListener = new ErrorListener(requestedHandler);
        GooglePlacesAutocompleteResponseListener responseListener = new GooglePlacesAutocompleteResponseListener(requestedHandler);
        StringRequest googlePlacesAutocompleteRequest = new StringRequest(request.toString(), responseListener, errorListener);
        // Only the latest autocomplete request is of interest, so pending ones are cancelled
        googlePlacesAutocompleteRequest.setTag("GooglePlacesApiRequest");
        // Cancelling happens before the new request is added, so the new request itself is never
        // cancelled. Reordering these two lines would drop every autocomplete result.
        WebserviceAdapter.requestQueue.cancelAll("GooglePlacesApiRequest");
        requestQueue.add(googlePlacesAutocompleteRequest);
    }


    /**
     * Request the current availbale in-app purchase listings.
     *
     * @param deviceInfo  The device for which the correct packages will be queried.
     * @param purchaseHandler A delegate which will be notified on result of the request
     */
    public void retrieveInAppPurchaseProducts(DeviceInfo deviceInfo, IInAppPurchaseDelegate purchaseHandler) {
        Assert.assertNotNull(deviceInfo);
        Assert.assertNotNull(purchaseHandler);

        // Builds /1/products?device_type=…; the product listing depends only on the device type.
        Uri.Builder request = buildRequestWithRestEndpoint("products", 1);
        request.appendQueryParameter("device_type", deviceInfo.getDeviceType());

        ErrorListener errorListener = new ErrorListener(purchaseHandler);
        InAppPurchaseProductsResponseListener responseListener = new InAppPurchaseProductsResponseListener(purchaseHandler);

        StringRequest inAppPurchaseProductsRequest = new StringRequest(request.toString(), responseListener, errorListener);
        requestQueue.add(inAppPurchaseProductsRequest);
    }
    // endregion

    // region helpers
    /**
     * Helper method to build a basic webservice url and appending a rest endpoint.
     *
     * @param restEndpoint The endpoint on which to call the webservice API.
     * @param apiVersionNumber The API version that prefixes the endpoint path.
     * @return The relevant endpoint on which to invoke the webservice API.
     */
    private Uri.Builder buildRequestWithRestEndpoint(String restEndpoint, Integer apiVersionNumber) {
        Assert.assertNotNull(restEndpoint);
        Assert.assertNotNull(apiVersionNumber);

        // Every call returns a fresh builder, so callers may append path segments and query
        // parameters without affecting other requests.
        Uri.Builder requestUrl = new Uri.Builder();
        requestUrl.scheme(WebserviceAdapter.configuration.getUrlSchemeStringValue());
        // The hostname is inserted as an already encoded authority, so a host with a port such as
        // example.org:8080 passes through unchanged.
        requestUrl.encodedAuthority(WebserviceAdapter.configuration.getHostname());
        // The version number prefixes the endpoint. For example, apiVersionNumber 2 with
        // "favorites" gives /2/favorites. path replaces any earlier path on the builder.
        requestUrl.path(String.format("/%1$s/%2$s", apiVersionNumber, restEndpoint));
        return requestUrl;
    }
    // endregion

}
