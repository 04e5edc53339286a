/*
 * Keeps a process-wide in-memory map of stored purchases keyed by product identifier, filled from
 * DatabaseManager and extended by storePurchase. getInstance creates the single instance on its
 * first call. After that it reloads from the database only when loadPurchasedProducts is true, and
 * the delegate argument is kept only from the first call. Each load reports the restored purchases
 * to that delegate.
 */
package com.ObnoTec.Benzinpreise.logic.purchase;

import android.content.Context;

import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.purchase.callback.IPurchaseLogicDelegate;
import com.obnotec.model.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class PurchaseLogic {
	
	/** The instance singleton. */
	private static PurchaseLogic instance;
	
	/** The logic delegate. */
	private IPurchaseLogicDelegate delegate;
	
	/** The database manager. */
	private DatabaseManager databaseManager;
	
	/** The previous purchases that have been stored. */
	private HashMap<String, Purchase> purchases;
	
	private PurchaseLogic(Context context, IPurchaseLogicDelegate delegate) {
		this.databaseManager = DatabaseManager.getInstance(context);
		
		this.delegate = delegate;
		
		loadPreviousPurchases();
	}
	
	public static synchronized PurchaseLogic getInstance(Context context, IPurchaseLogicDelegate delegate, boolean loadPurchasedProducts) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(delegate);
		
		if (instance == null) {
			instance = new PurchaseLogic(context, delegate);
		} else if (loadPurchasedProducts) {
			instance.loadPreviousPurchases();
		}
		
		return instance;
	}
	
	public boolean isPurchased(String productIdentifier) {
		Assert.assertNotNull(productIdentifier);
		
		boolean purchaseValid = false;
		
		Purchase previousPurchase = purchases.get(productIdentifier);
		if (previousPurchase != null) {
			// Check Checksum
			String checksumString = new String(previousPurchase.getChecksum());
			// A purchase counts only when its checksum bytes, read as a string with the default
			// charset, equal the identifier; storePurchase writes the identifier's own bytes, so
			// its entries pass.
			purchaseValid = checksumString.equals(productIdentifier);
		}
		
		return purchaseValid;
	}
	
	public void storePurchase(String productIdentifier) {
		Assert.assertNotNull(productIdentifier);
		
		Purchase purchase = new Purchase();
		purchase.setIdentifier(productIdentifier);
		purchase.setDate(new Date());
		purchase.setChecksum(productIdentifier.getBytes()); // TODO: Implement a secure checksum generation method
		
		databaseManager.storePurchase(purchase);
		
		// The database write comes first and the map is updated only afterwards; storing the same
		// identifier again replaces the earlier entry.
		purchases.put(productIdentifier, purchase);
	}
	
	public List<String> getPreviousPurchasedProductIdentifiers() {
		return new ArrayList<String>(purchases.keySet());
	}
	
	private void loadPreviousPurchases() {
		// Load purchases from database
		this.purchases = new HashMap<String, Purchase>();
		List<Purchase> previousPurchases = this.databaseManager.getPurchases();
		
		// When the database returns null, the map stays empty and the delegate is not called.
		if (previousPurchases != null) {
			for (Purchase purchase : previousPurchases) {
				this.purchases.put(purchase.getIdentifier(), purchase);
			}
			
			this.delegate.cachedPurchaseHistoryRestored(new ArrayList<Purchase>(this.purchases.values()));
		}
	}
}
