/*
 * Shows whether a petrol station is open or closed, as text with its own text and background
 * colours taken from resources.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.model.PetrolStation;

import junit.framework.Assert;

public class PetrolStationOpenStatusView extends TextView
{
	public PetrolStationOpenStatusView(Context context)
	{
		super(context);
	}
	
	public PetrolStationOpenStatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PetrolStationOpenStatusView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Each branch sets the text colour, background and text together, so reusing the view for
	 * another station fully replaces the earlier state; a null station fails the assertion.
	 */
	public void setPetrolStation(PetrolStation petrolStation)
	{	
		Assert.assertNotNull(petrolStation);

		if(petrolStation.getIsOpen() == true)
		{
			this.setTextColor(this.getResources().getColor(R.color.business_hours_opened_text_color));
			this.setBackgroundColor(this.getResources().getColor(R.color.business_hours_opened_background_color));
			this.setText(R.string.petrol_station_opened);
		}
		else
		{
			this.setTextColor(this.getResources().getColor(R.color.business_hours_closed_text_color));
			this.setBackgroundColor(this.getResources().getColor(R.color.business_hours_closed_background_color));
			this.setText(R.string.petrol_station_closed);
		}
	}
}
