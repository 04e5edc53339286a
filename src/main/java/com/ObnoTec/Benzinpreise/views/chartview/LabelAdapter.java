/*
 * Holds one axis's values for ChartView and exposes them through the BaseAdapter contract;
 * setValues replaces the list and notifies observers, and a subclass turns each position into a
 * label view.
 */
package com.ObnoTec.Benzinpreise.views.chartview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the label views of one chart axis. ChartView hands it the values of that axis (in
 * display order: top to bottom, left to right); getItem returns them, and subclasses build a view
 * per value in getView.
 */
public abstract class LabelAdapter extends BaseAdapter {

	public enum LabelOrientation {
		HORIZONTAL, VERTICAL
	}

	private List<Double> values = new ArrayList<Double>();

	public void setValues(List<Double> aValues) {
		// The list is kept as given, not copied; ChartView passes a new one on each refresh.
		values = aValues;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Double getItem(int aPosition) {
		return values.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	/**
	 * The label text of a value; subclasses that format in getView may return null.
	 */
	public abstract String getLabel(double aValue);
}
