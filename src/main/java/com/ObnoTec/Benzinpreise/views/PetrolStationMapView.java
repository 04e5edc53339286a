/*
 * Shows petrol stations on a Google map fragment as clustered markers managed by Clusterkraf.
 * onInflate reads layout attributes into Boolean flags, and onViewCreated applies them to the map.
 * setPetrolStations and setPetrolStation wrap each station in an InputPoint kept in annotations,
 * and initializeClusterkraf builds the clusterer over that list. zoomMapViewToFitMarkers then
 * moves the camera and rebuilds the clusters. onPause and onStop drop the clusterer, so
 * initializeClusterkraf must run again before a later zoom. The camera position saved on pause or
 * in the instance state is applied once, by the next zoomMapViewToFitMarkers, in place of fitting
 * the markers.
 */
package com.ObnoTec.Benzinpreise.views;

import android.app.Activity;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.NYXDigital.NiceSupportMapFragment;
import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.map_annotations.PetrolStationMapAnnotation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.obnotec.model.PetrolStation;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;
import com.twotoasters.clusterkraf.Options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class PetrolStationMapView extends NiceSupportMapFragment
{
	/**
	 * The exception's top stack frame is this class's static initializer, so TAG becomes the fully
	 * qualified class name.
	 */
	private final static String TAG = new RuntimeException().getStackTrace()[0].getClassName();

	private final static String KEY_CAMERA_POSITION = "camera position";

	/**
	 * Null until initializeClusterkraf succeeds; onPause and onStop set it back to null.
	 */
	private Clusterkraf                          clusterkraf;
	/**
	 * Filled by addPetrolStationMapAnnotation and handed to Clusterkraf on creation and on every
	 * rebuild.
	 */
	private ArrayList<InputPoint>                annotations = new ArrayList<InputPoint>();
	private OnMarkerClickDownstreamListener      onMarkerClickListener;
	private Boolean                              touchEnabled;
	private Boolean                              gesturesEnabled;
	private Boolean                              showTraffic;
	private Boolean                              myLocationEnabled;
	private Boolean                              zoomControlsEnabled;
	private Boolean                              compassEnabled;
	private Boolean                              moveToMyLocationEnabled;
	/**
	 * Copied into each point's tag when the point is created, so changing it later only affects
	 * stations added afterwards.
	 */
	private Boolean                              showPriceOfClosedStations;
	/**
	 * Set from the saved state or on pause; read once by zoomMapViewToFitMarkers and then cleared.
	 */
	private CameraPosition                       restoreCameraPosition;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
	{
		super.onInflate(activity, attrs, savedInstanceState);

		// Recycled in the finally block even if reading an attribute throws.
		TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.PetrolStationMapView);

		try
		{
			// A fragment that is not inflated from XML leaves these Booleans null, so unboxing them
			// in onViewCreated throws.
			this.touchEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_touchEnabled, true);
			this.gesturesEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_gesturesEnabled, true);
			this.showTraffic = typedArray.getBoolean(R.styleable.PetrolStationMapView_trafficEnabled, false);
			this.myLocationEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_myLocationEnabled, true);
			this.zoomControlsEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_zoomControlsEnabled, true);
			this.compassEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_compassEnabled, true);
			this.moveToMyLocationEnabled = typedArray.getBoolean(R.styleable.PetrolStationMapView_moveToMyLocationEnabled, true);
			this.showPriceOfClosedStations = typedArray.getBoolean(R.styleable.PetrolStationMapView_showPriceOfClosedStations, false);
		}
		finally
		{
			typedArray.recycle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each new creation starts with an empty list, replacing the one from the field
		// initializer.
		this.annotations = new ArrayList<InputPoint>();

		if (savedInstanceState != null)
		{
			// Stays null when the bundle has no saved camera.
			this.restoreCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		GoogleMap googleMap = this.getMap();

		if (googleMap != null)
		{
			// The built-in location layer stays off; the position is drawn as its own blue-dot
			// marker by addCurrentLocationMarker.
			googleMap.setMyLocationEnabled(false);
			googleMap.setTrafficEnabled(this.showTraffic);

			// One flag governs both parent-scroll blocking and the view's clickability.
			this.setPreventParentScrolling(this.touchEnabled);

			this.getView().setClickable(this.touchEnabled);
			
			UiSettings uiSettings = googleMap.getUiSettings();

			uiSettings.setAllGesturesEnabled(this.gesturesEnabled);
			uiSettings.setMyLocationButtonEnabled(this.moveToMyLocationEnabled);
			uiSettings.setZoomControlsEnabled(this.zoomControlsEnabled);
			uiSettings.setCompassEnabled(this.compassEnabled);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (this.getMap() != null)
		{
			// Removes every marker, so after a restart stations must be set again and the
			// clusterer re-created.
			this.getMap().clear();
		}
		
		this.annotations.clear();
		
		this.clusterkraf = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The camera is remembered only if a clusterer existed, meaning stations had been shown.
		if (this.clusterkraf != null)
		{
			this.clusterkraf.clear();
			this.clusterkraf = null;

			if (this.getMap() != null)
			{
				this.restoreCameraPosition = this.getMap().getCameraPosition();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (this.getMap() != null)
		{
			CameraPosition cameraPosition = this.getMap().getCameraPosition();

			if (cameraPosition != null)
			{
				outState.putParcelable(KEY_CAMERA_POSITION, cameraPosition);
			}
		}
	}

	// Getters & Setters >>>>>>>>
	public OnMarkerClickDownstreamListener getOnMarkerClickListener()
	{
		return this.onMarkerClickListener;
	}

	/**
	 * Options copies the listener during initializeClusterkraf, so a later change would never
	 * reach the clusterer; the assertion enforces this order.
	 */
	public void setOnMarkerClickListener(OnMarkerClickDownstreamListener listener)
	{
		// Do not attempt to set the listener once clusterkraf has been initialized
		Assert.assertNull("Clusterkraf already initialized - please set the listener before initializing clusterkraf", this.clusterkraf);
		
		this.onMarkerClickListener = listener;
	}

	public Boolean getTouchEnabled()
	{
		return this.touchEnabled;
	}

	/**
	 * The touch, traffic, gesture, zoom-control and compass flags are only read in onViewCreated,
	 * so changing them later has no effect until the view is recreated.
	 */
	public void setTouchEnabled(final Boolean enabled)
	{
		this.touchEnabled = enabled;
	}

	public Boolean getShowTraffic()
	{
		return this.showTraffic;
	}

	public void setShowTraffic(final Boolean enabled)
	{
		this.showTraffic = enabled;
	}

	public Boolean getGesturesEnabled()
	{
		return this.gesturesEnabled;
	}

	public void setGesturesEnabled(final Boolean enabled)
	{
		this.gesturesEnabled = enabled;
	}

	public Boolean getMyLocationEnabled()
	{
		return this.myLocationEnabled;
	}

	/**
	 * Read at each zoomMapViewToFitMarkers call to decide whether the blue dot is drawn.
	 */
	public void setMyLocationEnabled(final Boolean enabled)
	{
		this.myLocationEnabled = enabled;
	}

	public Boolean getZoomControlsEnabled()
	{
		return this.zoomControlsEnabled;
	}

	public void setZoomControlsEnabled(final Boolean enabled)
	{
		this.zoomControlsEnabled = enabled;
	}

	public Boolean getCompassEnabled()
	{
		return this.compassEnabled;
	}

	public void setCompassEnabled(final Boolean enabled)
	{
		this.compassEnabled = enabled;
	}

	public Boolean getShowPriceOfClosedStations()
	{
		return this.showPriceOfClosedStations;
	}

	public void setShowPriceOfClosedStations(final Boolean enabled)
	{
		this.showPriceOfClosedStations = enabled;
	}

	/**
	 * Does nothing when the map is unavailable or a clusterer already exists. It uses the current
	 * annotations and listener.
	 */
	public void initializeClusterkraf()
	{
		if (this.getMap() != null && this.clusterkraf == null)
		{
			Options options = new Options();
			options.setMarkerOptionsChooser(new PetrolStationMapAnnotation(this.getActivity()));
			// Markers closer than 100 screen pixels are merged into a single cluster marker.
			options.setPixelDistanceToJoinCluster(100);
			options.setOnMarkerClickDownstreamListener(this.onMarkerClickListener);
			// Use the group marker's height as padding when zooming to a cluster's bounds
			options.setZoomToBoundsPadding(this.getResources().getDrawable(R.drawable.petrol_station_annotation_group).getIntrinsicHeight());

			this.clusterkraf = new Clusterkraf(this.getMap(), options, this.annotations);
		}
	}

	/**
	 * Replaces all stations. It clears the points, the clustered markers and every map marker,
	 * including the blue dot. New points only appear on the map when the clusters are rebuilt, by
	 * zoomMapViewToFitMarkers or a fresh initializeClusterkraf. An empty list just leaves the map
	 * empty.
	 */
	public void setPetrolStations(List<PetrolStation> petrolStations)
	{
		Assert.assertNotNull(petrolStations);

		if (this.annotations != null)
		{
			this.annotations.clear();
		}

		if (this.clusterkraf != null)
		{
			this.clusterkraf.clear();
		}

		if (this.getMap() != null)
		{
			this.getMap().clear();
		}

		for (PetrolStation petrolStation : petrolStations)
		{
			this.addPetrolStationMapAnnotation(petrolStation);
		}
	}

	/**
	 * Appends one station without clearing the existing ones.
	 */
	public void setPetrolStation(PetrolStation petrolStation)
	{
		Assert.assertNotNull(petrolStation);

		this.addPetrolStationMapAnnotation(petrolStation);
	}

	/**
	 * Centres the camera on the last known position with 120 pixels of padding, and returns early
	 * when no fix has arrived.
	 */
	public void zoomToLocation(final LocationInfo currentLocation, final Boolean animated)
	{
		final LatLngBounds.Builder builder = LatLngBounds.builder();

		if (currentLocation.anyLocationDataReceived() == true)
		{
			builder.include(new LatLng(currentLocation.lastLat, currentLocation.lastLong));
		}
		else
		{
			// Without location data there is nothing to zoom to, and the empty builder could not
			// build bounds.
			return;
		}
		
		final LatLngBounds bounds = builder.build();

		// Bounds-based camera updates need the map's laid-out size, so the update is posted to run
		// after the view's pending layout.
		this.getView().post(new Runnable()
		{
			public void run()
			{
				final int padding = 120;
				final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

				if (animated == true)
				{
					PetrolStationMapView.this.getMap().animateCamera(cu);
				}
				else
				{
					PetrolStationMapView.this.getMap().moveCamera(cu);
				}
			}
		});
	}

	/**
	 * Does nothing if no stations are held. The restore branch needs initializeClusterkraf to have
	 * run, because it clears and refills the clusterer directly.
	 */
	public void zoomMapViewToFitMarkers(final int numberOfAnnotationsToDisplay, final Location currentLocation, final Boolean animated)
	{
		Assert.assertTrue(numberOfAnnotationsToDisplay > 0);
		Assert.assertNotNull(currentLocation);
		
		if (this.annotations != null && this.annotations.size() != 0)
		{
			// A camera remembered on pause or restored from saved state is applied once, instead
			// of fitting the markers.
			if (this.annotations != null && this.annotations.size() > 0 && this.restoreCameraPosition != null)
			{
				this.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(this.restoreCameraPosition));

				// Clearing it makes the next call fit the markers again.
				this.restoreCameraPosition = null;

				this.clusterkraf.clear();

				if (this.myLocationEnabled == true)
				{
					this.addCurrentLocationMarker(currentLocation);
				}

				this.clusterkraf.addAll(this.annotations);
			}
			else
			{
				if (this.myLocationEnabled == true)
				{
					this.addCurrentLocationMarker(currentLocation);
				}

				// Ensure the list of annotations is sorted in ascending order by distance
				// before adding it to the bounds builder...
				this.sortAnnotationsByDistanceASC();

				final LatLngBounds.Builder builder = LatLngBounds.builder();

				// Only the first numberOfAnnotationsToDisplay points after sorting widen the
				// bounds. For example, with 10 stations and a limit of 3, the bounds cover the 3
				// nearest stations plus the user.
				int i = 0;
				for (InputPoint inputPoint : this.annotations)
				{
					if (i < numberOfAnnotationsToDisplay)
					{
						builder.include(inputPoint.getMapPosition());
					}

					i++;
				}

				// The position is included unless it is the 0,0 of a location that is not known yet.
				if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0)
				{
					builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
				}

				// At least one station has been included because the list is not empty, so the
				// build always has a point.
				final LatLngBounds bounds = builder.build();

				this.getView().post(new Runnable()
				{
					public void run()
					{
						// Pad by 30% of the smaller view dimension
						int padding = (int)(Math.min(PetrolStationMapView.this.getView().getWidth(), PetrolStationMapView.this.getView().getHeight()) * 0.3);

						// For example, a 1080 by 1920 view gets min(1080, 1920) × 0.3 = 324 pixels
						// of padding.
						final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

						if (animated == true)
						{
							PetrolStationMapView.this.getMap().animateCamera(cu);
						}
						else
						{
							PetrolStationMapView.this.getMap().moveCamera(cu);
						}

						// Clusters are rebuilt right after the camera update is issued. With
						// animation, the animation may still be running at that point. A pause
						// since posting has dropped clusterkraf; the stations are set again on resume.
						if (PetrolStationMapView.this.clusterkraf != null)
						{
							PetrolStationMapView.this.clusterkraf.clear();
							PetrolStationMapView.this.clusterkraf.addAll(PetrolStationMapView.this.annotations);
						}
					}
				});
			}
		}
	}

	// Miscellaneous >>>>>
	private void addCurrentLocationMarker(Location currentLocation)
	{
		try
		{
			// The 0.5/0.5 anchor centres the dot image on the position.
			this.getMap().addMarker
			(
				new MarkerOptions()
						.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot))
			);
		}
		catch (Exception exception)
		{
			// Failures are logged and swallowed, so the zoom continues without the dot.
			Log.e(TAG, "Google Play services not correctly configured", exception);
		}
	}

	private void sortAnnotationsByDistanceASC()
	{
		if (this.annotations.size() > 0)
		{
			// Sorts in place by ascending station distance. The cast relies on every tag being the
			// Pair set in addPetrolStationMapAnnotation.
			Collections.sort(this.annotations, new Comparator<InputPoint>()
			{
				@Override
				@SuppressWarnings("unchecked")
				public int compare(InputPoint lhs, InputPoint rhs)
				{
					Pair<PetrolStation, Boolean> lhsStationInfo = (Pair<PetrolStation, Boolean>)lhs.getTag();
					Pair<PetrolStation, Boolean> rhsStationInfo = (Pair<PetrolStation, Boolean>)rhs.getTag();

					// Equal distances compare as 0, and Collections.sort is stable, so tied
					// stations keep their insertion order.
					return lhsStationInfo.first.getDistance() < rhsStationInfo.first.getDistance() ? -1 : (lhsStationInfo.first.getDistance() > rhsStationInfo.first.getDistance() ? 1 : 0);
				}
			});
		}
	}

	private void addPetrolStationMapAnnotation(PetrolStation petrolStation)
	{
		Assert.assertNotNull(petrolStation);

		// Without a map the station is silently dropped and never reaches annotations.
		if (this.getMap() != null)
		{
			// Package the arguments for the custom annotation class in a dummy pair...
			InputPoint inputPoint = new InputPoint(new LatLng(petrolStation.getLatitude(), petrolStation.getLongitude()));
			// The pair's first element is the station, which the distance comparator reads; the
			// second is the closed-price flag at this moment.
			inputPoint.setTag(new Pair<PetrolStation, Boolean>(petrolStation, this.showPriceOfClosedStations));

			this.annotations.add(inputPoint);
		}
	}
}
