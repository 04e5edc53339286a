package com.ObnoTec.Benzinpreise.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ObnoTec.Benzinpreise.MainApplication;
import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.actionbarsherlock.app.SherlockFragment;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.analytics.Tracker;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.callback.IBaseWebserviceDelegate;

/**
 * Abstract base class for all fragments of the application.
 * This class extends from <code>com.actionbarsherlock.app.SherlockFragment</code>.
 * 
 *
 */
public abstract class BaseFragment extends SherlockFragment implements IBaseWebserviceDelegate {

	//Member variables
	private Tracker googleAnalyticsTracker;	
	protected RequestCachingLogic cachingLogic;
	protected DatabaseManager databaseManager;
	protected WebserviceAdapter webserviceAdapter;
	protected SuperCardToast toast;
	protected ApplicationConfiguration appConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is already available here, and every field below depends on it.
		super.onCreate(savedInstanceState);
		
		//Create/fetch general objects
		cachingLogic = RequestCachingLogic.getInstance(getActivity());
		databaseManager = DatabaseManager.getInstance(getActivity());
		webserviceAdapter = WebserviceAdapter.getInstance();
		appConfig = ApplicationConfiguration.getInstance(getActivity());
		
		//Create/fetch tracking object
		googleAnalyticsTracker = ((MainApplication)getActivity().getApplication()).getAnalyticsTracker();	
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
			// The toast is bound to the host activity, not to the fragment's view, so a detached
			// fragment cannot create one.
			toast = new SuperCardToast(getActivity(), SuperToast.Type.PROGRESS);
			toast.setText(getString(textResourceId));
			toast.setIndeterminate(true);
			toast.show();
		}
	}
	
	/**
	 * Does nothing when no toast was ever created or the last one is already gone.
	 */
	protected void dismissToast() {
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
		// Checked before building, because a detached fragment has no activity to build the dialog
		// on. Unlike BaseDetailActivity, the finishing state is not checked again when the
		// runnable runs.
		if(getActivity() != null && !getActivity().isFinishing()) {
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
			alertBuilder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
			
			// show() is moved to the UI thread so this method can be called from a webservice
			// callback on another thread.
			getActivity().runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					alertBuilder.show();
				}
			});
		}
	}

	//Implementation of IBaseWebserviceDelegate		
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
}
