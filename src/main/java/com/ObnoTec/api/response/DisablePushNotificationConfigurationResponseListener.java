/*
 * Reports a successful push disable to the delegate as soon as any response arrives, without
 * reading the body; the constructor's parameter type guarantees the cast.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IPushNotificationConfigurationDelegate;

public class DisablePushNotificationConfigurationResponseListener extends BaseResponseListener implements Response.Listener<String> {


    public DisablePushNotificationConfigurationResponseListener(IPushNotificationConfigurationDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onResponse(String responseString) {

        ((IPushNotificationConfigurationDelegate)delegate).onPushConfigurationSuccessfullyDisabled();

    }
}
