package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.api.model.push.PushNotificationConfiguration;

/**
 * Delegate base for classes which provide Push Notification Configuration persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface IPushNotificationConfigPersistenceDelegate {
	
	/**
	 * Callback if a Push Notification Configuration was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param pushNotificationConfig
	 *            The {@link PushNotificationConfiguration}.
	 */
	public void onPushNotificationConfigSuccessfullyPersisted(PushNotificationConfiguration pushNotificationConfig);
	
	/**
	 * Callback if the push notification configuration was successfully deleted.
	 */
	public void onPushNotificationConfigurationSuccessfullyDeleted();
	
	/**
	 * Callback if an error occurred persisting the push notification configuration. <br>
	 * <br>
	 */
	public void onErrorPersistingPushNotificationConfig();
}
