/*
 * Callback receiving the list of in-app purchase products, or a request failure.
 */
package com.obnotec.api.callback;

import com.obnotec.model.Product;

import java.util.List;

public interface IInAppPurchaseDelegate extends IBaseWebserviceDelegate {
    void onInAppPurchaseProductsReceived(List<Product> list);
}
