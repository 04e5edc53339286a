/*
 * Draws line series over two label strips it lays out itself: a vertical LinearLayout on the left
 * and a horizontal one along the bottom. Each addSeries or adapter setter calls refresh. refresh
 * scans all points for the x and y range, gives the adapters evenly spaced axis values and
 * rebuilds the label views. dispatchDraw then maps every series into the area bounded by those
 * strips. Points added to a series after addSeries are left out of the range until the next
 * refresh, so fill a series first.
 */
package com.ObnoTec.Benzinpreise.views.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A line chart. The value labels run down the left edge and the x labels along the bottom edge,
 * one equal cell per label; the series are drawn in the remaining area so that each label's value
 * lies at the centre of its cell. The axes span the value range of all series.
 */
public class ChartView extends RelativeLayout {

	private static final int LEFT_LABEL_COUNT = 5;
	private static final int MAX_BOTTOM_LABEL_COUNT = 7;

	private final List<LinearSeries> series = new ArrayList<LinearSeries>();
	private LabelAdapter leftLabelAdapter;
	private LabelAdapter bottomLabelAdapter;
	private LinearLayout leftLabelLayout;
	private LinearLayout bottomLabelLayout;

	/**
	 * Value range over all points of all series, set by refresh and read by dispatchDraw; refresh
	 * keeps each span non-zero.
	 */
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);

		leftLabelLayout = new LinearLayout(context);
		// The ids let the RelativeLayout rules below refer to each strip; both are set before
		// either rule is added.
		leftLabelLayout.setId(1);
		leftLabelLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLabelLayout = new LinearLayout(context);
		bottomLabelLayout.setId(2);
		bottomLabelLayout.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(ALIGN_PARENT_TOP);
		// The left strip stops above the bottom strip, and the bottom strip starts right of the
		// left one, so they never overlap in the corner.
		leftParams.addRule(ABOVE, bottomLabelLayout.getId());
		addView(leftLabelLayout, leftParams);

		LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		bottomParams.addRule(RIGHT_OF, leftLabelLayout.getId());
		addView(bottomLabelLayout, bottomParams);
	}

	public void addSeries(LinearSeries aSeries) {
		series.add(aSeries);
		refresh();
	}

	public void setLeftLabelAdapter(LabelAdapter adapter) {
		leftLabelAdapter = adapter;
		refresh();
	}

	public void setBottomLabelAdapter(LabelAdapter adapter) {
		bottomLabelAdapter = adapter;
		refresh();
	}

	/**
	 * Rounds half up, e.g. roundToDecimals(1.2345, 2) gives 1.23 and roundToDecimals(1.235, 2) 1.24.
	 */
	public double roundToDecimals(double value, int decimals) {
		// BigDecimal.valueOf goes through the double's shortest decimal string, so 1.235 rounds as
		// the decimal 1.235 and not by its exact binary value.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// super.dispatchDraw has already drawn the label strips, so they show even without series.
		if (series.isEmpty()) {
			return;
		}

		// The plot area lies right of the left labels and above the bottom labels, inset by half a
		// label cell so the first and last values meet the centres of the edge cells.
		RectF area = new RectF(leftLabelLayout.getRight(), getPaddingTop(), getWidth() - getPaddingRight(), bottomLabelLayout.getTop());
		int leftCount = leftLabelLayout.getChildCount();
		int bottomCount = bottomLabelLayout.getChildCount();
		if (leftCount > 0) {
			// E.g. an area 500 px high with 5 left labels has cells of 100 px; insetting 50 px at
			// top and bottom puts maxY at 50 px and minY at 450 px, the centres of the first and
			// last cells.
			area.inset(0, area.height() / (2 * leftCount));
		}
		if (bottomCount > 0) {
			// The same for x: 7 bottom labels across 700 px inset the area by 50 px on each side.
			area.inset(area.width() / (2 * bottomCount), 0);
		}

		for (LinearSeries aSeries : series) {
			aSeries.draw(canvas, area, minX, maxX, minY, maxY);
		}
	}

	/**
	 * Recomputes the value range, hands the adapters their axis values, rebuilds the label views
	 * and redraws.
	 */
	private void refresh() {
		int pointCount = 0;
		boolean first = true;
		for (LinearSeries aSeries : series) {
			// pointCount is the largest series size and caps the number of bottom labels.
			pointCount = Math.max(pointCount, aSeries.getPoints().size());
			for (LinearSeries.LinearPoint point : aSeries.getPoints()) {
				// Seeding from the first point instead of from 0 keeps a range like 1.40 to 1.60
				// from being stretched down to 0.
				if (first) {
					minX = maxX = point.getX();
					minY = maxY = point.getY();
					first = false;
				}
				minX = Math.min(minX, point.getX());
				maxX = Math.max(maxX, point.getX());
				minY = Math.min(minY, point.getY());
				maxY = Math.max(maxY, point.getY());
			}
		}

		// A flat range is widened by a tenth of its value (by 1 around 0), so it has a height.
		if (minX == maxX) {
			// E.g. all values 1.5 give 1.35 to 1.65, and all zeros give -1 to 1; this keeps maxX -
			// minX and maxY - minY non-zero for the division in LinearSeries.draw.
			double padding = minX == 0 ? 1 : Math.abs(minX) / 10;
			minX -= padding;
			maxX += padding;
		}
		if (minY == maxY) {
			double padding = minY == 0 ? 1 : Math.abs(minY) / 10;
			minY -= padding;
			maxY += padding;
		}

		// Without points the axes get no labels.
		if (leftLabelAdapter != null) {
			// Left values run from maxY down to minY to match top-to-bottom order; e.g. 1.40 to
			// 1.60 gives 1.60, 1.55, 1.50, 1.45, 1.40.
			leftLabelAdapter.setValues(axisValues(maxY, minY, pointCount > 0 ? LEFT_LABEL_COUNT : 0));
			fillLabels(leftLabelLayout, leftLabelAdapter, LinearLayout.VERTICAL);
		}
		if (bottomLabelAdapter != null) {
			// At most seven bottom labels from minX to maxX; series of three points get three
			// labels.
			bottomLabelAdapter.setValues(axisValues(minX, maxX, Math.min(pointCount, MAX_BOTTOM_LABEL_COUNT)));
			fillLabels(bottomLabelLayout, bottomLabelAdapter, LinearLayout.HORIZONTAL);
		}

		// Redraws the series even when no label view changed.
		invalidate();
	}

	/**
	 * count values evenly spaced from first to last, both included.
	 */
	private static List<Double> axisValues(double first, double last, int count) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < count; i++) {
			// A count of 1 yields just first and avoids dividing by zero; a count of 0 yields an
			// empty list. E.g. first 0, last 6, count 4 gives 0, 2, 4, 6.
			values.add(count == 1 ? first : first + (last - first) * i / (count - 1));
		}
		return values;
	}

	private static void fillLabels(LinearLayout layout, LabelAdapter adapter, int orientation) {
		// The views are rebuilt every time, so getView always receives null as convertView.
		layout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View label = adapter.getView(i, null, layout);
			if (orientation == LinearLayout.VERTICAL) {
				// Zero size along the strip with weight 1 gives every label an equal cell, which
				// the plot inset in dispatchDraw relies on.
				layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
			} else {
				layout.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
	}
}
