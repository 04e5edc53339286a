/*
 * Callbacks through which GCMTokenRecorder reports a token or its failure.
 */
package com.ObnoTec.Benzinpreise.push.callback;

public interface IGCMTokenRecorderDelegate {

	public void onErrorReceivingGCMToken(Exception ex);
	public void onGCMTokenReceived(String token);
}
