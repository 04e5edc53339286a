/*
 * Parses an imprint response into Text entries and reports the first one to the delegate, or calls
 * onNothingReceived when none came back.
 */
package com.obnotec.api.response;

import android.util.Log;

import com.android.volley.Response;
import com.obnotec.api.callback.IImprintWebserviceDelegate;
import com.obnotec.api.parsing.TextResponseParser;
import com.obnotec.model.Text;

import java.util.List;

public class ImprintResponseListener extends BaseResponseListener implements Response.Listener<String> {

    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();


    public ImprintResponseListener(IImprintWebserviceDelegate delegate) {
        super(delegate);
    }


    @Override
    public void onResponse(String responseString) {

        try {

            List<Text> imprintList = TextResponseParser.parseResponse(responseString);

            // A null or empty list counts as no imprint; with several entries only the first is
            // used, so three entries yield imprintList.get(0).
            if(imprintList != null && imprintList.size() > 0) {
                Text imprint = imprintList.get(0);
                ((IImprintWebserviceDelegate)delegate).onImprintReceived(imprint);
            } else {
                ((IImprintWebserviceDelegate)delegate).onNothingReceived();
            }

        } catch (Exception e) {
            // The stack trace is logged before the delegate is told, so it is kept whatever the
            // delegate does with the exception.
            Log.e(TAG, "Parsing of imprint response failed: ", e);
            delegate.webserviceRequestFailed(e);
        }

    }

}
