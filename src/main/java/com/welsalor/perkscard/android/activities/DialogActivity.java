/*
 * Standalone error screen: it shows an alert with the text passed under EXTRA_MESSAGE and finishes
 * when OK is pressed.
 */
package com.welsalor.perkscard.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welsalor.perkscard.R;

public class DialogActivity extends Activity {
	
	/**
	 * Intent extra that holds the alert text; when the intent carries no extras, the alert opens
	 * with a blank message.
	 */
	public static final String EXTRA_MESSAGE = "com.welsalor.perkscard.android.activities.EXTRA_MESSAGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);	
		alert.setTitle(getString(R.string.error));
		
		String message = "";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			message = b.getString(EXTRA_MESSAGE);
		}
		
		alert.setMessage(message);
		alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		alert.show();
        
	}

}
