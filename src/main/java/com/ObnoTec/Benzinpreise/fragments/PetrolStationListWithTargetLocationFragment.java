/*
 * Shows the stations around a fixed target location instead of the device location, as a page of
 * the lookup screen. The location comes from the lat/lng arguments and can later be replaced
 * through reloadStationsForLocation. requestLocation returns it, so every load inherited from the
 * parent list uses it. This page keeps its own cache key and has no pull-to-refresh, so the
 * overrides below never touch pullToRefreshLayout.
 */
package com.ObnoTec.Benzinpreise.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter;
import com.ObnoTec.Benzinpreise.fragments.interfaces.IPetrolStationsAtTargetLocationFragment;
import com.obnotec.model.PetrolStation;

import java.util.List;

import junit.framework.Assert;

public class PetrolStationListWithTargetLocationFragment extends PetrolStationListFragment implements
																						  IPetrolStationsAtTargetLocationFragment
{

	/* Statics */
	public static final String EXTRA_LOCATION_LAT = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationListWithTargetLocationFragment.Location.Lat";
	public static final String EXTRA_LOCATION_LNG = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationListWithTargetLocationFragment.Location.Lng";
	
	/* Member variables */
	private Location targetLocation;

	
	@Override
	public void reloadStationsForLocation(Location targetLocation) {
		Assert.assertNotNull(targetLocation);
		
		// Compares exact doubles: a location with the same latitude and longitude triggers no
		// reload.
		if (targetLocation.getLatitude() != this.targetLocation.getLatitude() ||
			targetLocation.getLongitude() != this.targetLocation.getLongitude())
		{
			/* Targetlocation has changed, reload list data */
			this.targetLocation = targetLocation;
			// Goes through the cache check under this fragment's own cache key.
			loadPetrolStations(true, this.targetLocation);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		Bundle argumentBundle = getArguments();
		if (argumentBundle != null) {
			// A missing key reads as 0.0 from getDouble.
			double lat = argumentBundle.getDouble(EXTRA_LOCATION_LAT);
			double lng = argumentBundle.getDouble(EXTRA_LOCATION_LNG);
			
			// The provider name is only a label that the Location constructor takes.
			targetLocation = new Location("DUMMY_PROVIDER");
			targetLocation.setLatitude(lat);
			targetLocation.setLongitude(lng);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Skips super, so no pull-to-refresh is set up and pullToRefreshLayout stays unassigned in
		// this class.
		listView = (ListView) contentView.findViewById(R.id.petrol_station_list_view);

		listView.setOnItemClickListener(this);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PetrolStation selectedPetrolStation = listAdapter.getItem((int) id);
		Intent detailIntent = new Intent(getActivity(), PetrolStationDetail.class);
		detailIntent.putExtra(PetrolStationDetail.kPetrolStationDetailPetrolStationId, selectedPetrolStation.getPetrolStationId());
		// The target coordinates go along with the station id, so the detail screen receives the
		// target location too.
		detailIntent.putExtra(PetrolStationDetail.kPetrolStationTargetLocationLat, targetLocation.getLatitude());
		detailIntent.putExtra(PetrolStationDetail.kPetrolStationTargetLocationLng, targetLocation.getLongitude());
		startActivity(detailIntent);
	}
	
	/***********************************************/
	/************ Request configuration ************/
	/***********************************************/
	
	@Override
	protected String requestCachingType() {
		// The same key that the lookup fragment clears before each new place; it keeps these
		// stations apart from the nearby list.
		return "com.obnotec.target_location_petrol_stations_request";
	}

	@Override
	protected void cancelWebserviceRequest() {
		// Only the toast is dismissed, as this page has no refresh spinner.
		dismissToast();
	}
	
	@Override
	protected void bindPetrolStationsToUI(List<PetrolStation> sortedPetrolStations) {
		Assert.assertNotNull(sortedPetrolStations);
		
		// appConfig might have changed (sortorder), so ask before binding to table
		String storedSortOrder = appConfig.getStoredPetrolStationListOrder(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE);
		listAdapter.setPetrolStationList(sortedPetrolStations, storedSortOrder);
		
		// Same as the parent version but without setRefreshComplete.
		dismissToast();
	}

	@Override
	protected Location requestLocation() {
		return targetLocation;
	}

}
