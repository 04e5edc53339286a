/*
 * Turns a held touch into repeated clicks. ACTION_DOWN clicks once and schedules repeatClick on
 * the handler, which reschedules itself on each run, and ACTION_UP or ACTION_CANCEL removes it.
 * touchedView carries the held view from the touch events to the runnable.
 */
package com.ObnoTec.Benzinpreise.views;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks like a key with auto-repeat: one click when the touch goes down, then
 * another after initialInterval and every normalInterval (milliseconds) while the view is held.
 * Lifting or cancelling the touch stops the repetition. The view shows its pressed state meanwhile.
 */
public class RepeatListener implements View.OnTouchListener {

	/**
	 * Bound to the constructing thread's looper, so construct the listener on a thread that has
	 * one, such as the UI thread.
	 */
	private final Handler handler = new Handler();
	private final int initialInterval;
	private final int normalInterval;
	private final View.OnClickListener clickListener;
	private View touchedView;

	private final Runnable repeatClick = new Runnable() {
		@Override
		public void run() {
			// Scheduling before the click makes each interval count from the start of the click;
			// with 400 and 100 ms, holding for 650 ms clicks at 0, 400, 500 and 600 ms.
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(touchedView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Ends any chain still pending so two never run at once.
				handler.removeCallbacks(repeatClick);
				touchedView = view;
				view.setPressed(true);
				handler.postDelayed(repeatClick, initialInterval);
				clickListener.onClick(view);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatClick);
				view.setPressed(false);
				touchedView = null;
				return true;
		}
		// The whole gesture belongs to this listener.
		return true;
	}
}
