/*
 * Common base for the app's screens. It closes itself when the logout broadcast arrives, keeps
 * location updates running only while it is in the foreground, swallows the search key, and offers
 * an error dialog helper that can be called from any thread.
 */
package com.welsalor.perkscard.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;

public class BaseActivity extends Activity {
	
	private static final String TAG = BaseActivity.class.getSimpleName();
	
	/**
	 * Finishing on the broadcast sent by BaseApplication.logoutUser means no logged-in screen
	 * stays on the back stack.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}			
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welsalor.perkscard.ACTION_LOGOUT");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication app = (BaseApplication) getApplicationContext();
		// Stops provider updates and resets the GPS/network preference, so activities in the
		// background do not gather fixes.
		app.removeLocationListener();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions are swallowed, such as the one thrown when the receiver is no longer
			// registered.
			unregisterReceiver(receiver);
		} catch (Exception ignore) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplicationContext();
		app.addLocationListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the search key, so the platform search UI never opens from these
		// screens.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Implements a handler for error messages. If the end activity flag is set to true, the current activity will be finished
	 * after the message is dismissed by the user. If the logout flag is set, the user is logged out instead.
	 * @param message
	 * @param endActivity
	 * @param logout
	 */
	protected void showErrors(final String message, final boolean endActivity, final boolean logout) {
		// Posting to the UI thread lets worker threads, like the one in ChangePasswordActivity,
		// call this directly.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);	
				alert.setTitle(getString(R.string.error));			
				alert.setMessage(message);
				alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout takes precedence over endActivity; when both flags are false, the
						// dialog just closes.
						if (logout) {
							BaseApplication app = (BaseApplication) getApplicationContext();
							Intent i = app.logoutUser();
							startActivity(i);
							finish();
						} else if (endActivity) {
							finish();
						}
					}
				});
				
				alert.show();
			}
		});
	}		
}
