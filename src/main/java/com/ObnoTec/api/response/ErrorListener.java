/*
 * Routes each Volley error for a request to the delegate's webserviceRequestFailed, the same
 * method the success listeners call when parsing fails.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnotec.api.callback.IBaseWebserviceDelegate;

public class ErrorListener extends BaseResponseListener implements Response.ErrorListener {

    public ErrorListener(IBaseWebserviceDelegate delegate) {
        super(delegate);
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        delegate.webserviceRequestFailed(volleyError);
    }
}
