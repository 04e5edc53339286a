/*
 * Parses the in-app purchase product list and hands it to the delegate, which must implement
 * IInAppPurchaseDelegate; failures are logged and reported as request failures.
 */
package com.obnotec.api.response;

import android.util.Log;

import com.android.volley.Response;
import com.obnotec.api.callback.IBaseWebserviceDelegate;
import com.obnotec.api.callback.IInAppPurchaseDelegate;
import com.obnotec.api.parsing.InAppPurchaseProductsResponseParser;
import com.obnotec.model.Product;

import java.util.List;

public class InAppPurchaseProductsResponseListener extends BaseResponseListener implements Response.Listener<String> {

	/**
	 * Holds the class name as the log tag, read from the first frame of a new exception's stack
	 * trace.
	 */
	private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
	
	
	public InAppPurchaseProductsResponseListener(IBaseWebserviceDelegate delegate) {
		super(delegate);
	}
	
	
	@Override
	public void onResponse(String responseString) {

		try {

			List<Product> products = InAppPurchaseProductsResponseParser.parseResponse(responseString);
			((IInAppPurchaseDelegate)delegate).onInAppPurchaseProductsReceived(products);

		} catch (Exception e) {
			// The catch covers both parsing and the delegate callback, so a failure in either ends
			// up here.
			Log.e(TAG, "Parsing of in app purchase products response failed: ", e);
			delegate.webserviceRequestFailed(e);
		}
		
	}
	
}
