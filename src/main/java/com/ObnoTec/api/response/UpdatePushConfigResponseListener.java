/*
 * Confirms a saved push configuration to the delegate by handing back the configuration given at
 * construction; the response body is ignored.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IBaseWebserviceDelegate;
import com.obnotec.api.callback.IPushNotificationConfigurationDelegate;
import com.obnotec.api.model.push.PushNotificationConfiguration;

public class UpdatePushConfigResponseListener extends BaseResponseListener implements Response.Listener<String> {


    private PushNotificationConfiguration config;

    public UpdatePushConfigResponseListener(PushNotificationConfiguration config, IBaseWebserviceDelegate delegate) {
        super(delegate);
        this.config = config;
    }


    /**
     * The delegate must implement IPushNotificationConfigurationDelegate, because the constructor
     * accepts any IBaseWebserviceDelegate and the cast otherwise throws.
     */
    @Override
    public void onResponse(String responseString) {

        ((IPushNotificationConfigurationDelegate)delegate).onPushConfigurationSuccessfullySaved(config);

    }

}
