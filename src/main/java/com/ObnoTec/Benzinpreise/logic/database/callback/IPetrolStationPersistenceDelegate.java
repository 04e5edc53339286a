package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.PetrolStation;

import java.util.List;

/**
 * Delegate base for classes which provide Petrol Station (entity) persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface IPetrolStationPersistenceDelegate {
	
	/**
	 * Callback if a list of petrol stations was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param petrolStations
	 *            The petrol stations list that was successfully persisted.
	 */
	public void onPetrolStationsSuccessfullyPersisted(List<PetrolStation> petrolStations);
	
	/**
	 * Callback if an error occurred persisting petrol stations list. <br>
	 * <br>
	 */
	public void onErrorPersistingPetrolStations();
}
