package com.ObnoTec.Benzinpreise.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.common.BaseDetailActivity;
import com.ObnoTec.Benzinpreise.activity.common.FuelPriceView;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.callback.IFuelPriceHistoryPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationFavoritePersistenceToggleDelegate;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.ObnoTec.Benzinpreise.views.DistanceTextView;
import com.ObnoTec.Benzinpreise.views.FuelPriceHistoryChart;
import com.ObnoTec.Benzinpreise.views.PetrolStationBusinessHoursLayout;
import com.ObnoTec.Benzinpreise.views.PetrolStationMapView;
import com.ObnoTec.Benzinpreise.views.PetrolStationOpenStatusView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.model.Marker;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.callback.IFuelPriceHistoryDelegate;
import com.obnotec.api.callback.IPetrolStationFavoriteToggleDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class PetrolStationDetail extends BaseDetailActivity implements IFuelPriceHistoryDelegate,
                                                       IFuelPriceHistoryPersistenceDelegate,
                                                       OnMarkerClickDownstreamListener,
                                                       IPetrolStationFavoriteToggleDelegate,
                                                       IPetrolStationFavoritePersistenceToggleDelegate

{
	/**
	 * Frame 0 of a freshly created exception is this static initializer, so TAG holds this class's
	 * fully qualified name.
	 */
	private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
	
	//! marker annotations used for marking the map
    private ArrayList<InputPoint>					annotations;

    //! this reference is used to query the webservice or the persistence storage
	private RequestCachingLogic 					requestCachingLogic;
	
	//! this reference is used to query the webservice
	private WebserviceAdapter						webserviceAdapter;
	
	//! this controlls whether the advertisement is displayed or not
	private boolean 								displayInterstitial;
	
	//! the considered petrol station
	private PetrolStation							petrolStation;
	
	//! in case the detail view was triggered by the search we know the location of the user
	//! by the search settings rather than the location the we should use as a basis for our
	//! map view
	private Location 								targetLocation;
	
	//! result codes indicating a change of the favorite status
	public static final int PetrolStationMarkedAsFavorite = 992;
	public static final int PetrolStationRemovedAsFavorite = 991;
	
	//! keys providing the target location the map view should be based on
	public static final String kPetrolStationTargetLocationLat  = "com.ObnoTec.fuelconsumer.PetrolStationDetail.TargetLocationLat";
	public static final String kPetrolStationTargetLocationLng  = "com.ObnoTec.fuelconsumer.PetrolStationDetail.TargetLocationLng";
	
	//! key used to provide the id of the petrol station
	public static final String kPetrolStationDetailPetrolStationId  = "com.ObnoTec.fuelconsumer.PetrolStationDetail.PetrolStationId";

	//! key allowing to indicate whether the detail should be finished once the distinct favorite has been removed
	public static final String kPetrolStationDetailShouldFinishOnFavoriteRemove  = "com.ObnoTec.fuelconsumer.PetrolStationDetail.ShouldFinishOnFavoriteRemove";
	
	//! key allowing to indicate whether an interstitial ad should be displayed or not
	public static final String kPetrolStationDetailDisplayInterstitial  = "com.ObnoTec.fuelconsumer.PetrolStationDetail.DisplayInterstitial";
	
	
	private static final String KEY_TARGET_POSITION= "targetPosition";
	
	//! mapview managing stuff
	protected PetrolStationMapView 					mapView;

	//! views
	protected FuelPriceHistoryChart					chart_fuelPriceDevelopment;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.petrol_station_detail);
		
		this.requestCachingLogic = RequestCachingLogic.getInstance(this);
		this.webserviceAdapter = WebserviceAdapter.getInstance();
		
		String petrolStationId = getIntent().getStringExtra(kPetrolStationDetailPetrolStationId);
		Assert.assertNotNull(petrolStationId);
		
		// bindPetrolStationToUI asserts this is non-null, so the station must already be cached
		// under this id and the stored fuel type before this activity starts.
		this.petrolStation = requestCachingLogic.getCachedPetrolStationById(petrolStationId, appConfig.getStoredFuelTypeName());
			
		//! initialize the target location using the geopoint provided by the calling intent
		//! in case the customer called the detail activity from the search list it is possible
		//! to transmit the search location by means of the geopoint -> if not the intent will
		//! provide a 0,0 geopoint. in this case the current location should be used as a basis
		double targetLat =	getIntent().getDoubleExtra(kPetrolStationTargetLocationLat, 0);
		double targetLng =	getIntent().getDoubleExtra(kPetrolStationTargetLocationLng, 0);
		this.displayInterstitial = getIntent().getBooleanExtra(kPetrolStationDetailDisplayInterstitial, false);
		
		//! in case a valid location was provided by the intent based on the customers previous search
		//! settings we will use this location
		if (targetLat != 0 && targetLng != 0)
		{
			// The provider string is only a label; Location requires one, and only latitude and
			// longitude are read from this instance.
			this.targetLocation = new Location("DUMMY_PROVIDER");
			this.targetLocation.setLatitude(targetLat);
			this.targetLocation.setLongitude(targetLng);
		}
	}
	
	@Override
    public String adBannerUnitID() 
	{
		return "YOUR_BANNER_AD_UNIT_ID";
	}
	
	@Override
	protected void retryWebserviceRequest() 
	{
		loadFuelPriceHistory();
	}
	
	/**
	 * The whole history section is hidden rather than left with an empty chart;
	 * onNoFuelPriceHistoryEntriesReceived does the same.
	 */
	@Override
	protected void cancelWebserviceRequest() 
	{
		RelativeLayout fuelPriceHistoryLayout = (RelativeLayout) findViewById(R.id.fuel_price_history_layout);
		fuelPriceHistoryLayout.setVisibility(View.GONE);
		dismissToast();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		 //! display an interstitial ad once in case the calling intent requested it
		 if (displayInterstitial)
		 {
			 displayInterstitialAdvertisement("YOUR_INTERSTITIAL_AD_UNIT_ID");
			 // Cleared so the interstitial is shown only once per activity instance, even though
			 // onResume runs on every return.
			 displayInterstitial = false;
		 }
	}
	
	@Override
	protected void onStart() 
	{
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() 
	{
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * This runs on every resume, so the UI binding, history load and map setup repeat each time
	 * the activity comes back to the foreground.
	 */
	@Override
	protected void onPostResume() 
	{
		super.onPostResume();
		getSupportActionBar().setTitle(R.string.petrol_station_details_title);
		// Must run first: it assigns chart_fuelPriceDevelopment and mapView, which
		// loadFuelPriceHistory and the map calls below dereference.
		bindPetrolStationToUI(petrolStation);
		
		loadFuelPriceHistory();
		
		//! customer wants to see the location of the petrol station on the map
		this.mapView.setPetrolStation(petrolStation);
		this.mapView.setOnMarkerClickListener(this);
		this.mapView.initializeClusterkraf();
		//! If this activity has a specified target location, set the zoom of maps to the distance to the specified location
		this.mapView.zoomMapViewToFitMarkers(1, targetLocation != null ? targetLocation : LocationProvider.getLocation(this), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.petrol_station_detail_menu, menu);
		
		//! setup the displayed option items based on the favorite status of the petrol station
		setupOptionItems(menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.mark_petrol_station_as_favorite:
				markCurrentPetrolStationAsFavorite();
				break;
				
			case R.id.delete_petrol_station_as_favorite:
				deleteCurrentPetrolStationAsFavorite();
				break;
				
				
			default:
				break;
		}
		
		// Handled items still fall through to the base class, so its return value is what the
		// framework receives.
		return super.onOptionsItemSelected(item);
	}
	
	//! marks the current petrol station as favorite
	private void markCurrentPetrolStationAsFavorite()
	{
		showToast(R.string.saving_settings);
		
		// The flag is set before the request so the station sent to the webservice already carries
		// the new status. The menu only switches after the local persistence callback.
		petrolStation.setIsFavorite(true);
		this.webserviceAdapter.markPetrolStationAsFavorite(new DeviceInfo(this), petrolStation, this);	
	}
	
	//! removes the current petrol station from the favorites
	private void deleteCurrentPetrolStationAsFavorite()
	{
		showToast(R.string.saving_settings);
		
		petrolStation.setIsFavorite(false);
		this.webserviceAdapter.deletePetrolStationAsFavorite(new DeviceInfo(this), petrolStation, this);
	}
	
	/**
	 * Exactly one of the two favorite items is visible, matching the station's current status;
	 * this does nothing when the station or menu is null.
	 */
	private void setupOptionItems(Menu menu)
	{
		if (petrolStation == null || menu == null)
			return;
		
		if (petrolStation.getIsFavorite())
		{
			menu.findItem(R.id.mark_petrol_station_as_favorite).setVisible(false);
			menu.findItem(R.id.delete_petrol_station_as_favorite).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.mark_petrol_station_as_favorite).setVisible(true);
			menu.findItem(R.id.delete_petrol_station_as_favorite).setVisible(false);	
		}
	}

	/**
	 * A null result or a cached list with fewer than two entries triggers a webservice request.
	 * Its results reach the chart only after being persisted, via
	 * onFuelPricesSuccessfullyPersisted.
	 */
	private void loadFuelPriceHistory()
	{
		//! this returns null in case nothing has been cached previously
		List<FuelPrice> fuelPricesInTimePeriod = requestCachingLogic.getCachedHistoricFuelPrices(petrolStation, petrolStation.getFilteredFuelPrice());
		
		//!  in case a valid list comprising more than one object has been retrieved a new call to the webservice is not necessary
		if (fuelPricesInTimePeriod != null && fuelPricesInTimePeriod.size() > 1)
		{
			chart_fuelPriceDevelopment.setFuelPrices(fuelPricesInTimePeriod);
		}
		//! otherwise the repository must be accessed in order to retrieve the historic datasets
		else
		{
			showToast(R.string.loading_fuel_price_history);
			this.webserviceAdapter.retrieveFuelPriceHistory(petrolStation, petrolStation.getFilteredFuelPrice(), 7, this);
		}
	}
	
	private void bindPetrolStationToUI(PetrolStation petrolStation)
	{
		Assert.assertNotNull(petrolStation);
		
		chart_fuelPriceDevelopment = (FuelPriceHistoryChart) findViewById(R.id.petrol_station_detail_fuel_price_chart);
		mapView = (PetrolStationMapView) getSupportFragmentManager().findFragmentById(R.id.petrol_station_detail_mapview);
		
		TextView txtPetrolStationBrand = (TextView) findViewById(R.id.petrol_station_detail_brand);
		TextView txtPetrolStationAddress = (TextView) findViewById(R.id.petrol_station_detail_address);
		TextView txtFuelPriceHistoryFuelType = (TextView) findViewById(R.id.petrol_station_detail_fuel_price_history_fuel_type);
		PetrolStationOpenStatusView  petrolStationOpened = (PetrolStationOpenStatusView) findViewById(R.id.petrol_station_detail_opened);
		PetrolStationBusinessHoursLayout businessHours = (PetrolStationBusinessHoursLayout) findViewById(R.id.petrol_station_business_hours);
		DistanceTextView txtDistance = (DistanceTextView) findViewById(R.id.petrol_station_detail_distance);
		
		FuelPriceView e5FuelPriceView = (FuelPriceView) findViewById(R.id.petrol_station_detail_fuel_price_E5);
		FuelPriceView e10FuelPriceView = (FuelPriceView) findViewById(R.id.petrol_station_detail_fuel_price_E10);
		FuelPriceView dieselFuelPriceView= (FuelPriceView) findViewById(R.id.petrol_station_detail_fuel_price_Diesel);
		
		Button startNavigation = (Button) findViewById(R.id.button_start_navigation);
		
		// An empty brand falls back to the station name; getBrand must not return null here.
		txtPetrolStationBrand.setText(petrolStation.getBrand().isEmpty() ? petrolStation.getName() : petrolStation.getBrand());
		txtPetrolStationAddress.setText(petrolStation.getAddress());
		
		businessHours.setPetrolStation(petrolStation);
		txtFuelPriceHistoryFuelType.setText(petrolStation.getFilteredFuelPrice().getFuelType());
		
		//! set the distance
		txtDistance.setPetrolStation(petrolStation, false);
		petrolStationOpened.setPetrolStation(petrolStation);
		
		FuelPrice priceE10 = petrolStation.getFuelPriceForType(getString(R.string.fuel_type_e10));
		FuelPrice priceE5 = petrolStation.getFuelPriceForType(getString(R.string.fuel_type_e5));
		FuelPrice priceDiesel = petrolStation.getFuelPriceForType(getString(R.string.fuel_type_diesel));
		
		// A fuel type the station does not offer leaves its price view in its layout state.
		if (priceE10 != null)
		{
			e10FuelPriceView.setPrice(priceE10.getPrice());
		}
		
		if (priceE5 != null)
		{
			e5FuelPriceView.setPrice(priceE5.getPrice());
		}
		
		if (priceDiesel != null)
		{
			dieselFuelPriceView.setPrice(priceDiesel.getPrice());
		}
		
		startNavigation.setOnClickListener(new View.OnClickListener()
		{  
			@Override
			public void onClick(View v) 
			{ 
				startNavigationToCurrentPetrolStation();
			}
		});
	}
	
	/**
	 * Origin is the location reported by LocationProvider, not the search target location; the
	 * destination is the station's stored coordinates.
	 */
	private void startNavigationToCurrentPetrolStation()
	{
		Location currentLocation = LocationProvider.getLocation(this);
		String origLat 	= String.valueOf(currentLocation.getLatitude());
		String origLng 	= String.valueOf(currentLocation.getLongitude());
		String destLat 	= String.valueOf(petrolStation.getLatitude());
		String destLng  = String.valueOf(petrolStation.getLongitude());
		
		Uri navigationURL = Uri.parse("http://maps.google.com/maps?saddr="+origLat+","+ origLng +"&daddr="+destLat+","+ destLng);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, navigationURL);
		// The intent is pinned to this activity class of the Maps app instead of letting the
		// system choose a handler for the URL.
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		startActivity(intent);
	}
	
	
	/**
	 * IFuelPriceHistoryDelegate
	 */
	
	@Override
	public void onFuelPriceHistoryEntriesReceived(List<FuelPrice> entries) 
	{
		//! save the fuel prices to the repsitory
		requestCachingLogic.saveFuelPriceHistoryEntries(petrolStation, entries, this);
	}
	
	@Override
	public void onNoFuelPriceHistoryEntriesReceived() 
	{
		RelativeLayout fuelPriceHistoryLayout = (RelativeLayout) findViewById(R.id.fuel_price_history_layout);
		fuelPriceHistoryLayout.setVisibility(View.GONE);
		dismissToast();
	}
	
	
	/**
	 * IFuelPriceHistoryPersistenceDelegate
	 */

	@Override
	public void onFuelPricesSuccessfullyPersisted(List<FuelPrice> fuelPrices) 
	{
		chart_fuelPriceDevelopment.setFuelPrices(fuelPrices);
		dismissToast();
	}
	
	/**
	 * On a persistence failure the chart keeps whatever it showed before; only the loading toast
	 * is removed.
	 */
	@Override
	public void onErrorPersistingFuelPrices() 
	{
		//! dismiss the toast currently present
		dismissToast();
	}



	@Override
	public boolean onMarkerClick(
			Marker marker,
			ClusterPoint clusterPoint) {
		
		// Returning true reports every marker click as handled, so no further click behaviour runs
		// for the station marker.
		return true;
	}

	
	/**
	 * IPetrolStationFavoriteToggleDelegate
	 */

	@Override
	public void onPetrolStationSuccessfullyMarkedAsFavorite(PetrolStation petrolStation) 
	{
		requestCachingLogic.markPetrolStationAsFavorite(petrolStation, this);
	}

	@Override
	public void onPetrolStationSuccessfullyDeletedAsFavorite(PetrolStation petrolStation) 
	{
		requestCachingLogic.deletePetrolStationAsFavorite(petrolStation, this);
	}
	
	
	/**
	 * IPetrolStationFavoritePersistenceToggleDelegate
	 */

	@Override
	public void favoriteStatusOfPetrolStationSuccessfullyPersisted(PetrolStation petrolStation) 
	{
		//! adjust the current petrol station instance
		this.petrolStation = petrolStation;
		
		//! tell the caller about the new favorite status
		setResult(petrolStation.getIsFavorite() ? PetrolStationMarkedAsFavorite : PetrolStationRemovedAsFavorite);
		
		//! inform the superclass that the options menu must be reloaded since we have changed the flag
		//! 'is petrol station favorite'
		supportInvalidateOptionsMenu();

		dismissToast();
		
		//! a caller listing only favorites asks to close the detail once the station is no longer one
		if (!petrolStation.getIsFavorite() && getIntent().getBooleanExtra(kPetrolStationDetailShouldFinishOnFavoriteRemove, false))
		{
			finish();
		}
	}

	@Override
	public void errorPersistingFavoriteStatusOfPetrolStation(PetrolStation petrolStation) 
	{
		//! dismiss the previously displayed toast
		dismissToast();
	}
}
