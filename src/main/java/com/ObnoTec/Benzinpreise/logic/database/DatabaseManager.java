/*
 * Stores and loads the app's local fuel data through greenDAO DAOs taken from one shared
 * OpenHelper session. This data covers stations, prices, business hours, target price settings,
 * purchases, products, texts, ad keywords, device registration and request caches. getInstance
 * returns one process-wide instance. Reads and some writes run synchronously on the calling
 * thread. Every method that takes a delegate queues its writes on a fresh AsyncSession as one
 * transaction, sometimes after synchronous lookups, and reports the outcome to the delegate on the
 * main thread. Station reads attach the matching fuel prices to each station in memory.
 */
package com.ObnoTec.Benzinpreise.logic.database;

import android.content.Context;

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
import com.obnotec.model.AdKeywordDao;
import com.obnotec.model.BusinessHour;
import com.obnotec.model.BusinessHourDao;
import com.obnotec.model.DeviceRegistration;
import com.obnotec.model.DeviceRegistrationDao;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.FuelPriceDao;
import com.obnotec.model.FuelType;
import com.obnotec.model.FuelTypeDao;
import com.obnotec.model.PetrolStation;
import com.obnotec.model.PetrolStationDao;
import com.obnotec.model.Product;
import com.obnotec.model.ProductDao;
import com.obnotec.model.Purchase;
import com.obnotec.model.PurchaseDao;
import com.obnotec.model.RequestCache;
import com.obnotec.model.RequestCacheDao;
import com.obnotec.model.TargetPriceConfig;
import com.obnotec.model.TargetPriceConfigDao;
import com.obnotec.model.Text;
import com.obnotec.model.TextDao;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import junit.framework.Assert;

/**
 * Each method fetches its DAOs anew from openHelper.getSession(), so the class holds no state
 * beyond the helper and the singleton reference.
 */
public class DatabaseManager
{
    /**
     * Created once in the constructor; every method takes its DAOs and async sessions from this
     * helper's session.
     */
    private OpenHelper openHelper;
    /**
     * File name of the SQLite database handed to OpenHelper; changing it points the app at a
     * different database file.
     */
    private static final String kDatabaseName = "FuelConsumer.sqlite";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static DatabaseManager instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private DatabaseManager(final Context aContext)
    {
        this.openHelper = new OpenHelper(aContext, kDatabaseName, null);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the context of the
     * first call is used; later contexts are ignored because the existing instance is returned.
     */
    public static synchronized DatabaseManager getInstance(final Context aContext)
    {
        if (instance == null)
        {
            instance = new DatabaseManager(aContext);
        }
        return instance;
    }

    /**
     * Returns null when no registration is stored. greenDAO's unique() throws if more than one row
     * matches, and saveDeviceRegistration prevents that by clearing the table before each insert.
     */
    public DeviceRegistration loadDeviceRegistration()
    {
        final DeviceRegistrationDao deviceRegistrationDao = this.openHelper.getSession().getDeviceRegistrationDao();
        return deviceRegistrationDao.queryBuilder().unique(); // There should always be only one device registration within the database.
    }

    /**
     * Runs synchronously in one transaction, so the delete and the insert take effect together and
     * the table never holds more than one registration.
     */
    public void saveDeviceRegistration(final DeviceRegistration registration)
    {
        Assert.assertNotNull(registration);
        final DeviceRegistrationDao dao = this.openHelper.getSession().getDeviceRegistrationDao();
        this.openHelper.getSession().runInTx(new Runnable()
        {
            @Override
            public void run()
            {
                dao.deleteAll();
                dao.insertInTx(registration);
            }
        });
    }

    /**
     * uniqueOrThrow throws when no fuel type has this name, so callers must pass a stored name;
     * the assertion rejects null first.
     */
    public FuelType getFuelTypeByName(String fuelTypeName)
    {
        Assert.assertNotNull(fuelTypeName);
        FuelTypeDao fuelTypeDao = this.openHelper.getSession().getFuelTypeDao();
        return fuelTypeDao.queryBuilder().where(FuelTypeDao.Properties.Name.eq(fuelTypeName)).uniqueOrThrow();
    }

    /**
     * Wraps the id in a one-element list and delegates to getPetrolStationsDeepByIds. The
     * assertion throws AssertionFailedError when the id is not stored, so this is only for ids
     * known to exist.
     */
    public PetrolStation getPetrolStationById(final String petrolStationId, final String filteredFuelType)
    {
        Assert.assertNotNull(petrolStationId);
        Assert.assertNotNull(filteredFuelType);
        final List<String> tmpStationIDs = new ArrayList<>();
        tmpStationIDs.add(petrolStationId);
        List<PetrolStation> foundStations = this.getPetrolStationsDeepByIds(tmpStationIDs, filteredFuelType);
        Assert.assertTrue(foundStations.size() == 1);
        return foundStations.get(0);
    }

    /**
     * Writes synchronously; insertOrReplace overwrites an existing purchase with the same primary
     * key instead of failing.
     */
    public void storePurchase(final Purchase purchase)
    {
        Assert.assertNotNull(purchase);
        final PurchaseDao purchaseDao = this.openHelper.getSession().getPurchaseDao();
        purchaseDao.insertOrReplace(purchase);
    }

    /**
     * Loads every stored purchase, with no filter and no ordering clause.
     */
    public List<Purchase> getPurchases()
    {
        final PurchaseDao purchaseDao = this.openHelper.getSession().getPurchaseDao();
        final QueryBuilder<Purchase> purchaseQuery = purchaseDao.queryBuilder();
        return purchaseQuery.list();
    }

    /**
     * Empties the listed tables synchronously, one deleteAll after another. Request caches and
     * fuel types are not touched, so getRequestCacheByRequestType and getFuelTypeByName still find
     * rows stored before the reset.
     */
    public void resetDatabase()
    {
        final PetrolStationDao petrolStationsDao = this.openHelper.getSession().getPetrolStationDao();
        final BusinessHourDao businessHoursDao = this.openHelper.getSession().getBusinessHourDao();
        final FuelPriceDao fuelPriceDao = this.openHelper.getSession().getFuelPriceDao();
        final PurchaseDao purchaseDao = this.openHelper.getSession().getPurchaseDao();
        final ProductDao productDao = this.openHelper.getSession().getProductDao();
        final TextDao textDao = this.openHelper.getSession().getTextDao();
        final DeviceRegistrationDao deviceRegistrationDao = this.openHelper.getSession().getDeviceRegistrationDao();
        final TargetPriceConfigDao targetPriceConfigDao = this.openHelper.getSession().getTargetPriceConfigDao();
        final AdKeywordDao adKeywordDao = this.openHelper.getSession().getAdKeywordDao();

        petrolStationsDao.deleteAll();
        businessHoursDao.deleteAll();
        targetPriceConfigDao.deleteAll();
        fuelPriceDao.deleteAll();
        textDao.deleteAll();
        purchaseDao.deleteAll();
        productDao.deleteAll();
        deviceRegistrationDao.deleteAll();
        adKeywordDao.deleteAll();
    }

    /**
     * uniqueOrThrow turns a missing cache row into an exception rather than a null result, so a
     * cache row for the request type must exist before it is read.
     */
    public RequestCache getRequestCacheByRequestType(final String requestCacheType)
    {
        Assert.assertNotNull(requestCacheType);
        final RequestCacheDao requestCacheDao = this.openHelper.getSession().getRequestCacheDao();
        final RequestCache foundRequestCache = requestCacheDao.queryBuilder().where(RequestCacheDao.Properties.RequestType.eq(requestCacheType)).uniqueOrThrow();
        return foundRequestCache;
    }

    /**
     * update only changes the row matching the entity's key and inserts nothing.
     */
    public void updateRequestCache(final RequestCache requestCache)
    {
        Assert.assertNotNull(requestCache);
        final RequestCacheDao requestCacheDao = this.openHelper.getSession().getRequestCacheDao();
        requestCacheDao.update(requestCache);
    }

    /**
     * Returns all stored target price entries, as last written by saveTargetPriceConfiguration.
     */
    public List<TargetPriceConfig> getTargetPriceConfiguration()
    {
        final TargetPriceConfigDao targetPriceConfigDao = this.openHelper.getSession().getTargetPriceConfigDao();

        return targetPriceConfigDao.loadAll();
    }

    /**
     * Returns at once; the write runs in the background and the delegate hears the result on the
     * main thread. The listener is set before callInTx so that the queued operation's completion
     * is reported to it.
     */
    public void saveTargetPriceConfiguration(final PushNotificationConfiguration config, final IPushNotificationConfigPersistenceDelegate delegate)
    {
        Assert.assertNotNull(config);
        Assert.assertNotNull(delegate);

        final TargetPriceConfigDao targetPriceDao = this.openHelper.getSession().getTargetPriceConfigDao();
        final PetrolStationDao petrolStationDao = this.openHelper.getSession().getPetrolStationDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                // isCompletedSucessfully is false when the transaction threw. In that case
                // greenDAO rolls the transaction back and none of its changes are kept.
                if (operation.isCompletedSucessfully())
                    delegate.onPushNotificationConfigSuccessfullyPersisted(config);
                else
                    delegate.onErrorPersistingPushNotificationConfig();
            }
        });

        asyncSession.callInTx(new Callable<Void>() 
        {
            @Override
            public Void call() throws Exception
            {
                // Station flags and the target price table are updated in one transaction. The
                // stored target prices are always exactly the configuration's list, never merged
                // with older entries, and stations that left the configuration lose their flag.
                final List<String> configuredStationIds = new ArrayList<>();
                // Example: stations A and B are configured, and A and C were flagged before. The
                // query below returns only C, which loses its flag, and then A and B are written
                // from the configuration's own objects.
                for (PetrolStation station : config.getPetrolStations())
                    configuredStationIds.add(station.getPetrolStationId());
                List<PetrolStation> leftStations = petrolStationDao.queryBuilder().where(PetrolStationDao.Properties.HasTargetPrice.eq(true), PetrolStationDao.Properties.PetrolStationId.notIn(configuredStationIds)).list();
                for (PetrolStation station : leftStations)
                    station.setHasTargetPrice(false);
                petrolStationDao.updateInTx(leftStations);
                // updateInTx writes whole rows and only changes existing ones, so the
                // configuration's station objects decide every stored column of those stations.
                petrolStationDao.updateInTx(config.getPetrolStations());

                targetPriceDao.deleteAll();
                targetPriceDao.insertInTx(config.getTargetPrices());

                return null;
            }
        });
    }

    /**
     * Writes the given stations back and empties the target price table in one background
     * transaction. A failure reports through the same error callback as saving, so that callback
     * alone does not tell the delegate which operation failed.
     */
    public void deleteTargetPriceConfiguration(final List<PetrolStation> favoritePetrolStations, final IPushNotificationConfigPersistenceDelegate delegate)
    {
        Assert.assertNotNull(favoritePetrolStations);
        Assert.assertNotNull(delegate);

        final TargetPriceConfigDao targetPriceDao = this.openHelper.getSession().getTargetPriceConfigDao();
        final PetrolStationDao petrolStationDao = this.openHelper.getSession().getPetrolStationDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onPushNotificationConfigurationSuccessfullyDeleted();
                else
                    delegate.onErrorPersistingPushNotificationConfig();
            }
        });

        asyncSession.callInTx(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // The stations are written exactly as passed; this method does not change their
                // target price flag itself.
                petrolStationDao.updateInTx(favoritePetrolStations);

                targetPriceDao.deleteAll();

                return null;
            }
        });
    }

    /**
     * Loads stations by id, sorted by their Order column, and attaches their prices in memory. The
     * returned list is the query result itself: ids without a stored station are simply absent.
     */
    public List<PetrolStation> getPetrolStationsDeepByIds(final List<String> petrolStationIds, final String filteredFuelType)
    {
        Assert.assertNotNull(petrolStationIds);
        Assert.assertNotNull(filteredFuelType);

        final PetrolStationDao petrolStationDao = this.openHelper.getSession().getPetrolStationDao();
        final FuelPriceDao fuelPriceDao = this.openHelper.getSession().getFuelPriceDao();

        // Keyed by station id so that each price finds its station in constant time; the map only
        // serves for attaching prices and is not returned.
        Map<String, PetrolStation> petrolStationsMap = new LinkedHashMap<>();
        List<PetrolStation> petrolStations = petrolStationDao.queryBuilder().where(PetrolStationDao.Properties.PetrolStationId.in(petrolStationIds)).orderAsc(PetrolStationDao.Properties.Order).list();


        if (petrolStations != null)
        {
            for (PetrolStation tmpStation : petrolStations)
                petrolStationsMap.put(tmpStation.getPetrolStationId(), tmpStation);


            // One query fetches the prices of all found stations instead of one query per station.
            // Because it filters on the map's keys, every price's station id is a key and the
            // lookup below finds a station.
            List<FuelPrice> fuelPrices = fuelPriceDao.queryBuilder().where(FuelPriceDao.Properties.PetrolStationId.in(petrolStationsMap.keySet())).list();

            for (FuelPrice price : fuelPrices)
            {
                PetrolStation tmpStation = petrolStationsMap.get(price.getPetrolStationId());
                // Every price, whether current or history and of any fuel type, is appended to the
                // station's unbound list.
                tmpStation.getUnboundFuelPrices().add(price);

                // Example: a station holds a current and a history price of filteredFuelType plus
                // one price of another type. The unbound list gets all three, and the filtered
                // price is the current one. If several current prices of that type exist, the last
                // one in the query result wins.
                if (price.getFuelType().equals(filteredFuelType) && !price.getIsHistoryEntry())
                    tmpStation.setFilteredFuelPrice(price);
            }
        }
        return petrolStations;
    }

    /**
     * Replaces the stations of one cached request with a fresh answer. The lookups below run
     * synchronously on the calling thread; only the writes are queued as one background
     * transaction, after which the delegate gets the incoming stations on the main thread.
     */
    public void savePetrolStations(final ParsedPetrolStationResult petrolStations, final RequestCache cache, final IPetrolStationPersistenceDelegate delegate)
    {
        Assert.assertNotNull(petrolStations);
        Assert.assertNotNull(delegate);

        final List<PetrolStation> updatedPetrolStations = petrolStations.getPetrolStations();
        final List<String> petrolStationsWithTargetPriceIds = new ArrayList<>();
        final List<String> petrolStationIdsToDelete = new ArrayList<>();


        final PetrolStationDao petrolStationDao = this.openHelper.getSession().getPetrolStationDao();
        final BusinessHourDao businessHourDao = this.openHelper.getSession().getBusinessHourDao();
        final FuelPriceDao fuelPriceDao = this.openHelper.getSession().getFuelPriceDao();

        // A favorites request replaces only the favorite rows among its cached ids, and any other
        // request only the non-favorite rows. This way one kind of request never deletes stations
        // shown by the other.
        boolean shouldDeleteFavorites = cache.getRequestType().equals("com.obnotec.favorite_petrol_stations_request");

        // The target price flag is read from the stored rows because insertOrReplaceInTx replaces
        // those rows with the incoming stations, which would otherwise lose the flag.
        List<PetrolStation> stationsWithTargetPrice = petrolStationDao.queryBuilder().where(PetrolStationDao.Properties.HasTargetPrice.eq(true)).list();
        for (PetrolStation station : stationsWithTargetPrice)
            petrolStationsWithTargetPriceIds.add(station.getPetrolStationId());

        // Example: the cached ids are A and B, with A a favorite and B not. For a non-favorite
        // request only B is selected for deletion.
        List<PetrolStation> petrolStationsToDelete = petrolStationDao.queryBuilder().where(PetrolStationDao.Properties.PetrolStationId.in(cache.getCachedEntryIds())).where(PetrolStationDao.Properties.IsFavorite.eq(shouldDeleteFavorites)).list();

        for (PetrolStation station : updatedPetrolStations)
        {
            if (petrolStationsWithTargetPriceIds.contains(station.getPetrolStationId()))
                station.setHasTargetPrice(true);
        }

        for (PetrolStation station : petrolStationsToDelete)
            petrolStationIdsToDelete.add(station.getPetrolStationId());

        // Fuel prices are collected by station id and removed together with their stations, so no
        // child rows are left behind for a replaced station. Business hours are also removed for
        // every station of the answer, which brings its hours anew.
        final List<String> businessHourStationIds = new ArrayList<>(petrolStationIdsToDelete);
        for (PetrolStation station : updatedPetrolStations)
            businessHourStationIds.add(station.getPetrolStationId());
        // Continuing the example, an answer with B and C removes the business hours of B and C.
        // Fuel prices are removed only for B, the station in the delete list.
        List<BusinessHour> businessHoursToDelete = businessHourDao.queryBuilder().where(BusinessHourDao.Properties.PetrolStationId.in(businessHourStationIds)).list();
        List<FuelPrice> fuelPricesToDelete = fuelPriceDao.queryBuilder().where(FuelPriceDao.Properties.PetrolStationId.in(petrolStationIdsToDelete)).list();


        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onPetrolStationsSuccessfullyPersisted(updatedPetrolStations);
                else
                    delegate.onErrorPersistingPetrolStations();
            }
        });
        // Deletes come before inserts, so a station both in the delete list and in the answer,
        // like B, is deleted and then inserted again rather than the reverse.
        asyncSession.callInTx(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                businessHourDao.deleteInTx(businessHoursToDelete);
                petrolStationDao.deleteInTx(petrolStationsToDelete);
                fuelPriceDao.deleteInTx(fuelPricesToDelete);

                petrolStationDao.insertOrReplaceInTx(updatedPetrolStations);
                fuelPriceDao.insertInTx(petrolStations.getFuelPrices());
                businessHourDao.insertInTx(petrolStations.getBusinessHours());
                return null;
            }
        });
    }

    /**
     * Unlike products and ad keywords, texts are merged: insertOrReplaceInTx overwrites entries
     * with the same key and keeps all other stored texts.
     */
    public void saveTextEntries(final List<Text> texts, final ITextEntriesPersistenceDelegate delegate)
    {
        Assert.assertNotNull(texts);
        Assert.assertNotNull(delegate);

        final TextDao textDao = this.openHelper.getSession().getTextDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onTextEntriesSuccessfullyPersisted(texts);
                else
                    delegate.onErrorPersistingTextEntries();
            }
        });
        asyncSession.callInTx(new Callable<Void>() {
            @Override
            public Void call() throws Exception
            {
                textDao.insertOrReplaceInTx(texts);
                return null;
            }
        });
    }

    /**
     * Ids with no stored product are skipped. The query has no ordering clause, so the result
     * order is not tied to the order of idCollection.
     */
    public List<Product> getProductsByIds(final List<String> idCollection)
    {
        Assert.assertNotNull(idCollection);

        final ProductDao productDao = this.openHelper.getSession().getProductDao();

        return productDao.queryBuilder().where(ProductDao.Properties.Id.in(idCollection)).list();
    }

    /**
     * Same id lookup as getProductsByIds, on the ad keyword table.
     */
    public List<AdKeyword> getAdKeywordsByIds(final List<String> idCollection)
    {
        Assert.assertNotNull(idCollection);

        final AdKeywordDao adKeywordDao = this.openHelper.getSession().getAdKeywordDao();

        return adKeywordDao.queryBuilder().where(AdKeywordDao.Properties.Id.in(idCollection)).list();
    }

    /**
     * Replaces the whole keyword table. The delete and insert share one transaction, so if the
     * insert fails, the rollback keeps the previous keywords.
     */
    public void saveAdKeywords(final List<AdKeyword> keywords, final IAdKeywordPersistenceDelegate delegate)
    {
        Assert.assertNotNull(keywords);
        Assert.assertNotNull(delegate);

        final AdKeywordDao adKeywordDao = this.openHelper.getSession().getAdKeywordDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onAdKeywordsSuccessfullyPersisted(keywords);
                else
                    delegate.onErrorPersistingAdKeywords();
            }
        });

        asyncSession.callInTx(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                adKeywordDao.deleteAll();
                adKeywordDao.insertInTx(keywords);
                return null;
            }
        });
    }

    /**
     * Replaces the product table the same way saveAdKeywords replaces keywords: all old rows go
     * and exactly the given products remain.
     */
    public void saveProducts(final List<Product> products, final IProductPersistenceDelegate delegate)
    {
        Assert.assertNotNull(products);
        Assert.assertNotNull(delegate);

        final ProductDao productDao = this.openHelper.getSession().getProductDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onProductsSuccessfullyPersisted(products);
                else
                    delegate.onErrorPersistingProducts();
            }
        });

        asyncSession.callInTx(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                productDao.deleteAll();
                productDao.insertInTx(products);
                return null;
            }
        });
    }

    /**
     * Same id lookup for texts; an empty result means none of the ids is stored.
     */
    public List<Text> getTextEntriesByIds(final List<String> textIds)
    {
        Assert.assertNotNull(textIds);

        final TextDao textDao = this.openHelper.getSession().getTextDao();

        return textDao.queryBuilder().where(TextDao.Properties.Id.in(textIds)).list();
    }

    /**
     * Replaces the stored history prices of one station. The delete runs synchronously on the
     * calling thread before the insert is queued. It is therefore not part of the background
     * transaction and has already taken effect when either callback runs.
     */
    public void saveFuelPriceHistoryEntries(final PetrolStation petrolStation, final List<FuelPrice> fuelPrices, final IFuelPriceHistoryPersistenceDelegate delegate)
    {
        Assert.assertNotNull(fuelPrices);
        Assert.assertNotNull(delegate);

        final FuelPriceDao fuelPriceDao = this.openHelper.getSession().getFuelPriceDao();
        // Matches only this station's rows with IsHistoryEntry true, so its current prices stay.
        DeleteQuery<FuelPrice> pricesDeleteQuery = fuelPriceDao.queryBuilder().where(FuelPriceDao.Properties.PetrolStationId.eq(petrolStation.getPetrolStationId()), FuelPriceDao.Properties.IsHistoryEntry.eq(true)).buildDelete();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.onFuelPricesSuccessfullyPersisted(fuelPrices);
                else
                    delegate.onErrorPersistingFuelPrices();

            }
        });

        // executeDeleteWithoutDetachingEntities removes the rows in SQL but leaves any FuelPrice
        // objects already loaded in the session attached.
        pricesDeleteQuery.executeDeleteWithoutDetachingEntities();

        asyncSession.callInTx(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // The new prices are inserted as given. For getHistoricFuelPrices to find them,
                // each must carry this station's id, the history flag and the remote id of its
                // current price.
                fuelPriceDao.insertInTx(fuelPrices);
                return null;
            }
        });
    }

    /**
     * updateInTx writes every column of the entity, not only the favorite flag, so any other
     * unsaved change on station is stored as well. Both callbacks receive the same station object.
     */
    public void updatePetrolStationFavoriteStatus(final PetrolStation station, final IPetrolStationFavoritePersistenceToggleDelegate delegate)
    {
        Assert.assertNotNull(station);
        Assert.assertNotNull(delegate);

        final PetrolStationDao petrolStationDao = this.openHelper.getSession().getPetrolStationDao();
        final AsyncSession asyncSession = this.openHelper.getSession().startAsyncSession();

        asyncSession.setListenerMainThread(new AsyncOperationListener()
        {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation)
            {
                if (operation.isCompletedSucessfully())
                    delegate.favoriteStatusOfPetrolStationSuccessfullyPersisted(station);
                else
                    delegate.errorPersistingFavoriteStatusOfPetrolStation(station);
            }
        });

        asyncSession.callInTx(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                petrolStationDao.updateInTx(station);
                return null;
            }
        });
    }

    /**
     * Returns this station's history entries whose RemoteId equals that of currentFuelPrice, so
     * history is grouped by remote id. The two where calls add conditions that are combined with
     * AND.
     */
    public List<FuelPrice> getHistoricFuelPrices(final PetrolStation petrolStation, final FuelPrice currentFuelPrice)
    {
        final FuelPriceDao fuelPriceDao = this.openHelper.getSession().getFuelPriceDao();
        final QueryBuilder<FuelPrice> fuelPriceHistoryQuery = fuelPriceDao.queryBuilder().where(FuelPriceDao.Properties.PetrolStationId.eq(petrolStation.getPetrolStationId()), FuelPriceDao.Properties.IsHistoryEntry.eq(true)).where(FuelPriceDao.Properties.RemoteId.eq(currentFuelPrice.getRemoteId()));

        return fuelPriceHistoryQuery.list();
    }

}
