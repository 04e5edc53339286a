/*
 * Checks the map screen of MainActivity under Robolectric with native graphics: openMap opens it
 * from the drawer and waits for markers, then tests inspect clustering, marker images, the camera,
 * taps and the my-location button. A marker's image is named by the drawable resource its bitmap
 * was created from. Cluster bitmaps are compared pixel by pixel, which tells which price a cluster
 * draws. openMap sets controller, activity and mapView for the helpers, so it runs first in every
 * test except the one that builds its own fragment.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.views.PetrolStationMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppHost;

/** Native graphics, so that the prices drawn on the marker images can be compared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetrolStationMapFragmentTest {

    /**
     * Kept so a test can pause and resume the activity around a posted zoom.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PetrolStationMapView mapView;

    /** Opens the map from the drawer as a user does and waits for the stations near the device. */
    private GoogleMap openMap() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer item 2 opens the map; getItemId supplies the id the click listener receives.
        drawer.performItemClick(null, 2, drawer.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        mapView = (PetrolStationMapView) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap map = mapView.getMap();
        // More than one marker is needed, since the blue dot alone does not mean the stations have
        // arrived.
        AppHost.idleUntil(() -> map.getMarkers().size() > 1);
        return map;
    }

    /** The drawable resource a marker's bitmap was made from, 0 for a marker without one (the blue dot). */
    private static int image(Marker marker) {
        Bitmap bitmap = marker.getIcon().getBitmap();
        // getCreatedFromResId is Robolectric's record of the resource a bitmap was decoded from; a
        // marker whose icon has no bitmap gives 0.
        return bitmap != null ? shadowOf(bitmap).getCreatedFromResId() : 0;
    }

    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            // Matches within 1e-6 degrees, so positions the map has computed still match the
            // literal coordinates.
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                return marker;
            }
        }
        // Throws instead of returning null, so a missing marker fails with its coordinates in the
        // message.
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private static boolean onScreen(GoogleMap map, View view, double lat, double lng) {
        Point point = map.getProjection().toScreenLocation(new LatLng(lat, lng));
        // Projects the point into the view's pixels and compares it with 0 and the view's width
        // and height; points on an edge count as on screen.
        return point.x >= 0 && point.x <= view.getWidth() && point.y >= 0 && point.y <= view.getHeight();
    }

    @Test
    public void nearbyMapClustersStationsOpensSingleStationAndZoomsToMyLocation() {
        GoogleMap map = openMap();
        // blue dot, one cluster of the five stations in the centre (first point: the nearest), Spandau alone
        assertEquals(3, map.getMarkers().size());
        // The cluster sits at its first point, the nearest station.
        Marker cluster = markerAt(map, 52.5123, 13.4231);
        Marker spandau = markerAt(map, 52.5352, 13.1987);
        assertEquals(R.drawable.petrol_station_annotation_group, image(cluster));
        assertEquals(R.drawable.petrol_station_annotation_green, image(spandau));
        // the camera fits the five nearest stations, the sixth (Spandau) stays off screen
        View view = mapView.getView();
        assertTrue(onScreen(map, view, 52.5123, 13.4231) && onScreen(map, view, 52.5301, 13.3803) && onScreen(map, view, 52.5367, 13.4231)
                && onScreen(map, view, 52.5147, 13.4702) && onScreen(map, view, 52.4852, 13.3529));
        assertFalse(onScreen(map, view, 52.5352, 13.1987));

        // clickMarker reports the tap as handled, and the single station opens its detail screen
        // with its id as an extra.
        assertTrue(map.clickMarker(spandau));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PetrolStationDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("ber-06", detail.getStringExtra("com.ObnoTec.fuelconsumer.PetrolStationDetail.PetrolStationId"));
        map.clickMarker(cluster);
        // A tap on a cluster starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View button = activity.findViewById(R.id.button_my_location);
        float zoom = map.getCameraPosition().zoom;
        button.performClick();
        // Right after the click the button shows its active background; after the posted zoom has
        // run, it goes back to inactive.
        assertEquals(R.drawable.button_my_location_active, shadowOf(button.getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper();
        // the camera fits the three nearest stations now
        assertTrue(map.getCameraPosition().zoom > zoom);
        assertEquals(R.drawable.button_my_location_inactive, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void mapGivenArgumentsWithoutTheRefreshExtraStillLoadsOnResume() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PetrolStationMapFragment fragment = new PetrolStationMapFragment();
        // An empty bundle lacks the refresh extra, and markers must still appear once the fragment
        // resumes.
        fragment.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        ShadowLooper.idleMainLooper();
        final GoogleMap map = ((PetrolStationMapView) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        AppHost.idleUntil(() -> map.getMarkers().size() > 1);
    }

    @Test
    public void zoomsWithoutALocationFixOrAcrossAPauseLeaveTheMapWorking() {
        GoogleMap map = openMap();
        LocationInfo noFix = new LocationInfo(activity);
        // A zero update timestamp gives a location with no fix; zoomToLocation must return without
        // breaking the map.
        noFix.lastLocationUpdateTimestamp = 0;
        mapView.zoomToLocation(noFix, false);

        // paused before the posted zoom runs; the stations come back on resume
        activity.findViewById(R.id.button_my_location).performClick();
        controller.pause();
        // Runs the work the click posted while the activity is paused.
        ShadowLooper.idleMainLooper();
        controller.resume();
        // After resume, the map must show stations again.
        AppHost.idleUntil(() -> map.getMarkers().size() > 1);
    }

    /**
     * Builds a station at the given latitude on the host's longitude, with its rating, open flag
     * and price as its filtered E10 fuel price. The id is "s" plus the distance, so distinct
     * distances give distinct ids.
     */
    private static PetrolStation station(double lat, double distance, int rating, boolean open, double price) {
        PetrolStation station = new PetrolStation("s" + distance, "Name", "Brand", "Street", "1", "Berlin", "N", "BE", lat, AppHost.LNG, distance, 10115, rating, open, 0, false, false);
        station.setFilteredFuelPrice(new FuelPrice(null, 1, price, "E10", null, false, station.getPetrolStationId()));
        return station;
    }

    /**
     * Shows the stations at the device's place, which always form one cluster, and a cheap and a dear one far
     * off; returns the cluster's image.
     */
    private Bitmap showCluster(GoogleMap map, PetrolStation... atDevice) {
        List<PetrolStation> stations = new ArrayList<PetrolStation>(Arrays.asList(atDevice));
        stations.add(station(AppHost.LAT + 0.01, 1.1, 1, true, 1.4));
        stations.add(station(AppHost.LAT - 0.01, 1.2, 2, true, 1.6));
        mapView.setPetrolStations(stations);
        Location here = new Location("test");
        here.setLatitude(AppHost.LAT);
        here.setLongitude(AppHost.LNG);
        // Zooms around the device's place, so the two far stations stay separate markers.
        mapView.zoomMapViewToFitMarkers(2, here, false);
        ShadowLooper.idleMainLooper();
        // Single markers show the badge of their rating: rating 1 is green, rating 2 is red.
        assertEquals(R.drawable.petrol_station_annotation_green, image(markerAt(map, AppHost.LAT + 0.01, AppHost.LNG)));
        assertEquals(R.drawable.petrol_station_annotation_red, image(markerAt(map, AppHost.LAT - 0.01, AppHost.LNG)));
        // Returns the first group marker's bitmap for the caller to compare.
        for (Marker marker : map.getMarkers()) {
            if (image(marker) == R.drawable.petrol_station_annotation_group) {
                return marker.getIcon().getBitmap();
            }
        }
        throw new AssertionError("no cluster");
    }

    @Test
    public void clusterShowsLowestOpenPriceAndSingleStationsTheBadgeOfTheirRating() {
        GoogleMap map = openMap();
        Bitmap openAndClosedCheaper = showCluster(map, station(AppHost.LAT, 0.1, 1, true, 1.459), station(AppHost.LAT, 0.2, 1, false, 1.399));
        Bitmap openAndOpenDearer = showCluster(map, station(AppHost.LAT, 0.1, 1, true, 1.459), station(AppHost.LAT, 0.2, 2, true, 1.509));
        Bitmap openAndOpenCheaper = showCluster(map, station(AppHost.LAT, 0.1, 1, true, 1.459), station(AppHost.LAT, 0.2, 1, true, 1.399));
        Bitmap threeMembers = showCluster(map, station(AppHost.LAT, 0.1, 1, true, 1.459), station(AppHost.LAT, 0.2, 2, true, 1.509), station(AppHost.LAT, 0.3, 2, true, 1.509));
        // An open station at 1.459 with a closed one at 1.399 draws the same as with an open one
        // at 1.509. The closed price is passed over, and both clusters draw 1.459.
        assertTrue(openAndClosedCheaper.sameAs(openAndOpenDearer));
        // An open member at 1.399 lowers the open price the cluster draws, so the image changes.
        assertFalse(openAndClosedCheaper.sameAs(openAndOpenCheaper));
        // Two and three members with the same lowest open price, 1.459, must still draw different
        // images.
        assertFalse(openAndOpenDearer.sameAs(threeMembers));
    }
}
