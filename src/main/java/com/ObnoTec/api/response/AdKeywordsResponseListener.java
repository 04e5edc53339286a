/*
 * Parses a keyword response string into AdKeyword objects and hands them to the delegate, which
 * must implement IAdKeywordsDelegate for the cast in onResponse to succeed.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IAdKeywordsDelegate;
import com.obnotec.api.callback.IBaseWebserviceDelegate;
import com.obnotec.api.parsing.AdKeywordsResponseParser;
import com.obnotec.model.AdKeyword;

import java.util.List;

public class AdKeywordsResponseListener extends BaseResponseListener implements Response.Listener<String> {


    public AdKeywordsResponseListener(IBaseWebserviceDelegate delegate) {
        super(delegate);
    }


    @Override
    public void onResponse(String responseString) {

        List<AdKeyword> adKeywords;
        try {

            adKeywords = AdKeywordsResponseParser.parseResponse(responseString);

        } catch(Exception e) {
            // On any parse exception the delegate is told and the method returns, so
            // onAdKeywordsReceived never runs without a parsed list.
            delegate.webserviceRequestFailed(e);
            e.printStackTrace();
            return;
        }

        ((IAdKeywordsDelegate)delegate).onAdKeywordsReceived(adKeywords);
    }

}
