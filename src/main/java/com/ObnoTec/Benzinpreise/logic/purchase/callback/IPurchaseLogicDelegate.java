/*
 * Callback that receives the list of purchases restored from a cached history.
 */
package com.ObnoTec.Benzinpreise.logic.purchase.callback;

import com.obnotec.model.Purchase;

import java.util.List;

public interface IPurchaseLogicDelegate {

	public void cachedPurchaseHistoryRestored(List<Purchase> anInAppPurchaseList);
}
