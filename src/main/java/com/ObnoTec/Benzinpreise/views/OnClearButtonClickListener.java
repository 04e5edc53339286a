/*
 * Callback taking the clear button view that was clicked.
 */
package com.ObnoTec.Benzinpreise.views;

import android.view.View;

public interface OnClearButtonClickListener {
	public void onClearButtonClick(View clearButton);
}
