/*
 * Keeps a series' points and line style and renders them for ChartView. ChartView reads getPoints
 * to compute the shared range, then calls draw with the plot area and that range for every series.
 */
package com.ObnoTec.Benzinpreise.views.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart series drawn as a line through its points (in the order they were added) with a dot on
 * each point.
 */
public class LinearSeries {

	public static class LinearPoint {
		private final double x;
		private final double y;

		public LinearPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}
	}

	private final List<LinearPoint> points = new ArrayList<LinearPoint>();
	private final int dotSize;
	private int lineColor = Color.BLACK;
	private float lineWidth = 1;

	/**
	 * @param dotSize diameter in pixels of the dot drawn on each point
	 */
	public LinearSeries(int dotSize) {
		this.dotSize = dotSize;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void addPoint(LinearPoint point) {
		points.add(point);
	}

	/**
	 * Returns the live list, which ChartView scans in refresh.
	 */
	List<LinearPoint> getPoints() {
		return points;
	}

	/**
	 * Draws the series into area, where minX/maxX span its width and minY/maxY its height (maxY at
	 * the top).
	 */
	void draw(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY) {
		// The Paint keeps its default fill style, so the dots are filled discs in the line colour.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(lineColor);
		paint.setStrokeWidth(lineWidth);

		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < points.size(); i++) {
			LinearPoint point = points.get(i);
			// Linear map into area: with minX 0, maxX 10, left 20 and width 200, x = 5 lands at
			// 120. y is flipped because canvas y grows downward, so maxY meets area.top.
			float x = area.left + (float) ((point.getX() - minX) / (maxX - minX)) * area.width();
			float y = area.bottom - (float) ((point.getY() - minY) / (maxY - minY)) * area.height();
			// Each segment joins the previous point's screen position to this one, in list order
			// rather than x order.
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, dotSize / 2f, paint);
			lastX = x;
			lastY = y;
		}
	}
}
