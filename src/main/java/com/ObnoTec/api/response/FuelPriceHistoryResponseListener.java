/*
 * Parses a station's fuel price history and tells the delegate whether a full history arrived; the
 * delegate must implement IFuelPriceHistoryDelegate for the casts to succeed.
 */
package com.obnotec.api.response;

import com.android.volley.Response;
import com.obnotec.api.callback.IBaseWebserviceDelegate;
import com.obnotec.api.callback.IFuelPriceHistoryDelegate;
import com.obnotec.api.parsing.FuelPriceHistoryResponseParser;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import java.util.List;

public class FuelPriceHistoryResponseListener extends BaseResponseListener implements Response.Listener<String> {


    private PetrolStation station;


    public FuelPriceHistoryResponseListener(PetrolStation station, IBaseWebserviceDelegate delegate) {
        super(delegate);

        this.station = station;

    }


    @Override
    public void onResponse(String responseString) {

        try {

            List<FuelPrice> fuelPriceHistoryList = FuelPriceHistoryResponseParser.parseResponse(station, responseString);

            // Only a list of exactly seven entries counts as a history; a list of six or eight
            // entries, or an empty one, is reported as no entries.
            if(fuelPriceHistoryList.size() == 7) {
                // we'll get a price history for 7 days
                ((IFuelPriceHistoryDelegate)delegate).onFuelPriceHistoryEntriesReceived(fuelPriceHistoryList);
            } else {
                // no fuel price history entries available
                ((IFuelPriceHistoryDelegate)delegate).onNoFuelPriceHistoryEntriesReceived();

            }

        } catch (Exception e) {
            // Catches parse errors and also any exception thrown by the delegate callbacks above,
            // including a failed cast.
            delegate.webserviceRequestFailed(e);
        }

    }

}
