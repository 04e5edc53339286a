/*
 * Hides the soft keyboard through the activity's InputMethodManager.
 */
package com.ObnoTec.Benzinpreise.common;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Small UI helpers shared by the screens.
 */
public class UI {

	/**
	 * Hides the soft keyboard shown for the window the token belongs to (e.g. a text field's
	 * getWindowToken()). Does nothing when the keyboard is not shown.
	 */
	public static void hideSoftKeyboard(Activity activity, IBinder windowToken) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
	}
}
