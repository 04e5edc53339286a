/*
 * Lets the user search a place in an action-bar text field and shows petrol stations around it in
 * a tabbed pager. Each text change asks the webservice for place autocompletions, which fill the
 * dropdown adapter, and picking one geocodes it on a background thread. The first geocoded place
 * builds the pager and tabs; later places and tab switches hand the location to the current page
 * through IPetrolStationsAtTargetLocationFragment. selectedTargetLocation holds the last geocoded
 * place and is cleared by the clear button or a tap on the field. The action bar switches to the
 * search layout in onViewCreated and is restored in onDestroyView.
 */
package com.ObnoTec.Benzinpreise.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.common.BaseFragment;
import com.ObnoTec.Benzinpreise.adapter.PetrolStationLookupPagerAdapter;
import com.ObnoTec.Benzinpreise.adapter.PlacesAutoCompleteAdapter;
import com.ObnoTec.Benzinpreise.common.UI;
import com.ObnoTec.Benzinpreise.fragments.interfaces.IPetrolStationsAtTargetLocationFragment;
import com.ObnoTec.Benzinpreise.views.ClearableAutoCompleteTextView;
import com.ObnoTec.Benzinpreise.views.OnClearButtonClickListener;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.astuetz.PagerSlidingTabStrip;
import com.obnotec.api.callback.IGooglePlacesAutocompleteDelegate;
import com.obnotec.api.model.google.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class PetrolStationLookupFragment extends BaseFragment implements AdapterView.OnItemClickListener,
																	     TextWatcher,
																	     IGooglePlacesAutocompleteDelegate,
																	     ViewPager.OnPageChangeListener,
																	     OnClearButtonClickListener,
																	     View.OnClickListener
{
	/* Statics */
	private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
	
	/* Member variables */
	private Location selectedTargetLocation;
	/**
	 * Created anew with each search layout; receives the autocompletion results.
	 */
	private PlacesAutoCompleteAdapter autocompleteAdapter;
	/**
	 * Null until the first place is geocoded; onPostExecute uses that to choose between building
	 * the pager and reloading a page.
	 */
	private PetrolStationLookupPagerAdapter viewPagerAdapter;
	
	/* UI references */
	private View contentView;
	private ClearableAutoCompleteTextView locationSearchTextField;
	/**
	 * Shown while an autocompletion or geocoding request runs.
	 */
	private ProgressBar placeLookupProgressIndicator;
	private ViewPager viewPager;
	private PagerSlidingTabStrip viewScopeTabs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// locationSearchTextField is assigned in onViewCreated, so this relies on the view having
		// been created.
		UI.hideSoftKeyboard(getSherlockActivity(), locationSearchTextField.getWindowToken());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Puts back the title display options that setupActionBarSearchLayout replaced.
		restoreDefaultActionBarLayout();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.petrol_station_lookup, container, false);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		// Creates locationSearchTextField and the progress bar that later callbacks and onPause
		// rely on. Setup runs with each new view, as the restore runs on each onDestroyView.
		setupActionBarSearchLayout();
	}
	
	/*************************************************/
	/************* Autocompletion result *************/
	/*************************************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the dropdown adapter that holds the suggested places.
		final Place selectedPlace = autocompleteAdapter.getItem(position);
		
		placeLookupProgressIndicator.setVisibility(View.VISIBLE);
		// The geocoder may ask the network, so it runs off the UI thread; the rest follows in
		// onPostExecute.
		new AsyncTask<Void, Void, Location>() {
			@Override
			protected Location doInBackground(Void... params) {
				return geocodePlace(selectedPlace);
			}
			
			@Override
			protected void onPostExecute(Location geocodedLocation) {
				// Hidden before the checks, so the indicator goes away whether or not the result
				// is used.
				placeLookupProgressIndicator.setVisibility(View.INVISIBLE);
				
				// A fragment that left the screen meanwhile has nothing to show the place in.
				if (!isAdded()) {
					return;
				}
				
				// A place that could not be geocoded keeps the previous selection and its stations.
				if (geocodedLocation == null) {
					displayUnableToGeocodeLocationWarning();
					return;
				}
				// Kept for onPageSelected, so switching tabs reloads the newly shown tab for this
				// place.
				selectedTargetLocation = geocodedLocation;
				
				UI.hideSoftKeyboard(getSherlockActivity(), locationSearchTextField.getWindowToken());
				
				/* Clear old petrol station list data */
				cachingLogic.clearRequestCache("com.obnotec.target_location_petrol_stations_request");
				
				// setupSlidingTabStrip sets both together, so after the first geocoded place only
				// the reload branch runs.
				if (viewPagerAdapter == null ||
					viewScopeTabs == null)
				{
					/* View pager not yet initialized, setup pager and tabs */
					setupSlidingTabStrip(selectedTargetLocation);
				} else {
					/* Only reload listdata for current tab */
					Fragment currentFragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
					((IPetrolStationsAtTargetLocationFragment) currentFragment).reloadStationsForLocation(selectedTargetLocation);
				}
			}
		}.execute();
	}
	
	@Override
	public void onClearButtonClick(View sender) {
		// Dropping the selection makes onPageSelected stop reloading tabs; stations already listed
		// stay.
		selectedTargetLocation = null;
	}
	
	@Override
	public void onClick(View v) {
		/* TextField tapped. Clear textfield */
		locationSearchTextField.setText("");
		selectedTargetLocation = null;
		// Removes every compound drawable of the field, the clear button included.
		locationSearchTextField.setCompoundDrawables(null, null, null, null);
	}
	
	/************************************************/
	/***************** Helper methods ***************/
	/************************************************/
	
	/**
	 * Runs on a background thread. Null when no geocoder is present, nothing is found or the lookup
	 * fails; the caller then shows the warning on the UI thread.
	 */
	private Location geocodePlace(Place place) {
		Assert.assertNotNull(place);
		
		/* Use geocoder to get location for selected place */
		Geocoder gc = new Geocoder(getSherlockActivity());

		// Starts as a location and becomes null on any failure; only a found address fills its
		// coordinates.
		Location result = new Location("DUMMY_PROVIDER");
	    List<Address> fetchedAddresses;
	    
		// isPresent is false when the platform has no geocoder backend, and then the result is
		// null without a lookup.
		if (Geocoder.isPresent()) {

			try {
				// Asks for at most one match.
				fetchedAddresses = gc.getFromLocationName(place.getDescription(), 1);
					
				// An empty list means the description matched no address.
				if (fetchedAddresses.size() > 0) {
					Address targetLocation = fetchedAddresses.get(0);
					result.setLatitude(targetLocation.getLatitude());
					result.setLongitude(targetLocation.getLongitude());
				} else {
					result = null;
				}
			} catch (IOException e) {				
				result = null;
			}
		} else {
			result = null;
		}
		
	    return result;
	}
	
	/**
	 * Restores the default actionbar display options that were replaced
	 * by the search layout.
	 */
	private void restoreDefaultActionBarLayout() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// setDisplayOptions replaces all flags, so showing the title and leaving out
		// DISPLAY_SHOW_CUSTOM hides the search layout again.
		actionBar.setDisplayOptions(  ActionBar.DISPLAY_SHOW_HOME
				      				| ActionBar.DISPLAY_USE_LOGO
				      				| ActionBar.DISPLAY_HOME_AS_UP
				      				| ActionBar.DISPLAY_SHOW_TITLE);
	}
		
	private void setupActionBarSearchLayout() {
		autocompleteAdapter = new PlacesAutoCompleteAdapter(getSherlockActivity());
		
		/* Setup actionbar for custom overlay and searchlayout */
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		// Shows the custom view in place of the title; restoreDefaultActionBarLayout reverses
		// these flags.
		actionBar.setDisplayOptions(  ActionBar.DISPLAY_SHOW_CUSTOM
					                | ActionBar.DISPLAY_SHOW_HOME
					                | ActionBar.DISPLAY_USE_LOGO
					                | ActionBar.DISPLAY_HOME_AS_UP);
		LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent; its layout params are given with setCustomView below.
		View actionBarLayout = inflater.inflate(R.layout.petrol_station_lookup_actionbar_search, null);
		locationSearchTextField = (ClearableAutoCompleteTextView) actionBarLayout.findViewById(R.id.search_box);
		locationSearchTextField.setClearButton(getSherlockActivity().getResources().getDrawable(R.drawable.abs__ic_clear));
		
		locationSearchTextField.setOnItemClickListener(this);
		locationSearchTextField.addTextChangedListener(this);
		locationSearchTextField.setOnClearButtonClickListener(this);
		locationSearchTextField.setOnClickListener(this);
		locationSearchTextField.setAdapter(autocompleteAdapter);
		
		placeLookupProgressIndicator = (ProgressBar) actionBarLayout.findViewById(R.id.place_lookup_progress_indicator);

		// MATCH_PARENT in both directions lets the search layout fill the action bar's custom
		// area.
		actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private void setupSlidingTabStrip(Location initialTargetLocation) {
		Assert.assertNotNull(initialTargetLocation);
		
		SherlockFragmentActivity activity = getSherlockActivity();
		
		// The pager adapter gets the first location and the activity's fragment manager for its
		// pages.
		viewPagerAdapter = new PetrolStationLookupPagerAdapter(activity, activity.getSupportFragmentManager(), initialTargetLocation);
		viewPager = (ViewPager) contentView.findViewById(R.id.petrol_station_lookup_view_pager);
		viewPager.setAdapter(viewPagerAdapter);
		
		viewScopeTabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
		// The listener is set on the tab strip, which is then bound to the pager, so page changes
		// still reach onPageSelected.
		viewScopeTabs.setOnPageChangeListener(this);
		viewScopeTabs.setViewPager(viewPager);
	}

	/************************************************/
	/************** Error/warning handling **********/
	/************************************************/
	
	/**
	 * A dialog telling that the place lookup request failed
	 */
	private void displayUnableToRetrievePlacesWarning() {
		/* Hide progress indicator */
		placeLookupProgressIndicator.setVisibility(View.INVISIBLE);
		
		// Display error modal
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		
		alertBuilder.setTitle(R.string.petrol_station_lookup_request_failed_title);
		alertBuilder.setMessage(R.string.petrol_station_lookup_request_failed_message);
		alertBuilder.setPositiveButton(R.string.common_ok , null);
		// Not cancelable, so only the OK button closes it.
		alertBuilder.setCancelable(false);
		
		alertBuilder.show();
	}
	
	private void displayUnableToGeocodeLocationWarning() {
		// Display error modal
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		
		alertBuilder.setTitle(R.string.petrol_station_lookup_geocoding_failed_title);
		alertBuilder.setMessage(R.string.petrol_station_lookup_geocoding_failed_message);
		alertBuilder.setPositiveButton(R.string.common_ok , null);
		alertBuilder.setCancelable(false);
		
		alertBuilder.show();
	}
	
	/*************************************************/
	/********** AutocompletingTextView methods *******/
	/*************************************************/
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// after counts the characters that replace the changed range: typing one letter gives 1
		// and shows the indicator, while deleting gives 0 and shows none.
		if (after > 0) {
			/* New text was added. Display indeterminate progress indicator */
			placeLookupProgressIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		/* Retrieve new autocompletion data */
		webserviceAdapter.retrieveGooglePlacesAutocompleteResults(s.toString(), this);
	}
	
	/*************************************************/
	/************** Autocompletion callbacks *********/
	/*************************************************/
	
	@Override
	protected void retryWebserviceRequest() {

	}

	/**
	 * Left empty; a failed autocomplete request shows its dialog from webserviceRequestFailed
	 * instead.
	 */
	@Override
	protected void cancelWebserviceRequest() {

	}
	
	@Override
	public void onGooglePlacesAutocompleteResultsReceived(ArrayList<Place> autocompletions) {
		autocompleteAdapter.setPlaces(autocompletions);
		// Hides the indicator shown by beforeTextChanged once the new places are in the adapter.
		placeLookupProgressIndicator.setVisibility(View.INVISIBLE);
	}

	@Override
	public void webserviceRequestFailed(Exception exception) {
		// The warning also hides the progress indicator before opening the dialog.
		displayUnableToRetrievePlacesWarning();
	}

	/*************************************************/
	/************* Pager slide callbacks *************/
	/*************************************************/

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Logs only; scrolling itself needs no handling.
		Log.d(TAG, "onPageScrolled");
	}

	@Override
	public void onPageSelected(int position) {
		/* No target location selected (search field cleared), nothing to reload */
		if (selectedTargetLocation == null) {
			return;
		}
		/* Only reload data for current tab */
		Fragment currentFragment = viewPagerAdapter.getItem(position);
		((IPetrolStationsAtTargetLocationFragment) currentFragment).reloadStationsForLocation(selectedTargetLocation);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(TAG, "onPageScrollStateChanged");
	}
}
