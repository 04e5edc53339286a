package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.Product;

import java.util.List;

/**
 * Delegate base for classes which provide Product (entity) persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface IProductPersistenceDelegate {
	
	/**
	 * Callback if a list of products was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param products
	 *            The product list that was successfully persisted.
	 */
	public void onProductsSuccessfullyPersisted(List<Product> products);
	
	/**
	 * Callback if an error occurred persisting products list. <br>
	 * <br>
	 */
	public void onErrorPersistingProducts();
}
