/*
 * Translucent, title-less dialog holding a text field with cancel and post buttons, laid out from
 * facebook_share_sheet. The constructor builds the whole sheet, and each button's listener
 * dismisses the dialog.
 */
package com.ObnoTec.Benzinpreise.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ObnoTec.Benzinpreise.R;

public class FacebookShareSheet extends Dialog {

	protected Button _cancelButton; 
	protected Button _postButton; 
	protected EditText _postTextView;
	
	public FacebookShareSheet(Context aContext) {
		super(aContext,android.R.style.Theme_Translucent);

		this.setupShareSheet();
	}
	
	public void setupShareSheet() {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.facebook_share_sheet);

		this.setCanceledOnTouchOutside(true);    	   
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Darkens the content behind the dialog with a dim amount of 0.7, on a scale where 1 is
		// fully dark.
		this.getWindow().getAttributes().dimAmount=0.7f;
		// Lets touches outside the dialog reach the windows behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// These views come from the layout set above, so the lookup must follow setContentView.
		_cancelButton = (Button)findViewById(R.id.facebook_share_sheet_cancel_button);
		_postButton = (Button)findViewById(R.id.facebook_share_sheet_post_button);
		_postTextView = (EditText)findViewById(R.id.facebook_share_sheet_post_text_view);

		_cancelButton.setOnClickListener(this.cancelButtonClicked());
		_postButton.setOnClickListener(postButtonClicked());
	}

	private View.OnClickListener postButtonClicked() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FacebookShareSheet.this.dismiss();
			}
		};
	}
	
	private View.OnClickListener cancelButtonClicked() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FacebookShareSheet.this.dismiss();					
			}
		};
	}
}
