/*
 * Keeps one static Location, holding the last known coordinates, that both the broadcast receiver
 * and getLocation write into. onReceive overwrites it from the LocationInfo delivered in the
 * intent. getLocation copies the library's last coordinates when it has any, and otherwise asks
 * for one GPS fix and returns at once.
 */
package com.ObnoTec.Benzinpreise.logic.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

public class LocationProvider extends BroadcastReceiver {
	
	private static Location location;
	
	private static LocationManager lm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LocationInfo info = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
		
		// A new object replaces the shared one, so references that getLocation handed out earlier
		// keep the old coordinates.
		location = new Location("DUMMY_PROVIDER");
		location.setLatitude(info.lastLat);
		location.setLongitude(info.lastLong);
	}
	
	public static Location getLocation(final Context context) {
		LocationInfo info = new LocationInfo(context);
		
		if (location == null) {
			location = new Location("DUMMY_PROVIDER");
		}
		
		// Without data, the returned object keeps its previous or default coordinates; the single
		// GPS update fills the same object later, so callers holding it see the change.
		if (!info.anyLocationDataReceived()) {
			if (lm == null) {
				lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}
			
			// Demand location on one-time basis
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
					
					@Override
					public void onLocationChanged(Location location) {
						LocationProvider.location.setLatitude(location.getLatitude());
						LocationProvider.location.setLongitude(location.getLongitude());
						
						// Remove Location Updates
						lm.removeUpdates(this);
					}
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						// Keeps listening: a status change before the first fix brings no location.
					}
					
					@Override
					public void onProviderEnabled(String provider) {
						lm.removeUpdates(this);
					}
					
					@Override
					public void onProviderDisabled(String provider) {
						lm.removeUpdates(this);
					}
				}, null);
			}
		}
		else {
			LocationProvider.location.setLatitude(info.lastLat);
			LocationProvider.location.setLongitude(info.lastLong);
		}
		
		return location;
	}
}
