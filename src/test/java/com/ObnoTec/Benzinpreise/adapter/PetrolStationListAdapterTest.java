/*
 * Tests PetrolStationListAdapter's sorting and row rendering with stations built in code, without
 * any backend. order loads a list into the shared adapter under a given sort order and reads back
 * the ids. station builds a station with only the open flag, distance and filtered price that
 * sorting and rendering use.
 */
package com.ObnoTec.Benzinpreise.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PetrolStationListAdapterTest {

    private final PetrolStationListAdapter adapter = new PetrolStationListAdapter(RuntimeEnvironment.getApplication());

    /** Open stations come first; the closed one is cheapest and nearest. */
    @Test
    public void sortOrdersPutOpenStationsFirstThenCompareTheirKeys() {
        // a and b tie on price and differ only in distance. d is closed though cheapest and
        // nearest, so it comes last in every order.
        PetrolStation[] stations = {station("a", true, 1.50, 3), station("b", true, 1.50, 1),
                station("c", true, 1.45, 5), station("d", false, 1.40, 0.5)};
        assertEquals("cbad", order(PetrolStationListAdapter.SORT_BY_PRICE_DISTANCE, stations));
        assertEquals("cabd", order(PetrolStationListAdapter.SORT_BY_PRICE, stations));
        assertEquals("bacd", order(PetrolStationListAdapter.SORT_BY_DISTANCE, stations));
        // An unknown sort key sorts the same as price then distance.
        assertEquals("cbad", order("unknown", stations));
    }

    @Test
    public void selectModeRowReusedForAClosedStationShowsNoPrice() {
        PetrolStation open = station("a", true, 1.50, 1), closed = station("b", false, 1.40, 2);
        for (PetrolStation station : new PetrolStation[] {open, closed}) {
            station.setBrand("Brand");
            station.getFilteredFuelPrice().setFuelType("E10");
        }
        // order only loads the two stations here. Distance order puts the open one at row 0.
        order(PetrolStationListAdapter.SORT_BY_DISTANCE, open, closed);
        adapter.startSelectMode();
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 0 is built fresh and then reused for the closed station at row 1, so its price cells
        // must be reset rather than keep 150.
        View row = adapter.getView(0, null, parent);
        assertTrue(AppHost.texts(row).contains("888 150 8 0 "));
        assertTrue(AppHost.texts(adapter.getView(1, row, parent)).contains("888 --- 8 - "));
    }

    private String order(String sortOrder, PetrolStation... stations) {
        adapter.setPetrolStationList(new ArrayList<PetrolStation>(Arrays.asList(stations)), sortOrder);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(adapter.getItem(i).getPetrolStationId());
        }
        return ids.toString();
    }

    private static PetrolStation station(String id, boolean open, double price, double distance) {
        PetrolStation station = new PetrolStation(id);
        station.setIsOpen(open);
        station.setDistance(distance);
        FuelPrice fuelPrice = new FuelPrice();
        fuelPrice.setPrice(price);
        station.setFilteredFuelPrice(fuelPrice);
        return station;
    }
}
