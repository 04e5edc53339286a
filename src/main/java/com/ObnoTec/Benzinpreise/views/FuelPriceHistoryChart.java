/*
 * Line chart of fuel prices over time, built on ChartView. setFuelPrices turns each price into a
 * point, with its date in milliseconds on the x axis and the price rounded to two decimals on the
 * y axis. It then attaches price labels on the left and date labels at the bottom.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.adapter.FuelPriceHistoryChartLabelAdapter;
import com.ObnoTec.Benzinpreise.adapter.FuelPriceHistoryDateLabelAdapter;
import com.ObnoTec.Benzinpreise.views.chartview.ChartView;
import com.ObnoTec.Benzinpreise.views.chartview.LabelAdapter;
import com.ObnoTec.Benzinpreise.views.chartview.LinearSeries;
import com.obnotec.model.FuelPrice;

import java.util.List;

public class FuelPriceHistoryChart extends ChartView {

	public FuelPriceHistoryChart(Context context) {
		super(context);
	}

	public FuelPriceHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FuelPriceHistoryChart(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFuelPrices(List<FuelPrice> fuelPrices ) {
		
		// With zero or one price nothing is added and the chart is left unchanged.
		if(fuelPrices.size() > 1) {
			
			DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();

			// Dot size 9 and line width 4 by default; low and medium density screens get 4 and 2.
			int dotsOnLineJointsSize = 9;
			int lineWidth = 4;
			
			if(metrics != null) {
				
				if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
					
					dotsOnLineJointsSize = 4;
					lineWidth = 2;
				}
				else if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
					
					dotsOnLineJointsSize = 4;
					lineWidth = 2;
				}
			}
			
			LinearSeries series = new LinearSeries(dotsOnLineJointsSize);
			
			series.setLineColor(this.getResources().getColor(R.color.blue_highlight_color));
			series.setLineWidth(lineWidth);

			for( FuelPrice fuelPrice : fuelPrices ) {
				
				series.addPoint(new LinearSeries.LinearPoint(fuelPrice.getDateOfPrice().getTime(), this.roundToDecimals(fuelPrice.getPrice(), 2)));
			}
			
			// Vertical orientation for the left price axis, horizontal for the bottom date axis.
			FuelPriceHistoryChartLabelAdapter priceLabel = new FuelPriceHistoryChartLabelAdapter(this.getContext(), LabelAdapter.LabelOrientation.VERTICAL);
			FuelPriceHistoryDateLabelAdapter dateLabel = new FuelPriceHistoryDateLabelAdapter(this.getContext(), LabelAdapter.LabelOrientation.HORIZONTAL);
			
			this.setLeftLabelAdapter(priceLabel);
			this.setBottomLabelAdapter(dateLabel);
			
			this.addSeries(series);
		}
	}
}
