/*
 * Backs the petrol station list. setPetrolStationList sorts the given stations with one of three
 * comparators chosen by a SORT_BY_* key and keeps the list. getView inflates one of three row
 * layouts (open, closed or select mode) and fills it from the station's filtered fuel price,
 * brand, address and distance. A separate selection list, edited by toggleSelection, drives the
 * highlighted background and the checkbox while select mode is on, and selectionChanged records
 * whether it was toggled since the list was set or select mode started.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.common.FuelPriceView;
import com.ObnoTec.Benzinpreise.views.DistanceTextView;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.FuelType;
import com.obnotec.model.PetrolStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class PetrolStationListAdapter extends ArrayAdapter<PetrolStation> {
	
    /**
     * View type ids returned by getItemViewType; they must stay within 0..2 because
     * getViewTypeCount returns 3.
     */
    private static final int kViewTypePetrolStationOpened = 0, kViewTypePetrolStationClosed = 1,  kViewTypeInSelectMode = 2;
    /**
     * Keys accepted by setPetrolStationList to choose a comparator.
     */
    public static final String SORT_BY_PRICE = "com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter.sortByPrice";
    public static final String SORT_BY_DISTANCE = "com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter.sortByDistance";
    public static final String SORT_BY_PRICE_DISTANCE = "com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter.sortByPriceAndDistance";
    
	private List<PetrolStation> petrolStations;
	private boolean isInSelectMode;    
	private boolean selectionChanged = false;
    
    /**
     * All three comparators put open stations first: Boolean.compareTo orders false before true,
     * so comparing s2 with s1 reverses that. E.g. with s1 open and s2 closed,
     * false.compareTo(true) = -1, so s1 sorts ahead. Ties here then fall to ascending price and
     * then ascending distance.
     */
    public Comparator<PetrolStation> sortByPriceAndDistance = new Comparator<PetrolStation>() {
		@Override
        public int compare(PetrolStation s1, PetrolStation s2) {
			// Every station needs a filtered fuel price with a price, and a distance, or the
			// comparison throws.
			FuelPrice fuelPrice = s1.getFilteredFuelPrice();
			FuelPrice fuelPrice2 = s2.getFilteredFuelPrice();
            Double price = fuelPrice.getPrice();
            Double price2 = fuelPrice2.getPrice();
            
            Double distance = s1.getDistance();
            Double distance2 = s2.getDistance();
          
            int sortingResult = (((Boolean)s2.getIsOpen()).compareTo(s1.getIsOpen()));
            
            if (sortingResult == 0)
            {
            	sortingResult = price.compareTo(price2);
            	
            	if (sortingResult == 0)
            	{
            		sortingResult = distance.compareTo(distance2);
            	}
            }
            return sortingResult;
        }
    };
    
    public Comparator<PetrolStation> sortByPrice = new Comparator<PetrolStation>() {
		@Override
        public int compare(PetrolStation s1, PetrolStation s2) {
			
			FuelPrice fuelPrice = s1.getFilteredFuelPrice();
			FuelPrice fuelPrice2 = s2.getFilteredFuelPrice();
            Double price = fuelPrice.getPrice();
            Double price2 = fuelPrice2.getPrice();
           
            // Same open-first rule as above, followed by ascending price only.
            int sortingResult = (((Boolean)s2.getIsOpen()).compareTo(s1.getIsOpen()));
            
            if (sortingResult == 0)
            {
            	sortingResult = price.compareTo(price2);
            }
            return sortingResult;
        }
    };
    
    public Comparator<PetrolStation> sortByDistance = new Comparator<PetrolStation>() {
		@Override
        public int compare(PetrolStation s1, PetrolStation s2) {
			
            Double distance = s1.getDistance();   
            Double distance2 = s2.getDistance();
            
            // Price is not consulted: among stations with the same open state, the nearer one
            // comes first.
            int sortingResult = (((Boolean)s2.getIsOpen()).compareTo(s1.getIsOpen()));
            
            if (sortingResult == 0)
            {
	             sortingResult = distance.compareTo(distance2);
            }       
            return sortingResult;
        }
    };
   
	/**
	 * Maps a fuel type key to its display name; it is filled lazily in populateCellView and kept
	 * for the adapter's lifetime.
	 */
	private HashMap<String,String> fuelTypeDisplayNameCache;	
	/**
	 * Membership is tested with List.contains and remove, which rely on the stations' equals
	 * method.
	 */
	private List<PetrolStation> selectedPetrolStations = new ArrayList<PetrolStation>();
	
	public PetrolStationListAdapter(Context aContext) {
		super(aContext, 0);
		fuelTypeDisplayNameCache = new HashMap<String,String>();
	}

	public void setPetrolStationList(List<PetrolStation> aPetrolStationList, String aSortDirectionDefinition) {
		Assert.assertNotNull(aPetrolStationList);
		Assert.assertNotNull(aSortDirectionDefinition);
		
		// Default choice, so an unrecognised key also sorts by price and distance.
		Comparator<PetrolStation> comparison = sortByPriceAndDistance;
		
		if(aSortDirectionDefinition.equals(SORT_BY_DISTANCE))
		{
			comparison = sortByDistance;
		}
		else if(aSortDirectionDefinition.equals(SORT_BY_PRICE))
		{
			comparison = sortByPrice;
		}
		else if(aSortDirectionDefinition.equals(SORT_BY_PRICE_DISTANCE))
		{
			comparison = sortByPriceAndDistance;
		}
		
		// Sorts the caller's list in place and keeps that same list object, not a copy.
		Collections.sort(aPetrolStationList, comparison);
		petrolStations = aPetrolStationList;
		// A new list resets the flag, so selectionChanged reports only toggles made after this
		// call.
		selectionChanged = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return petrolStations != null ? petrolStations.size() : 0;
	}
	
	@Override
	public int getViewTypeCount () {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Select mode overrides open/closed, so every row uses the select layout while it is on;
		// otherwise the station's open state chooses the layout.
		return isInSelectMode ? kViewTypeInSelectMode : getItem(position).getIsOpen() ?  
				kViewTypePetrolStationOpened : kViewTypePetrolStationClosed;
 	}
	
	@Override
	public PetrolStation getItem(int aPosition) {
		// Requires setPetrolStationList to have run; a position outside the list throws
		// IndexOutOfBoundsException.
		return petrolStations.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aRow, ViewGroup aParent) {
		PetrolStation petrolStation = petrolStations.get(aPosition);
		int viewType = getItemViewType(aPosition);
		Assert.assertNotNull("unexpected null petrol station object", petrolStation);
		
		PetrolStationHolder holder = null;
		
		// The ListView recycles rows only within the same view type, so a reused row already has
		// the layout that viewType needs; only new rows are inflated by type.
		if (aRow == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new PetrolStationHolder();
			
			if(viewType == kViewTypeInSelectMode)
			{
				aRow = inflater.inflate(R.layout.petrol_station_list_item_in_select_mode, aParent, false);
			}
			else if(getItemViewType(aPosition) == kViewTypePetrolStationOpened) 
			{
				aRow = inflater.inflate(R.layout.petrol_station_opened_list_item, aParent, false);
			} 
			else if(getItemViewType(aPosition) == kViewTypePetrolStationClosed) 
			{
				aRow = inflater.inflate(R.layout.petrol_station_closed_list_item, aParent, false);
			}	
			
			Assert.assertNotNull("expected a valid row instance", aRow);	

			// findViewById returns null for views a layout lacks; populateCellView uses brand,
			// address, distance, fuelType and fuelPrice, so all three layouts must contain these.
			holder.brand = (TextView) aRow.findViewById(R.id.petrol_station_list_item_brand);
			holder.address = (TextView) aRow.findViewById(R.id.petrol_station_list_item_address);
			holder.distance = (DistanceTextView) aRow.findViewById(R.id.petrol_station_list_item_distance);
			holder.fuelType = (TextView) aRow.findViewById(R.id.petrol_station_list_item_fuel_type);
			holder.fuelPrice = (FuelPriceView)aRow.findViewById(R.id.petrol_station_list_item_price);
			holder.facebookSharingButton = (Button)aRow.findViewById(R.id.petrol_station_list_item_facebook_sharing);
			aRow.setTag(holder);
		} 
		else
		{
			holder = (PetrolStationHolder) aRow.getTag();
		}

		populateCellView(petrolStation, holder, viewType);
		updateCellViewAppearance(petrolStation, aRow, viewType);
		return aRow;
	}

	private void populateCellView(PetrolStation station, PetrolStationHolder holder, int viewType) 
	{
		Assert.assertNotNull(station);
		Assert.assertNotNull(holder);

		FuelPrice fuelPrice = station.getFilteredFuelPrice();
		// An empty brand falls back to the station name.
		String brand = station.getBrand().isEmpty() ? station.getName() : station.getBrand();
		holder.brand.setText(brand);	
		holder.address.setText(station.getAddress());       
		String fuelType = fuelPrice.getFuelType();
		String fuelTypeDisplayValue;
		// The first row of each fuel type asks FuelType for the name, and later rows reuse the
		// cached string.
		if(fuelTypeDisplayNameCache.containsKey(fuelType))
		{
			fuelTypeDisplayValue = fuelTypeDisplayNameCache.get(fuelType);
		}
		else
		{
			fuelTypeDisplayValue = FuelType.getFuelTypeDisplayName(fuelType, getContext());
			fuelTypeDisplayNameCache.put(fuelType, fuelTypeDisplayValue);
		}
		holder.fuelType.setText(fuelTypeDisplayValue);
		
		// Only show the price if the station is open; a reused row of an open station is reset
		if(station.getIsOpen())
		{
			holder.fuelPrice.setPrice(fuelPrice.getPrice());
		}
		else
		{
			holder.fuelPrice.setPrice(0);
		}
		 
		holder.distance.setPetrolStation(station, true);
	}

	private void updateCellViewAppearance(PetrolStation station, View row, int viewType) {
		Assert.assertNotNull(station);
		Assert.assertNotNull(row);
	
		// Update background for currently selected station
		CheckBox selectionCheckBox = (CheckBox)row.findViewById(R.id.petrol_station_selected);
		
		// Outside select mode every row is drawn unselected, even for stations that are still in
		// the selection list.
		if(isInSelectMode && selectedPetrolStations.contains(station))
		{
			row.setBackgroundResource(R.drawable.boxed_list_item_background_selected);
			if(selectionCheckBox != null)
			{
				selectionCheckBox.setChecked(true);
			}
		}
		else
		{
			row.setBackgroundResource(R.drawable.boxed_list_item_background);
			if(selectionCheckBox != null)
			{
				selectionCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Each sort method requires setPetrolStationList to have set the list, and reorders that list
	 * in place.
	 */
	public void sortPetrolStationListByPriceAndDistance() {
		Collections.sort(petrolStations, sortByPriceAndDistance);
		notifyDataSetChanged();
	}
	
	public void sortPetrolStationListByPrice() {
		Collections.sort(petrolStations, sortByPrice);
		notifyDataSetChanged();
	}
	
	public void sortPetrolStationListByDistance() {
		Collections.sort(petrolStations, sortByDistance);
		notifyDataSetChanged();
	}
	
	public void toggleSelection(PetrolStation aPetrolStation)
	{
		Assert.assertNotNull(aPetrolStation);
		
		// A selected station is removed and any other one is added, so two calls restore the
		// earlier state.
		if(selectedPetrolStations.contains(aPetrolStation))
		{
			selectedPetrolStations.remove(aPetrolStation);
		}
		else
		{
			selectedPetrolStations.add(aPetrolStation);
		}
		
		selectionChanged = true;
		notifyDataSetChanged();
	}
	
	public ArrayList<PetrolStation> getSelectedPetrolStations()
	{
		// Returns a copy, so callers can't change the selection through it.
		return new ArrayList<PetrolStation>(selectedPetrolStations);
	}
	
	public void setSelectedPetrolStations(List<PetrolStation> aList)
	{
		Assert.assertNotNull(aList);
		// Stores the given list itself; selectionChanged and the rows are left as they are.
		selectedPetrolStations = aList;
	}
	
	public boolean selectionChanged()
	{
		return selectionChanged;
	}
	
	public void clearSelectedPetrolStations()
	{
		// Empties the selection without redrawing and without touching selectionChanged.
		selectedPetrolStations.clear();
	}
	
	public void startSelectMode()
	{
		// Clears selectionChanged for the new session; neither this nor stopSelectMode notifies
		// the list, so rows change layout the next time getView runs.
		selectionChanged = false;
		isInSelectMode = true;
	}
	
	public void stopSelectMode()
	{
		// The selection list is kept, so the same stations are highlighted again on the next
		// startSelectMode.
		isInSelectMode = false;
	}
	
	/**
	 * Encapsulates petrol station list item holder state.
	 */
	static class PetrolStationHolder {
		TextView brand;
		TextView address;
		DistanceTextView distance;
		TextView fuelType;
		FuelPriceView fuelPrice;
		Button facebookSharingButton;
		RadioButton stationSelected;
	}
}
