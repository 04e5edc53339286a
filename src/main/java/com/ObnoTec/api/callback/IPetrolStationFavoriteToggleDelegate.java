/*
 * Callback telling which way a favorite toggle went for a petrol station, deleted or marked, each
 * with the station, or a failure.
 */
package com.obnotec.api.callback;

import com.obnotec.model.PetrolStation;

public interface IPetrolStationFavoriteToggleDelegate extends IBaseWebserviceDelegate {
    void onPetrolStationSuccessfullyDeletedAsFavorite(PetrolStation petrolStation);

    void onPetrolStationSuccessfullyMarkedAsFavorite(PetrolStation petrolStation);
}
