package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.PetrolStation;

/**
 * Delegate base for classes which provide Petrol Station favorite toggle persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface IPetrolStationFavoritePersistenceToggleDelegate {
	
	/**
	 * Callback if the Petrol station favorite status was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param petrolStation
	 *            The {@link PetrolStation} object whose favorite status was successfully persisted.
	 */
	public void favoriteStatusOfPetrolStationSuccessfullyPersisted(PetrolStation petrolStation);
	
	/**
	 * Callback if an error occurred persisting the favorite status of a specific petrol station. <br>
	 * <br>
	 * 
	 * @param petrolStation
	 *            The {@link PetrolStation} object, for which the error occurred persisting the favorite status.
	 */
	public void errorPersistingFavoriteStatusOfPetrolStation(PetrolStation petrolStation);
}
