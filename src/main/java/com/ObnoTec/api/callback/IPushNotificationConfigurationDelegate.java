/*
 * Callback for push notification configuration: confirms disabling, returns the saved
 * configuration after saving, or reports a failure.
 */
package com.obnotec.api.callback;

import com.obnotec.api.model.push.PushNotificationConfiguration;

public interface IPushNotificationConfigurationDelegate extends IBaseWebserviceDelegate {
    void onPushConfigurationSuccessfullyDisabled();

    void onPushConfigurationSuccessfullySaved(PushNotificationConfiguration pushNotificationConfiguration);
}
