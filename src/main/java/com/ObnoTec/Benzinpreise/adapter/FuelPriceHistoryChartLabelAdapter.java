/*
 * Turns the numeric values of a fuel price chart axis into TextView labels. getView reuses or
 * creates a TextView and picks its gravity from the orientation passed to the constructor and from
 * the label's position among getCount() labels. It then shows the value as a two-decimal euro
 * price in 12sp text with the label colour from resources.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.views.chartview.LabelAdapter;

public class FuelPriceHistoryChartLabelAdapter extends LabelAdapter {
	
	private Context context;
	/**
	 * Fixed at construction; an orientation other than VERTICAL or HORIZONTAL leaves every label
	 * centred.
	 */
	private LabelAdapter.LabelOrientation mOrientation;
	
	public FuelPriceHistoryChartLabelAdapter(Context aContext, LabelAdapter.LabelOrientation aOrientation) {
        this.context = aContext;
        mOrientation = aOrientation;
    }

	@Override
	public String getLabel(double aValue) {
		return null;
	}
	
	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        if (aConvertView == null)
        {
        	aConvertView = new TextView(context);
        }
      
		TextView labelTextView = (TextView)aConvertView;
		
		// Kept for middle labels on a horizontal axis and for any other orientation.
		int gravity = Gravity.CENTER;
		
        if (mOrientation == LabelOrientation.VERTICAL) 
        {
        	// On a vertical axis the first label sits at the top-left, and every later one, the
        	// last included, is vertically centred at the left.
        	if (aPosition == 0) 
            {
                gravity = Gravity.TOP | Gravity.LEFT;
            } 
            else if (aPosition == (getCount() - 1)) 
            {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } 
            else 
            {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
		} 
        else if (mOrientation == LabelOrientation.HORIZONTAL) 
		{
	        // On a horizontal axis the end labels are pinned left and right so they stay inside
	        // the chart's width, while middle labels keep CENTER.
	        if (aPosition == 0) 
	        {
	            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	        } 
	        else if (aPosition == (getCount() - 1)) 
	        {
	            gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	        }
	    }
        labelTextView.setGravity(gravity);
        labelTextView.setPadding(2, 0, 0, 0);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The format uses the default locale, so a German device writes a decimal comma, which is
        // replaced: 1.459 becomes "1,46 €" and then "1.46 €".
        labelTextView.setText(String.format("%.2f €", getItem(aPosition)).replace(",", "."));
        labelTextView.setTextColor(context.getResources().getColor(R.color.fuel_price_development_label_color));
        return aConvertView;
	}
}
