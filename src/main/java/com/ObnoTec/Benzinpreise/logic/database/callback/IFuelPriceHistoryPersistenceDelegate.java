package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.FuelPrice;

import java.util.List;

/**
 * Delegate base for classes which provide Fuel Price History (entity) persistence to the local database. <br>
 * <br>
 *
 */
public interface IFuelPriceHistoryPersistenceDelegate {

    /**
     * Callback if a list of fuel price absolute changes was successfully persisted to the local database.
     *
     * @param fuelPrices
     *            The fuel price absolute changes list that was successfully persisted.
     */
    void onFuelPricesSuccessfullyPersisted(List<FuelPrice> fuelPrices);

    /**
     * Callback if an error occurred persisting absolute fuel price changes list. <br>
     *
     */
    void onErrorPersistingFuelPrices();
}
