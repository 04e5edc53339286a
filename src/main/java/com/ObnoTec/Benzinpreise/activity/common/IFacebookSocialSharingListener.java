/*
 * Declares one callback method that takes the PetrolStation to be shared to Facebook.
 */
package com.ObnoTec.Benzinpreise.activity.common;

import com.obnotec.model.PetrolStation;

public interface IFacebookSocialSharingListener {
	public void sharePetrolStationToFacebook(PetrolStation aPetrolStation);
}
