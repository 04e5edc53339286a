/*
 * Feeds the place search field's dropdown from a list that setPlaces swaps out whole, bypassing
 * ArrayAdapter's own storage: getCount and getItem read that list, and the filter hands it back
 * unchanged for any typed text. The field is volatile so the filter's worker thread sees the
 * latest list.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.obnotec.api.model.google.Place;

import java.util.ArrayList;

/**
 * Suggestion adapter of the place search field. The places come from the Places webservice,
 * which already matched them to the typed text, so the filter passes them through unchanged.
 * Each row shows the place's description (Place.toString).
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<Place> {

	private volatile ArrayList<Place> places = new ArrayList<Place>();

	public PlacesAutoCompleteAdapter(Context aContext) {
		super(aContext, android.R.layout.simple_dropdown_item_1line);
	}

	/**
	 * Replaces the shown suggestions; a null list shows none.
	 */
	public void setPlaces(ArrayList<Place> aPlaces) {
		places = aPlaces != null ? aPlaces : new ArrayList<Place>();
		// ArrayAdapter's internal list stays empty, so every count and row comes from places; call
		// this on the UI thread, since it updates the attached views at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Place getItem(int aPosition) {
		return places.get(aPosition);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The list is replaced, never changed in place, so it can be read off the UI thread.
				ArrayList<Place> currentPlaces = places;
				FilterResults results = new FilterResults();
				results.values = currentPlaces;
				results.count = currentPlaces.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
