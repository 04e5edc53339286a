/*
 * Fetches a Google Cloud Messaging registration token for a sender ID off the main thread and
 * hands the result to a delegate. An AsyncTask registers in doInBackground and, on success,
 * reports the token from onPostExecute on the main thread.
 */
package com.ObnoTec.Benzinpreise.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ObnoTec.Benzinpreise.push.callback.IGCMTokenRecorderDelegate;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import junit.framework.Assert;

public class GCMTokenRecorder {

	/**
	 * The top frame of a stack trace made in the static initializer names this class, so the log
	 * tag is its fully qualified name.
	 */
	private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
	
	public static void retrieveToken(final String senderID, final IGCMTokenRecorderDelegate delegate, final Context context) {

		// All three arguments are required; a null one fails the JUnit assertion before any task
		// starts.
		Assert.assertNotNull(senderID);
		Assert.assertNotNull(delegate);
		Assert.assertNotNull(context);

	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {

				// Set to null if registration throws. In that case the error callback fires on the
				// background thread, and onPostExecute passes no token on.
				String pushToken = "";

				try {
					GoogleCloudMessaging gcm;
					gcm = GoogleCloudMessaging.getInstance(context);
			        pushToken = gcm.register(senderID);
					Log.i(TAG, "Successfully received gcm registration token");
				} catch (IOException ex) {
					Log.e(TAG, String.format("Unable to retrieve Push registration id: %1$s", ex.toString()));
			        delegate.onErrorReceivingGCMToken(ex);
			        pushToken = null;
				}
	            return pushToken;
	        }

			@Override
	        protected void onPostExecute(String pushToken) {
	        	if (pushToken != null) delegate.onGCMTokenReceived(pushToken);
	        }
	    }.execute(null, null, null);
	}
}
