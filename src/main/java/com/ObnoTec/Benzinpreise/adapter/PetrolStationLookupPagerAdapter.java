/*
 * Provides the two pages of the petrol station lookup pager: page 0 is a station list and page 1 a
 * map, both centred on the target location given to the constructor. The constructor builds both
 * fragments at once and passes each one the location's latitude and longitude and a
 * refresh-on-resume flag through an argument Bundle. It also loads the two page titles from string
 * resources. getItem and getPageTitle index these fixed arrays, so positions must be 0 or 1,
 * matching getCount.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationListFragment;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationListWithTargetLocationFragment;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationMapFragment;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationMapWithTargetLocationFragment;

import junit.framework.Assert;

public class PetrolStationLookupPagerAdapter extends FragmentPagerAdapter {
	
	private final String[] pageTitles;
	/**
	 * Each fragment is created once and the same instance is returned by getItem on every request.
	 */
	private final Fragment[] childFragments;
	private Location targetLocation;
	
	public PetrolStationLookupPagerAdapter(Context aContext, FragmentManager aFragmentManager, Location aTargetLocation) {
		super(aFragmentManager);
		
		Assert.assertNotNull(aContext);
		Assert.assertNotNull(aTargetLocation);
		
		// Must be set before the fragments are built, because both fragments read it.
		targetLocation = aTargetLocation;
		
		// The order here must match pageTitles: index 0 is the list, index 1 the map.
		childFragments = new Fragment[] {
				getPetrolStationListFragment(),
				getPetrolStationMapFragment()
		};
		
		pageTitles = new String[] {
				aContext.getString(R.string.lookup_list_presentation),
				aContext.getString(R.string.lookup_map_presentation)};
	}	
	
	private PetrolStationListWithTargetLocationFragment getPetrolStationListFragment()
	{
		PetrolStationListWithTargetLocationFragment petrolStationListFragment = new PetrolStationListWithTargetLocationFragment();
		Bundle arguments = new Bundle();
		// These keys must match the ones the fragments read. Both tabs refresh on resume.
		arguments.putDouble(PetrolStationListWithTargetLocationFragment.EXTRA_LOCATION_LAT, targetLocation.getLatitude());
		arguments.putDouble(PetrolStationListWithTargetLocationFragment.EXTRA_LOCATION_LNG,targetLocation.getLongitude());
		arguments.putBoolean(PetrolStationListFragment.EXTRA_SHOULD_REFRESH_ON_RESUME, true);
		petrolStationListFragment.setArguments(arguments);		
		return petrolStationListFragment;
	}
	
	private PetrolStationMapWithTargetLocationFragment getPetrolStationMapFragment()
	{
		PetrolStationMapWithTargetLocationFragment petrolStationMapFragment = new PetrolStationMapWithTargetLocationFragment();
		Bundle arguments = new Bundle();
		// Uses the same coordinates and refresh flag as the list page, with keys taken from the
		// map fragment classes.
		arguments.putDouble(PetrolStationMapWithTargetLocationFragment.EXTRA_LOCATION_LAT, targetLocation.getLatitude());
		arguments.putDouble(PetrolStationMapWithTargetLocationFragment.EXTRA_LOCATION_LNG, targetLocation.getLongitude());
		arguments.putBoolean(PetrolStationMapFragment.EXTRA_SHOULD_REFRESH_ON_RESUME, true);
		petrolStationMapFragment.setArguments(arguments);	
		return petrolStationMapFragment;
	}
	
	@Override
	public CharSequence getPageTitle(int aPosition) {
		return pageTitles[aPosition];
	}

	@Override
	public Fragment getItem(int aPosition) {
		return childFragments[aPosition];
	}

	@Override
	public int getCount() {
		// Fixed to the length of childFragments and pageTitles, so adding a page means changing
		// all three.
		return 2;
	}

}
