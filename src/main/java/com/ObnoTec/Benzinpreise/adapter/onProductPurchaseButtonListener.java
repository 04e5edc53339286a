/*
 * Callback through which the store list reports a tapped purchase button.
 */
package com.ObnoTec.Benzinpreise.adapter;

import com.obnotec.model.Product;

public interface onProductPurchaseButtonListener {

    public void onPurchaseProductButtonTapped(Product product);
}
