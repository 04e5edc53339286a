package com.ObnoTec.Benzinpreise.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ObnoTec.Benzinpreise.MainApplication;
import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.AdActivity;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.analytics.Tracker;
import com.obnotec.api.callback.IBaseWebserviceDelegate;

/**
 * Abstract base class for all detail activities.
 * This class extends from <code>AdActivity</code>.
 * 
 *
 */
public abstract class BaseDetailActivity extends AdActivity implements IBaseWebserviceDelegate {

	//Member variables
	private ActionBar actionBar;
	protected Tracker googleAnalyticsTracker;
	protected SuperCardToast toast;
	protected ApplicationConfiguration appConfig;
	
	/**
	 * Requires an action bar. If getSupportActionBar() returns null, the setup below throws a
	 * NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//Creating/fetching objects
		googleAnalyticsTracker = ((MainApplication)getApplication()).getAnalyticsTracker();
		appConfig = ApplicationConfiguration.getInstance(this);
		
		//Action bar setup
		actionBar = getSupportActionBar();
		// Shows the up arrow. Its click arrives as android.R.id.home and is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);		
	}	
	
	/**
	 * This method shows a toast with the given text.
	 * 
	 * @param textResourceId The resource id of the text to show.
	 */
	protected void showToast(final int textResourceId) {
		// A toast that is still showing is reused and only gets new text, so repeated calls never
		// stack several progress toasts.
		if(toast != null && toast.isShowing()) {
			toast.setText(getString(textResourceId));
		} else {
			// Otherwise a new indeterminate progress toast replaces the field, and the previous,
			// no longer showing instance is dropped.
			toast = new SuperCardToast(this, SuperToast.Type.PROGRESS);
			toast.setText(getString(textResourceId));
			toast.setIndeterminate(true);
			toast.show();
		}
	}
	
	protected void dismissToast() {
		// Does nothing when no toast was ever created or the last one is already gone.
		if(toast != null && toast.isShowing()) {
			toast.dismiss();
		}
	}	
	
	/**
	 * This method simply creates and shows an AlertDialog with the given parameters.
	 * Simply call this method inside the exception-handling part of your code,
	 * e.g. in <code>webserviceRequestFailed()</code>.
	 * 
	 * @param title Title of the AlertDialog
	 * @param message Message to display
	 * @param positiveButtonTitle Title of the positive button.
	 * @param positiveButtonClickListener OnClickListener for the positive button.
	 * @param negativeButtonTitle Title of the negative button.
	 * @param negativeButtonClickListener OnClickListener for the negative button.
	 */
	protected void showAlertDialog(final int title, final int message,
								final int positiveButtonTitle,
								final DialogInterface.OnClickListener positiveButtonClickListener,
								final int negativeButtonTitle,
								final DialogInterface.OnClickListener negativeButtonClickListener) {
		
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
		alertBuilder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
		
		// The builder is prepared on the calling thread, but show() always runs on the UI thread,
		// so this method can be called from a webservice callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Checked when the runnable runs rather than at call time, so no dialog is shown
				// on an activity that started finishing in between.
				if(!BaseDetailActivity.this.isFinishing()) {
					alertBuilder.show();
				}
			}
		});
	}
	
	//IBaseWebserviceDelegate implementation		
	@Override
	public void webserviceRequestFailed(Exception error) {
		// Default failure handling. The dialog's buttons hand control to the subclass's retry or
		// cancel hook, and the exception itself is not displayed.
		showAlertDialog(R.string.request_failed_title, R.string.request_failed_message, R.string.retry_button_title, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				retryWebserviceRequest();
			}
		}, R.string.common_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelWebserviceRequest();
			}
		});			
	}
	
	/**
	 * This method retries the request that has failed previously.
	 */
	protected abstract void retryWebserviceRequest();
	
	/**
	 * This method cancels a failed request.
	 */
	protected abstract void cancelWebserviceRequest();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// Up only finishes this activity and starts no parent, so the user returns to whatever
			// lies below it on the back stack.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
	/**
	 * Null until onCreate has run.
	 */
	public ActionBar getConfiguredActionBar() {
		return actionBar;
	}
}
