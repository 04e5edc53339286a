/*
 * Builds the date labels of the fuel price history chart. Each item from getItem is read as epoch
 * milliseconds, loaded into a shared Calendar and shown as the abbreviated weekday name of the
 * default locale, in 12sp text with the label colour from resources. The orientation passed to the
 * constructor is stored, but gravity depends only on the label's position.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FuelPriceHistoryDateLabelAdapter extends LabelAdapter {

	private Context context;
	
	private LabelOrientation _orientation;
	
	/**
	 * The Calendar and the formatter are reused for every label instead of being created in each
	 * getView call.
	 */
	private Calendar _calendar;
	private SimpleDateFormat _dateFormatter;
	
	public FuelPriceHistoryDateLabelAdapter(Context aContext, LabelAdapter.LabelOrientation aOrientation) {
        this.context = aContext;
        
        _calendar = Calendar.getInstance();
        // "EEE" gives the short weekday name, e.g. "Mon" in an English locale.
        _dateFormatter = new SimpleDateFormat("EEE");
        
        _orientation = aOrientation;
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
		int gravity = Gravity.CENTER;
		
        {
            // The first label is anchored bottom-right and the last bottom-left, while middle
            // labels are centred horizontally at the bottom.
            if (aPosition == 0) 
            {
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } 
            else if (aPosition == (getCount() - 1)) 
            {
                gravity = Gravity.BOTTOM  | Gravity.LEFT;
            } 
            else 
            {
                labelTextView.setPadding(0, 0, -15, 0);
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        }
        
        labelTextView.setGravity(gravity);
        
        // getItem must return a numeric value holding milliseconds; longValue() drops any
        // fraction.
        long timeStamp = getItem(aPosition).longValue();
        _calendar.setTimeInMillis(timeStamp);
       
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelTextView.setText(String.format("%s", _dateFormatter.format(_calendar.getTime())));
        labelTextView.setTextColor(context.getResources().getColor(R.color.fuel_price_development_label_color));
        
        return aConvertView;
	}

}
