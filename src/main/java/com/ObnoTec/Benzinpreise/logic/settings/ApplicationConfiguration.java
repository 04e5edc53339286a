/*
 * Keeps app settings and first-run data in one private SharedPreferences file, reached through a
 * lazily built singleton. The first construction detects a first run by the missing start
 * timestamp, stores that timestamp and seeds the fuel type. Later reads derive the trial expiry
 * and the interstitial pacing from stored millisecond timestamps. Each store method writes one key
 * and commits synchronously.
 */
package com.ObnoTec.Benzinpreise.logic.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ObnoTec.Benzinpreise.R;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

public class ApplicationConfiguration {

	/**
	 * Built once by getInstance; the Context passed to later calls is ignored.
	 */
	private static ApplicationConfiguration _instance;
	private SharedPreferences _preferences;
	
	private ApplicationConfiguration(Context aContext) {
		_preferences = aContext.getSharedPreferences("FuelConsumer", Context.MODE_PRIVATE);
		
		Date firstStartDate = getFirstStartDate();
		
		// getLong's -1 default means no start was ever stored, so this block runs on first launch
		// only.
		if(firstStartDate.getTime() == -1) {

			storeFirstStartDate();
			
			// init fuel type preference
			storeFuelTypeName(aContext.getString(R.string.fuel_type_e10));
		}
	}
	
	public static synchronized ApplicationConfiguration getInstance(Context aContext) {		
		if (_instance == null)
			_instance = new ApplicationConfiguration(aContext);

		return _instance;
	}
	
	public String getStoredFuelTypeName() {

		String fuelTypeName = _preferences.getString("fuelType","");
		
		// A missing key and an empty stored value both fall back to "E10".
		if( fuelTypeName.equals("") )
			fuelTypeName = "E10";

		return fuelTypeName;
	}
	
	/**
	 * Returns the stored order, or defaultValue when none was stored; defaultValue must not be
	 * null.
	 */
	public String getStoredPetrolStationListOrder(String defaultValue) {
		Assert.assertNotNull(defaultValue);

		return _preferences.getString("petrol_station_list_sort_type", defaultValue);
	}
	
	private void storeFirstStartDate() {

			SharedPreferences.Editor editor = _preferences.edit();
			
			editor.putLong("firstApplicationStart",new Date().getTime());
	        editor.commit();
	}
	
	private Date getFirstStartDate() {

		Date date = new Date(_preferences.getLong("firstApplicationStart", -1));
		
		if( date == null ) {

			this.storeFirstStartDate();
		}
		
		return date;
	}

	/**
	 * True once three calendar days have passed since the first start, e.g. a first start at 10:00
	 * on day 1 expires after 10:00 on day 4.
	 */
	public boolean trailVersionIsExpired() {
		
		Calendar calender = Calendar.getInstance();
		calender.setTime(this.getFirstStartDate());
		calender.add(Calendar.DATE, 3);

		return new Date().after(calender.getTime());
	}

	public boolean shouldShowInterstitial() {

		boolean display = true;
		
		Date lastDisplayDate = this.getLastInterstitialDisplayDate();
		
		if( lastDisplayDate != null ) {

			Calendar calender = Calendar.getInstance();
			
			calender.setTime(lastDisplayDate);
			calender.add(Calendar.HOUR, 6);
			
			// With a last display at 08:00 this stays false until after 14:00; with no last
			// display the check is skipped and the result is true.
			if(!new Date().after(calender.getTime()) || this.getFirstStartDate().getTime() == -1)
				display = false;
		}
		
		return display;
	}
	
	public void storeInterstitialDisplayDate() {

		SharedPreferences.Editor editor = _preferences.edit();			
		editor.putLong("interstitialDisplayDate",new Date().getTime());
		editor.commit();
	}

	private Date getLastInterstitialDisplayDate() {

		// Null until an interstitial has been displayed.
		long lastDisplayTime = _preferences.getLong("interstitialDisplayDate", -1);
		return lastDisplayTime == -1 ? null : new Date(lastDisplayTime);
	}	
	
	public void storeFuelTypeName(String aFuelTypeName) {
		
		SharedPreferences.Editor editor = _preferences.edit();

		editor.putString("fuelType", aFuelTypeName);
		editor.commit();
	}

	public void storeSelectedPetrolStationListOrder(String sortType) {
		Assert.assertNotNull(sortType);

		SharedPreferences.Editor editor = _preferences.edit();

		editor.putString("petrol_station_list_sort_type", sortType);
		editor.commit();
	}
}
