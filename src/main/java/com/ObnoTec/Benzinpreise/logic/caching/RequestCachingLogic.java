package com.ObnoTec.Benzinpreise.logic.caching;

import android.content.Context;
import android.location.Location;

import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IAdKeywordPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IFuelPriceHistoryPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationFavoritePersistenceToggleDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IProductPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPushNotificationConfigPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.ITextEntriesPersistenceDelegate;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.model.AdKeyword;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;
import com.obnotec.model.Product;
import com.obnotec.model.RequestCache;
import com.obnotec.model.TargetPriceConfig;
import com.obnotec.model.Text;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 * The RequestCachingLogic is used to access and update the local cache.
 */
public class RequestCachingLogic
{
    // Instance variables
    private static RequestCachingLogic instance;
    /**
     * Static, so shared by every caller. The private constructor assigns it, and getInstance calls
     * the constructor only once. Keys are request cache type strings such as
     * "com.obnotec.imprint_request". getRequestCache looks here first and reads the database on
     * a miss.
     */
    private static HashMap<String, RequestCache> caches;

    // Instance of the database manager
    private DatabaseManager databaseManager;

    /**
     * Class constructor. Ensures Singleton pattern by only granting access via getInstance(). Initializes the
     * HashMap responsible for storing the request specific caches and retrieves a reference to the DatabaseManager.
     *
     * @param context the context of the calling Activity
     */
    private RequestCachingLogic(Context context)
    {
        // Get an instance of the required managers.
        this.databaseManager = DatabaseManager.getInstance(context);

        this.caches = new HashMap<String, RequestCache>(); // Map the request cache id to the request cache object
    }

    /**
     * Either creates a new instance of the RequestCachingLogic or returns the existent one.
     *
     * @param context necessary to create the Database Handler instance
     * @return the RequestCachingLogic instance
     */
    public synchronized static RequestCachingLogic getInstance(Context context)
    {
        // The method is synchronized, so concurrent first calls still create a single instance.
        // The context is used only on the first call. Later calls ignore it.
        if (RequestCachingLogic.instance == null)
        {
            RequestCachingLogic.instance = new RequestCachingLogic(context);
        }

        return RequestCachingLogic.instance;
    }

    /*
     * Request Cache Logic
     */

    /**
     * Checks whether the given request needs to be send to the API. By contract, the given requestCacheType must NEVER
     * be NULL!
     *
     * @param requestCacheType defines the request cache type that shall be tested.
     * @return true if it is necessary to send the request to the API, false otherwise
     */
    public Boolean requestRequiresRemoteFetching(String requestCacheType)
    {
        // A null filter skips the fuel type comparison, so only the timestamp and the expiry
        // interval decide.
        return this.requestRequiresRemoteFetching(requestCacheType, null);
    }

    /**
     * Checks whether the given request needs to be send to the API. Additionally, a filter for the request
     * cache can be sent as well. If the filter does not match the filter of the retrieved request cache,
     * the request needs to be send to the API.
     * By contract, the given requestCacheType must NEVER be NULL!
     *
     * @param requestCacheType defines the request cache type that shall be tested.
     * @param requestCacheFilter defines the filter for the request cache that shall be tested.
     * @return true if it is necessary to send the request to the API, false otherwise
     */
    public Boolean requestRequiresRemoteFetching(String requestCacheType, String requestCacheFilter)
    {
        // Grab the appropriate cache
        RequestCache requestCache = this.getRequestCache(requestCacheType);

        // Test whether the filter matches, do not send request to the api in that case
        if (!(requestCacheFilter != null && !requestCacheFilter.equals(requestCache.getFuelTypeFilter())))
        {
            // Test whether the interval for the request cache did expire (only possible if we have a time stamp)
            if (requestCache.getTimestamp() != null)
            {
                // Retrieve the objects needed to access date specific data. The past
                // date will be grabbed from the requestCache.
                Date currentDate = new Date();

                // Calculate the age of the cache in hours and compare it with the expiry interval of the cache.
                int difference = RequestCachingLogic.hoursDifference(currentDate, requestCache.getTimestamp());
                // The expiry interval is in hours and is compared with the truncated age. Example:
                // a cache stored 5 h 59 min ago has an age of 5, so with getExpiresAfter() of 6 it
                // is still valid. Once 6 full hours have passed it is fetched again.
                int requestInterval = requestCache.getExpiresAfter();

                // The cache is still valid as long as the difference is smaller than the expiry interval.
                if (difference < requestInterval)
                {
                    // This is the only path that skips the remote fetch. It needs a matching
                    // filter (or none given), a timestamp and an age below the interval. A null
                    // timestamp, such as one cleared by clearRequestCache, falls through to true.
                    // A timestamp in the future gives a negative age and counts as valid.
                    return false;
                }
            }
        }

        // Request the information from the API
        return true;
    }

    /**
     * Returns the petrol station with the given ID, based on the cached values within the database.
     * The result will be affected by the given fuel type filter..
     *
     * @param petrolStationId - the id of the requested station
     * @param filteredFuelType - the fuel type that acts as a filter for the station (might be null)
     * @return - the searched petrol station OR null if no such station is stored within the database
     */
    public PetrolStation getCachedPetrolStationById(String petrolStationId, String filteredFuelType)
    {
        // Param checks
        Assert.assertNotNull(petrolStationId);

        // Grab the data from the database.
        return this.databaseManager.getPetrolStationById(petrolStationId, filteredFuelType);
    }

    /*
     * In App - Purchase cache logic
     */

    /**
     * Returns the products that are cached.
     *
     * @return the products
     */
    public List<Product> getCachedInAppPurchaseProducts()
    {
        // Retrieve the cache entry for in app purchase requests.
        RequestCache requestCache = this.getRequestCache("com.obnotec.in_app_purchase_products");
        // Only the ids come from the cache row. The products are loaded from the database by those
        // ids.
        List<String> cachedInAppPurchaseIds = requestCache.getCachedEntryIds();

        // Get the objects from the database
        return this.databaseManager.getProductsByIds(cachedInAppPurchaseIds);

    }

    /**
     * Saves a list of Products within the database and updates the products request on success.
     *
     * @param products - the list of products that should be saved.
     * @param handler - a delegate to update the caller after the operation succeeded/failed
     */
    public void saveInAppPurchaseProducts(List<Product> products, final IProductPersistenceDelegate handler)
    {
        // Param checks
        Assert.assertNotNull(products);
        // junit's assertNotNull throws AssertionFailedError on null, so both arguments are
        // required.
        Assert.assertNotNull(handler);

        // Save the objects in the database
        this.databaseManager.saveProducts(products, new IProductPersistenceDelegate()
        {
            // The timestamp and ids are written only after the database reports the products as
            // stored. A failed save leaves the old row, so the next expiry check still uses the
            // old timestamp.
            @Override
            public void onProductsSuccessfullyPersisted(List<Product> products)
            {
                // Success
                // Grab the old request cache item from the given type
                RequestCache requestCache = getRequestCache("com.obnotec.in_app_purchase_products");

                // Update the cache entry
                requestCache.setTimestamp(new Date());
                // The ids come from the list that the database callback reports as persisted.
                requestCache.setRawCachedEntryIds(Product.getJoinedProductIds(products));
                databaseManager.updateRequestCache(requestCache);

                // Tell the caller
                handler.onProductsSuccessfullyPersisted(products);
            }

            // The cache row is left untouched on error.
            @Override
            public void onErrorPersistingProducts()
            {
                // Error, tell the caller
                handler.onErrorPersistingProducts();
            }
        });
    }

    /*
     * Ad - Keywords cache logic
     */

    /**
     * Returns the ad keywords that are cached.
     *
     * @return the ad keywords
     */
    public List<AdKeyword> getCachedAdKeywords()
    {
        // Retrieve the cache entry for ad keyword requests.
        RequestCache requestCache = this.getRequestCache("com.obnotec.ad_keywords_request");
        // The ids come from the cache row. The keywords are then loaded from the database by those
        // ids.
        List<String> cachedAdKeywordIds = requestCache.getCachedEntryIds();

        // Get the objects from the database
        return this.databaseManager.getAdKeywordsByIds(cachedAdKeywordIds);
    }

    /**
     * Saves a list of ad keywords within the database and updates the ad keywords request on success.
     *
     * @param keywords - the list of ad keywords that should be saved.
     * @param handler  - a delegate to update the caller after the operation succeeded/failed
     */
    public void saveAdKeywordObjects(final List<AdKeyword> keywords, final IAdKeywordPersistenceDelegate handler)
    {
        // Param checks
        Assert.assertNotNull(keywords);
        Assert.assertNotNull(handler);

        // Save the objects in the database
        this.databaseManager.saveAdKeywords(keywords, new IAdKeywordPersistenceDelegate()
        {
            // Same order as for products: the cache row changes only after a successful save.
            @Override
            public void onAdKeywordsSuccessfullyPersisted(List<AdKeyword> adKeywords)
            {
                // Success
                // Grab the old request cache item from the given type
                RequestCache requestCache = getRequestCache("com.obnotec.ad_keywords_request");

                // Update the cache entry
                requestCache.setTimestamp(new Date());
                // Both the stored ids and the list handed to the handler come from the keywords
                // passed in, not from the list reported by the database callback.
                requestCache.setRawCachedEntryIds(AdKeyword.getJoinedAdKeywordIds(keywords));
                databaseManager.updateRequestCache(requestCache);

                // Tell the caller
                handler.onAdKeywordsSuccessfullyPersisted(keywords);
            }

            @Override
            public void onErrorPersistingAdKeywords()
            {
                // Error, tell the caller
                handler.onErrorPersistingAdKeywords();
            }
        });
    }

    /*
     * Historic fuel price cache logic
     */

    /**
     * Returns all persisted historic fuel prices for the given petrol station.
     *
     * @param petrolStation - the petrol station to query the fuel price history from
     * @return a list of fuel price objects
     */
    public List<FuelPrice> getCachedHistoricFuelPrices(PetrolStation petrolStation, FuelPrice currentFuelPrice)
    {
        // Param checks
        Assert.assertNotNull(petrolStation);
        // Both are required. The current price is passed through to the database query.
        Assert.assertNotNull(currentFuelPrice);

        // Get the data from the database
        return this.databaseManager.getHistoricFuelPrices(petrolStation, currentFuelPrice);
    }

    /**
     * Saves the given fuel prices for the given petrol station.
     *
     * @param petrolStation  - the station to persist the data for
     * @param fuelPrices - the list of fuel price objects to persist
     * @param handler    - a delegate to update the caller after the operation succeeded/failed
     */
    public void saveFuelPriceHistoryEntries(PetrolStation petrolStation, List<FuelPrice> fuelPrices, final IFuelPriceHistoryPersistenceDelegate handler)
    {
        // Param checks
        Assert.assertNotNull(petrolStation);
        Assert.assertNotNull(fuelPrices);
        // The handler goes straight to the database layer. No request cache row is updated for
        // price history.
        Assert.assertNotNull(handler);

        // Save the object in the database
        this.databaseManager.saveFuelPriceHistoryEntries(petrolStation, fuelPrices, handler);
    }

    /**
     * Clears the cache for the request which is defined by the given 'requestCacheType'. Note that this cache
     * needs to be already present within the database.
     *
     * @param requestCacheType needs to be set so that we know which cache we need to clear the data from
     */
    public void clearRequestCache(String requestCacheType)
    {
        // Param checks
        Assert.assertNotNull(requestCacheType);

        // Only delete the data from the caching table, the actual entries in the petrol station table will not be affected.
        RequestCache requestCache = this.databaseManager.getRequestCacheByRequestType(requestCacheType);
        // The row is read directly from the database, not through getRequestCache. It must already
        // exist, or this assertion throws.
        Assert.assertNotNull("no request cache found for the given type", requestCache);

        // Set the table blank
        requestCache.setRawCachedEntryIds("");
        // A null timestamp makes requestRequiresRemoteFetching return true on the next check. Only
        // the cache row is reset. The entities it pointed to stay in their tables.
        requestCache.setTimestamp(null);

        // Commit the changes
        this.databaseManager.updateRequestCache(requestCache);
    }

    /*
     * PetrolStation cache logic
     */

    /**
     * Caches the given petrol stations and updates the caching table.
     *
     * @param requestCacheType      - the type of the request that generated the petrol stations (important, because of the
     *                              database operations)
     * @param requestLocation       - the location the request was made from (important, because of the database operations)
     * @param requestFuelType       - the fuel type that was specified within the original request (important, because of the
     *                              database operations)
     * @param petrolStations        - the parsed petrol stations that we need to have cached in the database
     * @param persistenceCompletion - the completion block that is called as soon as the operation is finished
     */
    public void savePetrolStations(final String requestCacheType, Location requestLocation,
                                   final String requestFuelType, ParsedPetrolStationResult petrolStations,
                                   final IPetrolStationPersistenceDelegate persistenceCompletion)
    {
        // Param checks
        Assert.assertNotNull(requestFuelType);
        // requestCacheType is checked inside getRequestCache.
        Assert.assertNotNull(requestLocation);
        Assert.assertNotNull(requestFuelType);
        Assert.assertNotNull(petrolStations);
        Assert.assertNotNull(persistenceCompletion);

        // Grab the request cache item for the given type
        final RequestCache requestCache = this.getRequestCache(requestCacheType);

        // Update the cache entry
        requestCache.setLatitude(requestLocation.getLatitude());
        // Location, filter and timestamp are set before the save because this same object is
        // handed to the database call. The entry ids are set only on success.
        requestCache.setLongitude(requestLocation.getLongitude());
        requestCache.setFuelTypeFilter(requestFuelType);
        requestCache.setTimestamp(new Date());

        /*
         * Try to persist the given objects in the database
         */
        this.databaseManager.savePetrolStations(petrolStations, requestCache, new IPetrolStationPersistenceDelegate()
        {
            // The entry ids are taken from the stations the database reports as persisted. Only
            // then is the row written.
            @Override
            public void onPetrolStationsSuccessfullyPersisted(List<PetrolStation> petrolStations)
            {
                // Success
                // The station where persisted, we can update the cached pks now for the given request
                requestCache.setRawCachedEntryIds(PetrolStation.getJoinedPetrolStationIds(petrolStations));
                databaseManager.updateRequestCache(requestCache);

                // Yay, success
                persistenceCompletion.onPetrolStationsSuccessfullyPersisted(petrolStations);
            }

            // No updateRequestCache call happens on this path. Location, filter and timestamp were
            // already set on the object passed to the database.
            @Override
            public void onErrorPersistingPetrolStations()
            {
                // Error
                persistenceCompletion.onErrorPersistingPetrolStations();
            }
        });
    }

    /**
     * Returns all persisted petrol stations for the given request cache type, filtered by the fuel type
     * filter of the request cache.
     *
     * @param requestCacheType - the type of request to grab the cached pks from
     * @return a list of petrol station object
     */
    public List<PetrolStation> getCachedPetrolStations(String requestCacheType)
    {
        // Param checks
        Assert.assertNotNull(requestCacheType);

        // Grab the cached pks of the request cache
        RequestCache requestCache = this.getRequestCache(requestCacheType);
        // The stored fuel type filter is reused. Stations therefore come back filtered by the fuel
        // type of the last saved request of this type.
        List<String> cachedPetrolStationIds = requestCache.getCachedEntryIds();
        // Instead of using only a shallow version of the petrol stations, we use a deep version including price history information...
        return this.databaseManager.getPetrolStationsDeepByIds(cachedPetrolStationIds, requestCache.getFuelTypeFilter());
    }

    /*
     * Favorite petrol station logic
     */

    /**
     * Marks the given petrol station as favorite within the database.
     *
     * @param petrolStation the petrol station that shall be marked as favorite
     * @param delegate a delegate that will receive the message whether the operation did succeed or not
     */
    public void markPetrolStationAsFavorite(PetrolStation petrolStation, IPetrolStationFavoritePersistenceToggleDelegate delegate)
    {
        // Param checks
        Assert.assertNotNull(petrolStation);
        // Both are required before any state changes.
        Assert.assertNotNull(delegate);

        // Set the favorite status of the station and update if. Additionally, reset the target price flag for
        // the station.
        petrolStation.setIsFavorite(true);
        // The flags are set on the object before the database update so the persisted station
        // carries them. Becoming a favorite always clears the target price flag.
        petrolStation.setHasTargetPrice(false);

        // Update the request cache entry
        RequestCache requestCache = this.getRequestCache("com.obnotec.favorite_petrol_stations_request");
        // The id is added and the row written before the station update, whatever that update's
        // outcome.
        requestCache.addCachedEntryId(petrolStation.getPetrolStationId());
        this.databaseManager.updateRequestCache(requestCache);

        // Insert the favorite station in the database
        this.databaseManager.updatePetrolStationFavoriteStatus(petrolStation, delegate);
    }

    /**
     * Removes the given station from the favorites. If the removed station was the last favorite station,
     * the target price configuration will be deleted as well.
     *
     * @param petrolStation the petrol station to delete as favorite
     * @param delegate a delegate that will receive the message whether the operation did succeed or not
     */
    public void deletePetrolStationAsFavorite(final PetrolStation petrolStation, final IPetrolStationFavoritePersistenceToggleDelegate delegate)
    {
        // Param checks
        Assert.assertNotNull(petrolStation);
        Assert.assertNotNull(delegate);

        // Set the favorite status of the station and update if. Additionally, reset the target price flag for
        // the station.
        petrolStation.setIsFavorite(false);
        // The flags are changed on the caller's object before anything is persisted.
        petrolStation.setHasTargetPrice(false);

        // Update the request cache entry
        RequestCache requestCache = this.getRequestCache("com.obnotec.favorite_petrol_stations_request");
        // The id must be removed first, because the emptiness check that follows decides whether
        // the target price configuration is deleted.
        requestCache.deleteCachedEntryId(petrolStation.getPetrolStationId());

        // Check if this was the last station. In this case we need to delete the target price configuration entry
        if (requestCache.getCachedEntryIds().size() == 0)
        {
            // Delete the push config entry
            this.databaseManager.deleteTargetPriceConfiguration(new ArrayList<PetrolStation>(), new IPushNotificationConfigPersistenceDelegate()
            {
                // An empty station list is passed because no favorites remain. Only the error
                // callback reaches the caller. The success callbacks do nothing.
                @Override
                public void onPushNotificationConfigSuccessfullyPersisted(PushNotificationConfiguration pushConfig)
                {
                    // need to do nothing, because we were only deleting data
                }

                @Override
                public void onPushNotificationConfigurationSuccessfullyDeleted()
                {
                    // nothing to do
                }

                // This error is reported through the same delegate that later receives the
                // favorite status update result.
                @Override
                public void onErrorPersistingPushNotificationConfig()
                {
                    // Tell the caller that the favorite status could not be persisted
                    delegate.errorPersistingFavoriteStatusOfPetrolStation(petrolStation);
                }
            });
        }

        // Commit the changes
        this.databaseManager.updateRequestCache(requestCache);

        // Delete the favorite station in the database
        this.databaseManager.updatePetrolStationFavoriteStatus(petrolStation, delegate);
    }

    /*
     * Push notification logic
     */

    /**
     * Grabs the data for the delegate/helper from the local storage. Of course the data migth be older than the remote data, but
     * will at least be consistent.
     *
     * @param petrolStations   - a list containing all favorite petrol stations. It will be used to create the push config list.
     * @return a push notification configuration object
     */
    public PushNotificationConfiguration getCachedPushNotificationConfig(List<PetrolStation> petrolStations)
    {
        // Param checks
        Assert.assertNotNull(petrolStations);

        // Create a new push config object and list
        PushNotificationConfiguration pushConfig = new PushNotificationConfiguration();
        // The stations are collected into a new list, so the caller's list is left unchanged.
        List<PetrolStation> targetPriceStations = new ArrayList<PetrolStation>();

        // Grab the local storage objects now
        List<TargetPriceConfig> targetPriceObjects = this.databaseManager.getTargetPriceConfiguration();

        // Add the persisted target prices to the push config entry first
        for (TargetPriceConfig targetPriceObject : targetPriceObjects)
        {
            // Each persisted row sets the active state and target price for its fuel type.
            pushConfig.setTargetPriceForFuelType(targetPriceObject.getFuelType(), targetPriceObject.getActive(), targetPriceObject.getTargetPrice());
        }

        // Create the list of all stations that have a target price
        for (PetrolStation petrolStation : petrolStations)
        {
            // Only stations flagged with a target price are included. An empty input gives a
            // configuration with an empty station list.
            if (Boolean.TRUE.equals(petrolStation.getHasTargetPrice()))
            {
                targetPriceStations.add(petrolStation);
            }
        }

        // Add the relevant stations to the push config
        pushConfig.setPetrolStations(targetPriceStations);

        return pushConfig;
    }

    /**
     * Removes all locally (!) persisted push notification configuration data. This will NOT trigger a synchronization
     * with the server!
     *
     * @param favoritePetrolStations the petrol stations to setup the aux data for
     * @param delegate the delegate that will receive the message whether the operation did succeed or not
     */
    public void deleteCachedPushNotificationConfig(List<PetrolStation> favoritePetrolStations, IPushNotificationConfigPersistenceDelegate delegate)
    {
        // Param checks
        Assert.assertNotNull(favoritePetrolStations);
        // Both are required before the flags are changed.
        Assert.assertNotNull(delegate);

        // Reset the target price flag
        for (PetrolStation petrolStation : favoritePetrolStations)
        {
            // The flags are reset on the given objects before the delete call, so they already
            // reflect the removed configuration.
            petrolStation.setHasTargetPrice(false);
        }

        // Forward the request of deleting the push notification configuration to the database
        this.databaseManager.deleteTargetPriceConfiguration(favoritePetrolStations, delegate);
    }

    /**
     * Persists the given push notification configuration within the database.
     *
     * @param pushNotificationConfiguration the data to persist
     * @param delegate the delegate that will receive the message whether the operation did succeed or not
     */
    public void savePushNotificationConfig(PushNotificationConfiguration pushNotificationConfiguration, IPushNotificationConfigPersistenceDelegate delegate)
    {
        // Param checks
        Assert.assertNotNull(pushNotificationConfiguration);
        // Both are required before any station is changed.
        Assert.assertNotNull(delegate);

        // Adjust the data of the station first. All stations of the configuration are marked as having a target price.
        for (PetrolStation petrolStation : pushNotificationConfiguration.getPetrolStations())
        {
            // Every station in the configuration is flagged before saving. The objects stay
            // changed even if the save reports an error.
            petrolStation.setHasTargetPrice(true);
        }

        // Forward the request of persisting the push notification configuration to the database
        this.databaseManager.saveTargetPriceConfiguration(pushNotificationConfiguration, delegate);
    }

    /*
     * Text entries cache logic
     */

    /**
     * Returns the cached text entries.
     *
     * @return the persisted text entries
     */
    public List<Text> getCachedTextEntries()
    {
        // Retrieve the cache entry for text entries
        RequestCache requestCache = this.getRequestCache("com.obnotec.imprint_request");
        requestCache.getCachedEntryIds();

        // Get the objects from the database
        return this.databaseManager.getTextEntriesByIds(requestCache.getCachedEntryIds());
    }

    /**
     * Saves a list of text entries within the database and updates the text entries request on success.
     *
     * @param textEntries - the list of text entries that should be saved.
     * @param handler    - a delegate to update the caller after the operation succeeded/failed
     */
    public void saveTextEntries(final List<Text> textEntries, final ITextEntriesPersistenceDelegate handler)
    {
        // Param checks
        Assert.assertNotNull(textEntries);
        // Both are required. The cache row changes only inside the success callback.
        Assert.assertNotNull(handler);

        // Save the objects in the database
        this.databaseManager.saveTextEntries(textEntries, new ITextEntriesPersistenceDelegate()
        {
            // Same order as for products: the timestamp and ids are written only after a
            // successful save.
            @Override
            public void onTextEntriesSuccessfullyPersisted(List<Text> texts)
            {
                // Success
                // Grab the old request cache item from the given type
                RequestCache requestCache = getRequestCache("com.obnotec.imprint_request");

                // Update the cache entry
                requestCache.setTimestamp(new Date());
                // The ids and the list handed to the handler come from textEntries as passed in,
                // not from the callback's list.
                requestCache.setRawCachedEntryIds(Text.getJoinedTextIds(textEntries));
                databaseManager.updateRequestCache(requestCache);

                // Tell the caller
                handler.onTextEntriesSuccessfullyPersisted(textEntries);
            }

            // The cache row is left untouched on error.
            @Override
            public void onErrorPersistingTextEntries()
            {
                // Error, tell the caller
                handler.onErrorPersistingTextEntries();
            }
        });
    }

    /*
     * Helper
     */

    /**
     * Returns the relevant request cache either from the already loaded caches inside the Hashmap or directly from the database.
     *
     * @param requestCacheType - the id of the request cache entry
     * @return the request cache item
     */
    private RequestCache getRequestCache(String requestCacheType)
    {
        // Param checks
        Assert.assertNotNull(requestCacheType);

        // Fetch the object from the hash map
        RequestCache requestCache = RequestCachingLogic.caches.get(requestCacheType);

        // The object is not loaded yet, fetch it from the database
        if (requestCache == null)
        {
            // Callers use the result without a null check. A row therefore has to exist for every
            // request cache type passed in.
            requestCache = this.databaseManager.getRequestCacheByRequestType(requestCacheType);
        }

        return requestCache;
    }

    /**
     * Calculates the difference between two Date objects in hours.
     *
     * @param date1 - the first Date object
     * @param date2 - the second Date object
     * @return the difference between both in hours.
     */
    private static int hoursDifference(Date date1, Date date2)
    {
        // Param checks
        Assert.assertNotNull(date1);
        // Both dates are required. The result is positive when date1 is later than date2.
        Assert.assertNotNull(date2);

        // Calculation
        int difference = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60));
        // 1000 * 60 * 60 = 3,600,000 ms per hour. The long division truncates toward zero before
        // the int cast, so 7,199,999 ms gives 1 hour.
        return difference;
    }
}
