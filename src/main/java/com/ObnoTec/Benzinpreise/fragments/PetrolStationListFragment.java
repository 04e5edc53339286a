/*
 * Shows petrol stations near the device's current location in a list with pull-to-refresh and a
 * sort menu. loadPetrolStations either reads the stations cached under requestCachingType() or
 * asks the webservice. A fetched result arrives in onPetrolStationsReceived and is saved by
 * cachingLogic. On success it reaches bindPetrolStationsToUI through
 * onPetrolStationsSuccessfullyPersisted; a save error instead opens a retry dialog. The chosen
 * sort order is kept in appConfig and is read both when the menu is built and each time a list is
 * bound, while subclasses change the location, cache key and title through the protected
 * request-configuration methods.
 */
package com.ObnoTec.Benzinpreise.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.activity.common.BaseFragment;
import com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.model.PetrolStation;

import java.util.List;

import junit.framework.Assert;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PetrolStationListFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener,
																   	   IPetrolStationPersistenceDelegate,
																   	   ISurroundingPetrolStationsDelegate
{

	/* Statics */
	private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
	/**
	 * Argument key; a false value stops onResume from loading stations.
	 */
	public static final String EXTRA_SHOULD_REFRESH_ON_RESUME = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationListFragment.ShouldRefreshOnResume";
	
	/* Member variables */
	protected PetrolStationListAdapter listAdapter;
	/**
	 * Defaults to true, so a fragment created without arguments loads its stations on resume.
	 */
	private boolean shouldRefreshOnResume = true;
	
	/* UI */
	protected View contentView;
	protected PullToRefreshLayout pullToRefreshLayout;
	protected ListView listView;
	
	/* Broadcast receivers */
	private BroadcastReceiver fuelTypeChangedBroadcastReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    // A fuel type change skips the cache and always asks the server for the current
		    // location.
		    loadPetrolStations(false, requestLocation());
		  }
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// Builds listAdapter before onViewCreated attaches it to the list. Also registers the
		// fuel-type receiver that onDestroy unregisters, so the receiver lives from onCreate to
		// onDestroy.
		setupFragment();

		Bundle argumentBundle = getArguments();
		if (argumentBundle != null) {
			// An arguments bundle without this key, like a null bundle, keeps the default true.
			shouldRefreshOnResume = argumentBundle.getBoolean(EXTRA_SHOULD_REFRESH_ON_RESUME, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.petrol_station_list, container, false);
		return contentView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.petrol_station_list_menu, menu);
		// Marks the sort entry matching the order stored in appConfig, so the menu shows the order
		// the list uses.
		setStoredSortDirectionChecked(menu);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) contentView.findViewById(R.id.petrol_station_list_view);
		pullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.pull_to_refresh_layout);
		
		// Lets every child of the layout start a pull, and each pull calls onRefreshStarted on
		// this fragment.
		ActionBarPullToRefresh.from(PetrolStationListFragment.this.getActivity())
							  .allChildrenArePullable()
							  .listener(PetrolStationListFragment.this)
							  .setup(pullToRefreshLayout);
		
		listView.setOnItemClickListener(this);
		// listAdapter already exists from onCreate, so later results only replace the adapter's
		// data.
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The title comes from the overridable actionBarTitle(), so subclasses change it without
		// overriding onResume.
		getSherlockActivity().setTitle(actionBarTitle());
		
		if (shouldRefreshOnResume) {
			/* Load stations, using the cache if the stored request is still valid.
			 * Target fuel type is verified in cache logic */
			loadPetrolStations(true, requestLocation());
		}
	}
	
	@Override
	public void onDestroy() {
		 // Pairs with the registration in setupFragment.
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fuelTypeChangedBroadcastReceiver);
		 super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checks the tapped item before the switch, so any item is checked, including ones outside
		// the three sort cases.
		item.setChecked(true);
	
		switch (item.getItemId()) {
		case R.id.petrol_station_list_sort_by_price_and_distance:
			/* Store selected sort order in appConfig */
			appConfig.storeSelectedPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE);
			// The order is stored first because bindPetrolStationsToUI reads the stored order, so
			// later refreshes keep the chosen sort.
			listAdapter.sortPetrolStationListByPriceAndDistance();
			break;
		case R.id.petrol_station_list_sort_by_price:
			appConfig.storeSelectedPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_PRICE);
			listAdapter.sortPetrolStationListByPrice();
			break;
		case R.id.petrol_station_list_sort_by_distance:
			appConfig.storeSelectedPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_DISTANCE);
			listAdapter.sortPetrolStationListByDistance();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefreshStarted(View view) {
		/* Always load fresh data from server on refresh! */
		loadPetrolStations(false, requestLocation());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, cast to int, is used as the adapter index rather than the position.
		PetrolStation selectedPetrolStation = listAdapter.getItem((int) id);
		Intent detailIntent = new Intent(getActivity(), PetrolStationDetail.class);
		// Only the station id travels with the intent.
		detailIntent.putExtra(PetrolStationDetail.kPetrolStationDetailPetrolStationId, selectedPetrolStation.getPetrolStationId());
		
		startActivity(detailIntent);
	}

	@Override
	protected void retryWebserviceRequest() {
		// Retry skips the cache, as a pull-to-refresh does.
		loadPetrolStations(false, requestLocation());
	}

	@Override
	protected void cancelWebserviceRequest() {
		// Stops the pull-to-refresh spinner and the loading toast shown by loadPetrolStations,
		// leaving the list as it was.
		pullToRefreshLayout.setRefreshComplete();
		dismissToast();
	}
	
	/***********************************************/
	/************ Request configuration ************/
	/***********************************************/
	
	protected Location requestLocation() {
		// Overridable so that subclasses can request stations around another location.
		return LocationProvider.getLocation(getSherlockActivity());
	}
	
	protected String requestCachingType() {
		// Key under which cachingLogic checks, reads and saves this fragment's stations; a
		// subclass returning its own key keeps a separate cache.
		return "com.obnotec.surrounding_petrol_stations_request";
	}
	protected String actionBarTitle() {
		return getSherlockActivity().getString(R.string.petrol_station_list_title);
	}

	/***********************************************/
	/*************** Data handling ****************/
	/***********************************************/

	protected void loadPetrolStations(boolean shouldLoadFromCache, Location requestLocation) {
		// Fails with junit's AssertionFailedError on a null location, so no request is made
		// without one.
		Assert.assertNotNull(requestLocation);
		
		// The cache is used only when the caller allows it and cachingLogic says the stored
		// request for this key and the stored fuel type needs no fetch. Callers passing false
		// (refresh, retry, fuel change) always reach the webservice branch.
		if ( shouldLoadFromCache &&
		    !cachingLogic.requestRequiresRemoteFetching(requestCachingType(),
		    										    appConfig.getStoredFuelTypeName())) {
			/* Nothing changed, can load stations from database */
			List<PetrolStation> cachedPetrolStations = cachingLogic.getCachedPetrolStations(requestCachingType());

			// The cache path binds at once without showing the loading toast.
			bindPetrolStationsToUI(cachedPetrolStations);
		} else {   
			/* Either data or request settings have changed, so we have to fetch the data brand new from the server */
			showToast(R.string.loading_petrol_stations);
			
			// This fragment is the delegate, so the result comes back to onPetrolStationsReceived
			// together with the requested location and fuel type.
			webserviceAdapter.retrievePetrolStationsNearLocation(requestLocation,
																 new DeviceInfo(getActivity()),
																 appConfig.getStoredFuelTypeName(),
																 20,
																 this);
		}
	}
	
	protected void bindPetrolStationsToUI(List<PetrolStation> sortedPetrolStations) {
		Assert.assertNotNull(sortedPetrolStations);
		
		// appConfig might have changed (sortorder), so ask before binding to table
		String storedSortOrder = appConfig.getStoredPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE);
		// Price-and-distance is passed as the default order for when none has been stored.
		listAdapter.setPetrolStationList(sortedPetrolStations, storedSortOrder);
		
		// Runs on both the cache and the fetch path, ending a pull-to-refresh and hiding the
		// loading toast either way.
		pullToRefreshLayout.setRefreshComplete();
		dismissToast();
	}

	private void setStoredSortDirectionChecked(Menu menu) {
		// Check the menu item matching the stored sort order
		String storedSortOrder = appConfig.getStoredPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE);
		
		// A stored value matching none of the three leaves every sort item unchecked here.
		if (storedSortOrder.equals(PetrolStationListAdapter.SORT_BY_DISTANCE)) {
			menu.findItem(R.id.petrol_station_list_sort_by_distance).setChecked(true);
		} else if (storedSortOrder.equals(PetrolStationListAdapter.SORT_BY_PRICE)) {
			menu.findItem(R.id.petrol_station_list_sort_by_price).setChecked(true);
		} else if (storedSortOrder.equals(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE)) {
			menu.findItem(R.id.petrol_station_list_sort_by_price_and_distance).setChecked(true);
		}
	}
	
	/***********************************************/
	/***************** Fragment setup **************/
	/***********************************************/

	private void setupFragment() {
		// Sets standard navigation mode on the host's action bar each time the fragment is
		// created.
		getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		listAdapter = new PetrolStationListAdapter(getActivity());
		
		/* Register for broadcasts */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fuelTypeChangedBroadcastReceiver,
							                                      			 new IntentFilter(MainActivity.TARGET_FUEL_TYPE_UPDATED_NOTIFICATION));		
	}

	/***************************************************/
	/******** Cache/remote fetching callbacks **********/
	/***************************************************/

	@Override
	public void onPetrolStationsReceived(ParsedPetrolStationResult fetchResult,
										 Location requestLocation,
										 String fuelTypeName) {		
		/* Save data matching the request type */
		cachingLogic.savePetrolStations(requestCachingType(),
										requestLocation,
									    fuelTypeName,
									    fetchResult,
									    this);
		
	}
		
	@Override
	public void onPetrolStationsSuccessfullyPersisted(List<PetrolStation> sortedPetrolStations) {
		// Reached after cachingLogic has saved a fetch result, with the stations it hands back.
		bindPetrolStationsToUI(sortedPetrolStations);
	}

	@Override
	public void onErrorPersistingPetrolStations() {
		showAlertDialog(
				R.string.local_database_inconsistent_title,
				R.string.local_database_inconsistent_message,
				R.string.retry_button_title, new DialogInterface.OnClickListener() {
		
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
				    	// The retry resets the local database first, then fetches from the server
				    	// without the cache.
				    	dbManager.resetDatabase();
				    	loadPetrolStations(false, requestLocation());
				    }
				},
				R.string.common_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the spinner and toast and keeps the list already shown.
						cancelWebserviceRequest();
					}
					
				});
		
	}
}
