package com.ObnoTec.Benzinpreise.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.activity.common.BaseFragment;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.ObnoTec.Benzinpreise.views.PetrolStationMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.model.PetrolStation;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;

import java.util.List;

import junit.framework.Assert;

/**
 * Shows petrol stations around the location from requestLocation(). Fetched stations reach the map
 * only through persistence: onPetrolStationsReceived saves them, and
 * onPetrolStationsSuccessfullyPersisted binds the saved list. Subclasses change the location,
 * cache category and zoom animation through the protected hooks.
 */
public class PetrolStationMapFragment extends BaseFragment implements OnMarkerClickDownstreamListener, ISurroundingPetrolStationsDelegate, GoogleMap.OnCameraChangeListener, IPetrolStationPersistenceDelegate
{
    /**
     * extra which is used to add an argument to the fragment that indicates if the map should be refreshed every time the view appears to user or not
     *
     * Note: Default is true
     */
    public static final String EXTRA_SHOULD_REFRESH_ON_RESUME = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationMapFragment.ShouldRefreshOnResume";




    // Properties
    protected PetrolStationMapView mapView;
    protected ImageButton btn_ZoomToCurrentLocation;




    // Private variables
    /**
     * indicate if the map should be refreshed every time the view appears to the user or not
     *
     * Note: Initialize with true as default
     */
    private boolean shouldRefreshOnResume = true;




    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // check for extras and refresh map on resume
        Bundle extras = getArguments();
        // An argument bundle without this extra, like no arguments at all, keeps the default of true.
        if(extras != null) shouldRefreshOnResume = extras.getBoolean(EXTRA_SHOULD_REFRESH_ON_RESUME, true);

        // listen for local broadcast messages informing a change of preferred fuel type
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(fuelTypeChangedBroadcastReceiver, new IntentFilter(MainActivity.TARGET_FUEL_TYPE_UPDATED_NOTIFICATION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.petrol_station_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The map is looked up in the activity's fragment manager, not the child manager, so
        // R.id.map must be a fragment of the hosting activity's layout.
        mapView = (PetrolStationMapView) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        mapView.setOnMarkerClickListener(this);
        mapView.getMap().setOnCameraChangeListener(this);

        btn_ZoomToCurrentLocation = (ImageButton) getView().findViewById(R.id.button_my_location);
        btn_ZoomToCurrentLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                zoomToCurrentLocation();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getSherlockActivity().setTitle(R.string.petrol_station_map_title);

        if( shouldRefreshOnResume )
        {
            // The cache is allowed here, so resuming shows cached stations whenever the caching
            // logic sees no need to fetch.
            loadPetrolStations( true, requestLocation() );
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Every pause re-arms the refresh, so EXTRA_SHOULD_REFRESH_ON_RESUME set to false only
        // suppresses the first resume after creation.
        shouldRefreshOnResume = true;
    }

    @Override
    public void onDestroy()
    {
        // make sure to unregister this class as broadcast receiver
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(fuelTypeChangedBroadcastReceiver);

        // super runs last, after the receiver has been removed while the fragment is still
        // attached to its activity. The receiver lives from onCreate to onDestroy, so it also
        // fires while the fragment is paused.
        super.onDestroy();
    }




    // Base Fragment
    @Override
    protected void retryWebserviceRequest()
    {
        // Retries skip the cache and always go to the webservice.
        loadPetrolStations( false, requestLocation() );
    }

    @Override
    protected void cancelWebserviceRequest()
    {
        dismissToast();
    }




    // Logic
    /**
     * load petrol stations for the given location
     *
     * @param loadFromCache true if a local caching request is allowed
     * @param location location to load petrol station for
     */
    protected void loadPetrolStations(boolean loadFromCache, Location location)
    {
        // The location must not be null. A subclass whose requestLocation() returns null fails
        // here.
        Assert.assertNotNull(location);

        // if the object does not exist in local cache or cache is not allowed let webservice retrieve the data
        if( !loadFromCache || cachingLogic.requestRequiresRemoteFetching( requestCachingType(), appConfig.getStoredFuelTypeName() ) )
        {
            // show toast
            showToast( R.string.loading_petrol_stations );

            // The reply arrives in onPetrolStationsReceived or webserviceRequestFailed. The toast
            // stays up until bindPetrolStationsToUI dismisses it.
            webserviceAdapter.retrievePetrolStationsNearLocation( location,
                                                                  new DeviceInfo( getActivity() ),
                                                                  appConfig.getStoredFuelTypeName(),
                                                                  20,
                                                                  this );
        }
        else
        {
            // On a cache hit the stations bind at once, without a loading toast.
            List<PetrolStation> cachedPetrolStations = cachingLogic.getCachedPetrolStations( requestCachingType() );
            bindPetrolStationsToUI(cachedPetrolStations);
        }
    }

    /**
     * bind given petrol stations to UI
     *
     *  - zoom map view based on location
     *  - dismiss toast
     *
     * @param petrolStations petrol stations to bind
     */
    protected void bindPetrolStationsToUI(List<PetrolStation> petrolStations)
    {
        Assert.assertNotNull(petrolStations);

        // show petrol stations
        mapView.initializeClusterkraf();
        mapView.setPetrolStations( petrolStations );
        // Fits the markers together with the request location. Whether the zoom is animated comes
        // from the subclass hook.
        mapView.zoomMapViewToFitMarkers( 5, requestLocation(), animateZoomToMapMarkers() );

        // update toast
        dismissToast();
    }

    /**
     * request the location to use in order the show petrol stations for
     * @return request location
     */
    protected Location requestLocation()
    {
        // By default this is the device location. Subclasses may return another location, and
        // loadPetrolStations rejects null.
        return LocationProvider.getLocation( getSherlockActivity() );
    }

    /**
     * extension point used to define if zooming to the map markers should be animated or not
     *
     * note: override this method in sublcass to change behaviour
     *
     * @return false default
     */
    protected boolean animateZoomToMapMarkers()
    {
        return false;
    }

    /**
     * extension point used to indicate which local caching type should be used
     *
     * NOTE: override this method in subclass if the specific caching category is required
     *
     * @return category
     */
    protected String requestCachingType()
    {
        return "com.obnotec.surrounding_petrol_stations_request";
    }

    /**
     * zoom the map view to the markers plus current location
     */
    private void zoomToCurrentLocation()
    {
        // This zoom is always animated, regardless of animateZoomToMapMarkers(), and passes 3
        // where bindPetrolStationsToUI passes 5.
        mapView.zoomMapViewToFitMarkers( 3, requestLocation(), true );
        // The button stays active only until the next camera change, which resets it in
        // onCameraChange.
        this.btn_ZoomToCurrentLocation.setBackgroundResource( R.drawable.button_my_location_active );
    }




    // Clusterkraf
    @Override
    public boolean onMarkerClick( Marker marker, ClusterPoint clusterPoint )
    {
        // ClusterPoint.size() > 1 indicates that the user tapped a cluster of markers instead of a single marker
        if( clusterPoint == null || clusterPoint.size() != 1 || clusterPoint.getPointAtOffset(0).getTag() == null ) return false;

        // the tag of the single point holds the selected {@link PetrolStation} as first element
        Pair<PetrolStation, Boolean> pair = (Pair<PetrolStation, Boolean>) clusterPoint.getPointAtOffset( 0 ).getTag();
        // The cast is unchecked. Every tagged point must carry a Pair with the PetrolStation
        // first, or this throws ClassCastException.
        PetrolStation selectedPetrolStation = pair.first;

        // the user touched one marker in the map
        // -> show the detail view of the petrol station
        Intent intent = new Intent( getActivity(), PetrolStationDetail.class );
        // The detail activity receives only the station id. The same key is used by the target
        // location subclass.
        intent.putExtra(PetrolStationDetail.kPetrolStationDetailPetrolStationId, selectedPetrolStation.getPetrolStationId());
        getActivity().startActivity(intent);

        // True consumes the tap. The early false return leaves clusters and untagged points to
        // Clusterkraf's own handling.
        return true;
    }




    // ISurroundingPetrolStationsDelegate
    @Override
    public void webserviceRequestFailed(Exception exception)
    {
        // Retry refetches remotely. Cancel only dismisses the loading toast.
        showAlertDialog( R.string.request_failed_title,
                         R.string.request_failed_message,
                         R.string.retry_button_title,
                         new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog, int whichButton)
                             {
                                 retryWebserviceRequest();
                             }
                         },
                         R.string.common_cancel,
                         new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog, int whichButton)
                             {
                                 cancelWebserviceRequest();
                             }
                         } );
    }

    @Override
    public void onPetrolStationsReceived(ParsedPetrolStationResult unpersistedPetrolStations, Location requestLocation, String requestFuelType)
    {
        // Stations are saved under this fragment's caching category before they are shown. This
        // fragment is notified when saving succeeds or fails.
        cachingLogic.savePetrolStations(requestCachingType(), requestLocation, requestFuelType, unpersistedPetrolStations, this);
    }




    // GoogleMap.OnCameraChangeListener
    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        // Any camera change, including a user pan, switches the button back to inactive.
        this.btn_ZoomToCurrentLocation.setBackgroundResource( R.drawable.button_my_location_inactive );
    }




    // IPetrolStationPersistenceDelegate
    @Override
    public void onPetrolStationsSuccessfullyPersisted(List<PetrolStation> petrolStations)
    {
        bindPetrolStationsToUI(petrolStations);
    }

    @Override
    public void onErrorPersistingPetrolStations()
    {
        showAlertDialog( R.string.local_database_inconsistent_title,
                         R.string.local_database_inconsistent_message,
                         R.string.retry_button_title,
                         new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog, int whichButton)
                             {
                                 DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
                                 // The whole local database is wiped first, which is why the
                                 // reload that follows bypasses the cache.
                                 databaseManager.resetDatabase();

                                 loadPetrolStations( false, requestLocation() );
                             }
                         },
                         R.string.common_cancel,
                         new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog, int whichButton)
                             {
                                 cancelWebserviceRequest();
                             }
                         } );
    }


    // Broadcast Receiver
    /**
     * broadcast receiver listening to local messages indicating a new preferred fuel type
     */
    private BroadcastReceiver fuelTypeChangedBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A fuel type change always refetches from the webservice, skipping the cache.
            loadPetrolStations( false, requestLocation() );
        }
    };
}
