/*
 * Map-screen counterpart of BaseActivity, with the same foreground-only location updates and
 * swallowed search key but no logout receiver or error helper.
 */
package com.welsalor.perkscard.android.activities;

import android.view.KeyEvent;

import com.welsalor.perkscard.android.BaseApplication;
import com.google.android.maps.MapActivity;

public class BaseMapActivity extends MapActivity {
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication app = (BaseApplication) getApplicationContext();
		app.removeLocationListener();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplicationContext();
		app.addLocationListener();
	}
	
	/**
	 * MapActivity requires this override; no route is ever shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
