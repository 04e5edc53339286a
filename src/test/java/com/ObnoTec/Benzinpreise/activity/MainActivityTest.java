package com.ObnoTec.Benzinpreise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerMenuAndNearbyList() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // fuel type header + six screens + the feedback action
        assertEquals(8, drawer.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PetrolStationListFragment);
        assertEquals(activity.getString(R.string.petrol_station_list_title), activity.getSupportActionBar().getTitle());
    }
}
