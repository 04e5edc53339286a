package com.ObnoTec.Benzinpreise.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.fragments.interfaces.IPetrolStationsAtTargetLocationFragment;
import com.google.android.gms.maps.model.Marker;
import com.obnotec.model.PetrolStation;
import com.twotoasters.clusterkraf.ClusterPoint;

import junit.framework.Assert;

/**
 * displays the petrol stations around a target location
 */
public class PetrolStationMapWithTargetLocationFragment extends PetrolStationMapFragment  implements IPetrolStationsAtTargetLocationFragment
{
    /**
     * extra which is used to add a target location latitude to the fragment's argument
     */
    public static final String EXTRA_LOCATION_LAT = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationMapWithTargetLocationFragment.Location.Lat";

    /**
     * extra which is used to add a target location longitude to the fragment's argument
     */
    public static final String EXTRA_LOCATION_LNG = "com.ObnoTec.Benzinpreise.Fragments.PetrolStationMapWithTargetLocationFragment.Location.Lng";




    // Properties
    private Location targetLocation;




    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // Without arguments targetLocation stays null until setTargetLocation supplies one. A
        // missing key is read as 0.0 by getDouble.
        if(extras != null)
        {
            double lat = extras.getDouble(EXTRA_LOCATION_LAT);
            double lng = extras.getDouble(EXTRA_LOCATION_LNG);

            targetLocation = new Location("DUMMY_PROVIDER");
            targetLocation.setLatitude(lat);
            targetLocation.setLongitude(lng);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.petrol_station_map, container, false);
    }




    // PetrolStationMapFragment
    @Override
    protected Location requestLocation()
    {
        // This replaces the device location with the target. It is null if neither the arguments
        // nor setTargetLocation provided one.
        return targetLocation;
    }

    @Override
    protected boolean animateZoomToMapMarkers()
    {
        // The zoom to the markers is animated after every bind.
        return true;
    }

    @Override
    protected String requestCachingType()
    {
        // A separate caching category keeps target location results apart from the surrounding
        // stations results.
        return "com.obnotec.target_location_petrol_stations_request";
    }




    // Clusterkraf
    @Override
    public boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint)
    {
        // ClusterPoint.size() > 1 indicates that the user tapped a cluster of markers instead of a single marker
        if( clusterPoint == null || clusterPoint.size() != 1 || clusterPoint.getPointAtOffset(0).getTag() == null ) return false;

        // the tag of the single point holds the selected {@link PetrolStation} as first element
        Pair<PetrolStation, Boolean> pair = (Pair<PetrolStation, Boolean>) clusterPoint.getPointAtOffset( 0 ).getTag();
        PetrolStation selectedPetrolStation = pair.first;

        // the user touched one marker in the map
        // -> show the detail view of the petrol station together with the target location
        Intent intent = new Intent( getActivity(), PetrolStationDetail.class );
        intent.putExtra(PetrolStationDetail.kPetrolStationDetailPetrolStationId, selectedPetrolStation.getPetrolStationId());
        // The detail view also gets the target coordinates as doubles, alongside the station id.
        intent.putExtra(PetrolStationDetail.kPetrolStationTargetLocationLat, targetLocation.getLatitude());
        intent.putExtra(PetrolStationDetail.kPetrolStationTargetLocationLng, targetLocation.getLongitude());
        getActivity().startActivity(intent);

        return true;
    }




    // IPetrolStationsAtTargetLocationFragment
    public void setTargetLocation(Location targetLocation, Context context)
    {
        Assert.assertNotNull(context);
        Assert.assertNotNull(targetLocation);

        // Both coordinates must be strictly greater than zero, so a latitude or longitude of
        // exactly 0.0 fails the assertion.
        Assert.assertTrue(0 < targetLocation.getLatitude());
        Assert.assertTrue(0 < targetLocation.getLongitude());

        // The cache is allowed, so a cached result for this category binds at once.
        this.targetLocation = targetLocation;

        // load petrol stations for the target location
        loadPetrolStations(true, this.targetLocation);
    }

    @Override
    public void reloadStationsForLocation(Location targetLocation)
    {
        // The coordinates are compared as exact doubles. Any difference in either one reloads, and
        // identical coordinates make no request.
        Assert.assertNotNull(targetLocation);

        // only reload station if location has changed
        if( targetLocation.getLatitude() != this.targetLocation.getLatitude() || targetLocation.getLongitude() != this.targetLocation.getLongitude() )
        {
            this.targetLocation = targetLocation;

            loadPetrolStations(true, this.targetLocation);
        }
    }
}
