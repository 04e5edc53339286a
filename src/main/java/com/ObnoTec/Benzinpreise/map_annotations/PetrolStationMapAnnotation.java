/*
 * Renders Google Maps marker icons for petrol stations and for station clusters grouped by
 * Clusterkraf. choose receives each ClusterPoint, whose input points carry as tag a Pair of the
 * station and a Boolean that asks for prices of closed stations. It picks a background drawable,
 * paints a price image from the one shared FuelPriceView onto it and, for clusters, draws the
 * station count. The paints and the price view are static, so each new instance replaces those
 * used by all instances.
 */
package com.ObnoTec.Benzinpreise.map_annotations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.common.FuelPriceView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnotec.model.PetrolStation;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PetrolStationMapAnnotation extends MarkerOptionsChooser {
	/**
	 * Weak so the chooser does not keep the Context alive; choose does nothing once it is cleared.
	 */
	private final WeakReference<Context> contextRef;
	private static Paint _clusterPaint;
	private static Paint _fuelPricePaint;
	private static FuelPriceView _fuelPriceView;

	public PetrolStationMapAnnotation(Context context) {
		contextRef = new WeakReference<Context>(context);

		_clusterPaint = new Paint();
		_clusterPaint.setColor(Color.WHITE);
		_clusterPaint.setAlpha(255);
		_clusterPaint.setTextAlign(Paint.Align.CENTER);
		_clusterPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// 12sp converted to pixels for this screen's density.
		_clusterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.getResources().getDisplayMetrics()));

		_fuelPricePaint = new Paint();

		_fuelPriceView = new FuelPriceView(contextRef.get(), false);
	}

	@Override
	public void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint) {
		final Context context;

		if ((context = contextRef.get()) != null) {
			Resources res = context.getResources();

			BitmapDescriptor icon;

			// A cluster shows the lowest open-station price and the number of stations; a single
			// point shows that station's own price.
			boolean isCluster = clusterPoint.size() > 1;

			if(isCluster) {

				double lowestFuelPrice = this.getLowestPriceFromPetrolStationList(clusterPoint.getPointsInCluster());

				// Passing true for both flags means the cluster price is always drawn, including 0
				// when no station in it is open.
				Bitmap bmp = getMarkerBitmap(res, R.drawable.petrol_station_annotation_group, lowestFuelPrice, true, true,18,9);

				Canvas bitmapCanvas = new Canvas(bmp);

				// The count's position is a fraction of the bitmap size tuned per screen density,
				// e.g. xxhigh puts it at 49% of the width and 92.1% of the height.
				if(context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH)
					bitmapCanvas.drawText(String.valueOf(clusterPoint.size()), (float)bmp.getWidth() * 0.490f, (float)bmp.getHeight() * 0.921f, _clusterPaint);
				else if(context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM)
					bitmapCanvas.drawText(String.valueOf(clusterPoint.size()), (float)bmp.getWidth() * 0.540f, (float)bmp.getHeight() * 0.910f, _clusterPaint);
				else
					bitmapCanvas.drawText(String.valueOf(clusterPoint.size()), (float)bmp.getWidth() * 0.500f, (float)bmp.getHeight() * 0.910f, _clusterPaint);

				icon = BitmapDescriptorFactory.fromBitmap(bmp);
			}
			else {

				@SuppressWarnings("unchecked")
				Pair<PetrolStation, Boolean> petrolStationInfo = (Pair<PetrolStation, Boolean>)clusterPoint.getPointAtOffset(0).getTag();

				// A price rating of 1 selects the green background; every other rating selects the
				// red one.
				if(petrolStationInfo.first.getPriceRating() == 1)
					icon = BitmapDescriptorFactory.fromBitmap(this.getMarkerBitmap(res, R.drawable.petrol_station_annotation_green, petrolStationInfo.first.getFilteredFuelPrice().getPrice(),petrolStationInfo.second,petrolStationInfo.first.getIsOpen(),18,12));
				else
					icon = BitmapDescriptorFactory.fromBitmap(this.getMarkerBitmap(res, R.drawable.petrol_station_annotation_red, petrolStationInfo.first.getFilteredFuelPrice().getPrice(),petrolStationInfo.second,petrolStationInfo.first.getIsOpen(),18,12));
			}

			markerOptions.icon(icon);

			// Anchors the icon's bottom centre on the station position.
			markerOptions.anchor(0.5f,1f);
		}
	}

	private Bitmap getMarkerBitmap(Resources aRes, int aResourceId, double price, boolean showPriceOfClosedStations, boolean isOpen, float leftOffset, float topOffset ) {

		Bitmap annotationBitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();

	    // inMutable exists from Honeycomb on; older systems get an immutable bitmap, which is
	    // copied below because a Canvas cannot draw on an immutable one.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        options.inMutable = true;

	    annotationBitmap = BitmapFactory.decodeResource(aRes, aResourceId, options);

	    if(!annotationBitmap.isMutable())
	    	annotationBitmap = annotationBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas bitmapCanvas = new Canvas(annotationBitmap);

		Bitmap fuelPriceBitmap;

		// The price view is shared, so its price is set right before each render. Closed stations
		// show price 0 unless the flag asks for their price.
		if(isOpen || showPriceOfClosedStations) {
			_fuelPriceView.setPrice(price);
			fuelPriceBitmap = this.getBitmapFromView(_fuelPriceView);
		}
		else {

			_fuelPriceView.setPrice(0);
			fuelPriceBitmap = this.getBitmapFromView(_fuelPriceView);
		}

		bitmapCanvas.drawBitmap(fuelPriceBitmap, leftOffset, topOffset, _fuelPricePaint);

		return annotationBitmap;
	}

	private double getLowestPriceFromPetrolStationList(ArrayList<InputPoint> aAnnotationList) {

		// Minimum over open stations only, e.g. open 1.59, closed 1.49 and open 1.62 give 1.59;
		// with no open station the sentinel stays and becomes 0.
		double lowestPriceFromPetrolStationList = Double.MAX_VALUE;

		for(InputPoint point : aAnnotationList){

			@SuppressWarnings("unchecked")
			Pair<PetrolStation, Boolean> petrolStationInfo = (Pair<PetrolStation, Boolean>)point.getTag();

			if(petrolStationInfo.first.getFilteredFuelPrice().getPrice() < lowestPriceFromPetrolStationList && petrolStationInfo.first.getIsOpen())
				lowestPriceFromPetrolStationList = petrolStationInfo.first.getFilteredFuelPrice().getPrice();
		}	

		if(lowestPriceFromPetrolStationList == Double.MAX_VALUE)
			lowestPriceFromPetrolStationList = 0;

		return lowestPriceFromPetrolStationList;
	}

	public Bitmap getBitmapFromView(RelativeLayout v) {

		v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// UNSPECIFIED lets the view take its natural size, which then sets both the layout bounds
		// and the bitmap size.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		v.draw(c);

		return b;
    }
}
