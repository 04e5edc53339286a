/*
 * Opens the app's SQLite database through the DaoMaster helper, keeps one DaoMaster and one
 * DaoSession over it, and seeds fixed rows when the database is created. The constructor opens a
 * writable database at once, which makes the platform call onCreate or onUpgrade on first open or
 * on a version change. onCreate stores the database it is handed and inserts three fuel types and
 * six request cache entries in one transaction. Callers reach the data through getSession, which
 * builds the master and session on first use and then always returns the same objects.
 */
package com.ObnoTec.Benzinpreise.logic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnotec.model.DaoMaster;
import com.obnotec.model.DaoSession;
import com.obnotec.model.FuelType;
import com.obnotec.model.FuelTypeDao;
import com.obnotec.model.RequestCache;
import com.obnotec.model.RequestCacheDao;

import java.util.ArrayList;
import java.util.List;

public class OpenHelper extends DaoMaster.OpenHelper {
	
	private DaoMaster masterDao;
	
	private DaoSession session;
	
	private SQLiteDatabase database;
	
	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
		
		// During this call onCreate may already run and fill database, masterDao and session; this
		// assignment then stores the same handle that onCreate received.
		database = getWritableDatabase();
	}
	
	public DaoMaster getMasterDao() {
		if (masterDao == null) {
			masterDao = new DaoMaster(database);
		}
		return masterDao;
	}
	
	public DaoSession getSession() {
		if (session == null) {
			session = getMasterDao().newSession();
		}
		return session;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		
		// This must come before seeding: during the constructor's first open the field is still
		// null, and getMasterDao would otherwise build the DaoMaster over null.
		this.database = db;
		this.seedApplicationDatabase();
	}
	
	private void seedApplicationDatabase() {
		final FuelTypeDao fuelTypeDao = this.getSession().getFuelTypeDao();
		
		final RequestCacheDao requestCacheDao = this.getSession().getRequestCacheDao();
		
		// Populate initial fuel type entries
		final List<FuelType> fuelTypes = new ArrayList<FuelType>(3);
		
		FuelType fuelTypeE10 = new FuelType();
		fuelTypeE10.setName("E10");
		fuelTypes.add(fuelTypeE10);
		
		FuelType fuelTypeE5 = new FuelType();
		fuelTypeE5.setName("E5");
		fuelTypes.add(fuelTypeE5);
		
		FuelType fuelTypeDiesel = new FuelType();
		fuelTypeDiesel.setName("Diesel");
		fuelTypes.add(fuelTypeDiesel);
		
		// Populate initial request cache entries
		final List<RequestCache> requestCaches = new ArrayList<RequestCache>();
		RequestCache surroundingPetrolStationsCache = new RequestCache();
		surroundingPetrolStationsCache.setRequestType("com.obnotec.surrounding_petrol_stations_request");
		surroundingPetrolStationsCache.setExpiresAfter(1);
		requestCaches.add(surroundingPetrolStationsCache);
		
		RequestCache favoritePetrolStationsCache = new RequestCache();
		favoritePetrolStationsCache.setRequestType("com.obnotec.favorite_petrol_stations_request");
		favoritePetrolStationsCache.setExpiresAfter(1);
		requestCaches.add(favoritePetrolStationsCache);
		
		RequestCache targetLocationPetrolStationsCache = new RequestCache();
		targetLocationPetrolStationsCache.setRequestType("com.obnotec.target_location_petrol_stations_request");
		targetLocationPetrolStationsCache.setExpiresAfter(1);
		requestCaches.add(targetLocationPetrolStationsCache);
		
		RequestCache adKeywordsCache = new RequestCache();
		adKeywordsCache.setRequestType("com.obnotec.ad_keywords_request");
		adKeywordsCache.setExpiresAfter(12);
		requestCaches.add(adKeywordsCache);
		
		RequestCache inAppPurchaseProducts = new RequestCache();
		inAppPurchaseProducts.setRequestType("com.obnotec.in_app_purchase_products");
		inAppPurchaseProducts.setExpiresAfter(20);
		requestCaches.add(inAppPurchaseProducts);
		
		RequestCache imprintCache = new RequestCache();
		imprintCache.setRequestType("com.obnotec.imprint_request");
		imprintCache.setExpiresAfter(20);
		requestCaches.add(imprintCache);
		
		// Both inserts run in one transaction, so a failure leaves neither the fuel types nor the
		// cache entries half written.
		this.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				fuelTypeDao.insertInTx(fuelTypes);
				
				requestCacheDao.insertInTx(requestCaches);
			}
		});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade discards all tables and their data, whatever the old version, then
		// rebuilds and reseeds them through onCreate.
		DaoMaster.dropAllTables(db, true);
		this.onCreate(db);
	}
}
