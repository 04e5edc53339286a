/*
 * Adds a tappable clear icon to an autocomplete field. After every edit, a text watcher shows or
 * hides the icon as the right compound drawable, and onTouchEvent claims any gesture that starts
 * on the icon strip. A claimed gesture is kept from the normal text handling until it ends.
 * Releasing it over the icon empties the text, which hides the icon again through the watcher, and
 * then calls the listener.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear button at its right edge. The button shows while there is
 * text; a tap on it empties the field and tells the OnClearButtonClickListener.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	private Drawable clearButton;
	private OnClearButtonClickListener onClearButtonClickListener;
	/** Set when a touch went down on the clear button, so the whole gesture belongs to it. */
	private boolean clearButtonTouched;

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
	}

	public void setClearButton(Drawable aClearButton) {
		clearButton = aClearButton;
		if (clearButton != null) {
			// setCompoundDrawables uses the bounds already set on the drawable, so they are taken
			// from its intrinsic size here.
			clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
		}
		// Shows the new drawable at once, or removes the old one when null is passed.
		updateClearButton();
	}

	public void setOnClearButtonClickListener(OnClearButtonClickListener listener) {
		onClearButtonClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN decides who owns the gesture; later events follow that choice until
			// UP or CANCEL.
			clearButtonTouched = isOverClearButton(event);
		}
		if (!clearButtonTouched) {
			return super.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			clearButtonTouched = false;
			// A finger that slid off the icon before lifting clears nothing.
			if (isOverClearButton(event)) {
				setText("");
				if (onClearButtonClickListener != null) {
					onClearButtonClickListener.onClearButtonClick(this);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			clearButtonTouched = false;
		}
		// Claimed events never reach super, so the text view itself never sees a tap on the icon.
		return true;
	}

	/**
	 * Shows the clear button as the right compound drawable while there is text, keeping the
	 * other compound drawables.
	 */
	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = (clearButton != null && length() > 0) ? clearButton : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	private boolean isOverClearButton(MotionEvent event) {
		// The hit strip is the right compound padding, which holds the icon; e.g. a width of 400
		// px and compound padding of 60 px accept x from 340 to 400. A hidden icon accepts
		// nothing.
		return getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getCompoundPaddingRight()
				&& event.getX() <= getWidth();
	}
}
