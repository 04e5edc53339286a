/*
 * TextView that shows a petrol station's distance, or a closed notice when asked to replace the
 * distance for closed stations.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.model.PetrolStation;

import junit.framework.Assert;

public class DistanceTextView extends TextView {

	public DistanceTextView(Context context) {
		super(context);
	}

	public DistanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistanceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPetrolStation(PetrolStation aPetrolStation, Boolean shouldAlternateWhenStationIsClosed) {

		Assert.assertNotNull(aPetrolStation);
		Assert.assertNotNull(this.getContext());
		
		// Open stations, and closed ones without the flag, show the localized label and the
		// distance with two decimals in the default locale, e.g. 3.456 becomes "3.46 km".
		if(!aPetrolStation.getIsOpen() && shouldAlternateWhenStationIsClosed)
			this.setText(this.getContext().getString(R.string.petrol_station_closed));
		else
			this.setText(String.format("%s: %.2f km", this.getContext().getString(R.string.distance), aPetrolStation.getDistance()));
	}
}
