package com.ObnoTec.Benzinpreise.activity.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a special view that displays a PetrolStation's fuel price.
 * 
 *
 */
public class FuelPriceView extends RelativeLayout {
	
	//Member variables
	private TextView _priceDigitForegroundTextView;
	private TextView _priceForegroundTextView;
	
	//Static variables
	private static DecimalFormat _priceFormatter;
	private static DecimalFormat _digitFormatter;
	private static Typeface _priceFont;
	/**
	 * Shared id counter for all instances. It starts at 1 because 0 is not used as an id.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Views inflated from XML always get the full layout with background and padding.
	 */
	public FuelPriceView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setupPriceFormatter();
		setupFuelPriceView(aContext, true);
	}
	
	/**
	 * Passing true selects the full layout with background and padding, and false selects the
	 * smaller one.
	 */
	public FuelPriceView(Context aContext, boolean aUseFullLayout) {
		super(aContext);
		setupPriceFormatter();
		setupFuelPriceView(aContext, aUseFullLayout);
	}
	
	@SuppressWarnings("deprecation")
	private void setupFuelPriceView(final Context aContext, final boolean aUseFullLayout) {
		// Loaded once and shared by all instances. If loading fails the font stays null, and the
		// next view created tries again.
		if(_priceFont == null) {
			try {
				_priceFont = Typeface.createFromAsset(aContext.getAssets(), "fonts/digital-7.ttf");
			} catch(Exception e) {
				//E.g. if the font is not present in the app assets
			}
		}
		
		// Sizes are in sp. Full layout uses 40/20 and compact uses 33/14.
		int priceFontSize = 40;
		int digitFontSize = 20;
		if(aUseFullLayout) {
			setBackgroundResource(R.drawable.fuel_price_view_background);
			setPadding(5, 5, 5, 5);
		} else {
			priceFontSize = 33;
			digitFontSize = 14;
		}
		RelativeLayout.LayoutParams wrapContentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//Creating the BackgroundTextViews
		TextView _priceBackgroundTextView = new TextView(aContext);
		// Needs an id so the digit views can be placed RIGHT_OF it.
		_priceBackgroundTextView.setId(myGenerateViewId());
		_priceBackgroundTextView.setTextColor(getResources().getColor(R.color.price_view_background_text_color));		
		// Dim "888" sits under the foreground text at the same position, so the digit cells show
		// even where no price digit covers them.
		_priceBackgroundTextView.setText("888");
		_priceBackgroundTextView.setTextSize(priceFontSize);
		_priceBackgroundTextView.setTypeface(_priceFont);
		_priceBackgroundTextView.setSingleLine(true);
		addView(_priceBackgroundTextView, wrapContentLayoutParams);
		
		
		//Create foreground TextViews
		_priceForegroundTextView = new TextView(aContext);
		_priceForegroundTextView.setTextColor(getResources().getColor(R.color.white));
		_priceForegroundTextView.setText("---");
		_priceForegroundTextView.setTextSize(priceFontSize);
		_priceForegroundTextView.setTypeface(_priceFont);
		_priceForegroundTextView.setSingleLine(true);
		// No id and the same params as the background, so it is drawn exactly on top of "888".
		addView(_priceForegroundTextView, wrapContentLayoutParams);
		
		//Defining additional LayoutParams for the digit TextViews
		RelativeLayout.LayoutParams digitLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The digits are positioned by the width of "888", not by the current price text, so they
		// stay put whatever price is shown.
		digitLayoutParams.addRule(RelativeLayout.RIGHT_OF, _priceBackgroundTextView.getId());
		if(aUseFullLayout) {
			digitLayoutParams.setMargins(2, 5, 0, 0);
		} else {
			digitLayoutParams.setMargins(1, 4, 0, 0);
		}
		
		//Create additional background TextViews
		TextView _priceDigitBackgroundTextView = new TextView(aContext);
		_priceDigitBackgroundTextView.setTextColor(getResources().getColor(R.color.price_view_background_text_color));
		_priceDigitBackgroundTextView.setText("8");
		_priceDigitBackgroundTextView.setTextSize(digitFontSize);
		_priceDigitBackgroundTextView.setTypeface(_priceFont);
		_priceDigitBackgroundTextView.setSingleLine(true);
		addView(_priceDigitBackgroundTextView, digitLayoutParams);
		
		//Creating additional foreground TextViews
		_priceDigitForegroundTextView = new TextView(aContext);
		_priceDigitForegroundTextView.setTextColor(getResources().getColor(R.color.white));
		_priceDigitForegroundTextView.setText("-");
		_priceDigitForegroundTextView.setTextSize(digitFontSize);
		_priceDigitForegroundTextView.setTypeface(_priceFont);
		_priceDigitForegroundTextView.setSingleLine(true);
		addView(_priceDigitForegroundTextView, digitLayoutParams);
	}
	
	private void setupPriceFormatter() {
		if(_priceFormatter == null) {
			// Truncates the price in hundredths. For example, 1.479 * 100 = 147.9 is shown as
			// "147".
			_priceFormatter = new DecimalFormat("###");
			_priceFormatter.setRoundingMode(RoundingMode.DOWN);
		}
		
		if(_digitFormatter == null) {
			// Only the last character of this result is used, which is the third decimal, so the
			// locale's decimal separator does not matter. For example, 1.479 gives ".479", shown
			// as "9".
			_digitFormatter = new DecimalFormat(".000");
		}
	}
	
	/**
	 * This method simply sets the given double as information that will be displayed in this FuelPriceView.
	 * 
	 * @param aFuelPrice The new price as double value.
	 */
	public void setPrice(final double aFuelPrice) {
		// Zero, negative and NaN prices all fall through to the dash placeholders.
		if(aFuelPrice > 0) {
			//Applies the price
			// Rounded to the thousandth first, so that 1.15 * 100 = 114.999... still shows "115".
			_priceForegroundTextView.setText(_priceFormatter.format(Math.round(aFuelPrice * 1000) / 10.0));
			//Applies the digit/price
			String digit = _digitFormatter.format(aFuelPrice);
			_priceDigitForegroundTextView.setText(digit.substring(digit.length() - 1));			
		} else {
			//Invalid price - display default information
			_priceDigitForegroundTextView.setText("-");			
			_priceForegroundTextView.setText("---");
		}
	}
	
	/**
	 * This very helpful method generates a unique id for a new view.
	 * 
	 * @return The unique viewId to use.
	 */
	public static int myGenerateViewId() {
	  for (;;) {
	    final int result = sNextGeneratedId.get();
	    // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	    int newValue = result + 1;
	    if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	    // If another thread changed the counter since the read, the loop reads it again. Returned
	    // ids are always in 1..0x00FFFFFF.
	    if (sNextGeneratedId.compareAndSet(result, newValue)) {
	      return result;
	    }
	  }
	}
}
