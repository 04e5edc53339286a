/*
 * Callback for fuel price history: a list of entries, a separate signal for no entries, or a
 * failure.
 */
package com.obnotec.api.callback;

import com.obnotec.model.FuelPrice;

import java.util.List;

public interface IFuelPriceHistoryDelegate extends IBaseWebserviceDelegate {
    void onFuelPriceHistoryEntriesReceived(List<FuelPrice> fuelPrices);

    void onNoFuelPriceHistoryEntriesReceived();
}
