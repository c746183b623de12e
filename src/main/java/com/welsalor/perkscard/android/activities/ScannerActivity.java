/*
 * Shows a camera scan view that scans only while the activity is resumed. onResume registers this
 * activity with the scan view and with the application's orientation listeners and starts
 * scanning, and onPause undoes both. The activity is locked to landscape, so a portrait device is
 * handled by showing a rotated copy of the layout. That copy is chosen from the app's current
 * orientation at creation and again on each orientation notification. An HTML result opens its
 * endpoint in a web view, and a JSON result whose descriptor is vendor opens the store view with a
 * /v2-prefixed URL. Anything else shows an error dialog, and handled results finish the scanner.
 */
package com.welsalor.perkscard.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.OrientationListener;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformListener;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;
import com.zenmeno.qrcodeplatform.widgets.ScanView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

public class ScannerActivity extends BaseActivity implements QRCodePlatformListener, OrientationListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// always set activity to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// get current app orientation
		BaseApplication app = (BaseApplication) getApplicationContext();
		int currentOrientation = app.getCurrentOrientation();

		setContentView(R.layout.scan);

		// switch views based on current orientation of the app
		switch (currentOrientation)
		{
			// Portrait shows the rotated layout and hides the normal one. Landscape and any other
			// value fall through to the normal layout.
			case Configuration.ORIENTATION_PORTRAIT:
				findViewById(R.id.rotated_view).setVisibility(View.VISIBLE);
				findViewById(R.id.normal_view).setVisibility(View.GONE);
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
			default:
				findViewById(R.id.rotated_view).setVisibility(View.GONE);
				findViewById(R.id.normal_view).setVisibility(View.VISIBLE);
				break;
		}

		super.onCreate(savedInstanceState);

		// Kept so the anonymous listeners can build intents with this activity as their context.
		c = this;
		scanner = (ScanView) findViewById(R.id.scan_view);
		scanner.enableProgressIndicator();
		// The scan view gets the same orientation as the visible layout, so both start in
		// agreement. notifyOrientationChange keeps them in step afterwards.
		scanner.setOrientation(currentOrientation);

		// One listener serves both the normal and the rotated cancel buttons, since only one of
		// the two layouts is visible at a time.
		View.OnClickListener cancelClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		};

		// cancel (normal layout)
		LinearLayout btnCancel = (LinearLayout) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(cancelClickListener);

		// cancel (rotated layout)
		LinearLayout btnCancelRotated = (LinearLayout) findViewById(R.id.btn_cancel_rotated);
		btnCancelRotated.setOnClickListener(cancelClickListener);

		View.OnClickListener infoClickListener = new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent i = new Intent(c, HelpActivity.class);

				// add the activity information to intent
				i.putExtra("com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME", ScannerActivity.class.getName());
				i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", ScannerActivity.class.getSimpleName());

				// start activity and finish scanner
				startActivity(i);
				finish();
			}

		};

		// information (normal layout)
		ImageView btnInfo = (ImageView) findViewById(R.id.button_info);
		btnInfo.setOnClickListener(infoClickListener);

		// information (rotated layout)
		ImageView btnInfoRotated = (ImageView) findViewById(R.id.button_info_rotated);
		btnInfoRotated.setOnClickListener(infoClickListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// this should stop scanning and release resources
		scanner.removeListener(this);
		// Removing the listener and stopping here, then adding and starting in onResume, keeps
		// additions and removals paired across every pause and resume.
		scanner.stop();

		// remove orientation listener
		BaseApplication app = (BaseApplication) getApplicationContext();
		app.removeOrientationListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// this should start up scanning
		scanner.addListener(this);
		scanner.start();

		// add orientation listener
		BaseApplication app = (BaseApplication) getApplicationContext();
		// Registered on resume and removed on pause, so this activity is on the application's list
		// only while it is in the foreground.
		app.addOrientationListener(this);
	}

	public void scanCancel()
	{
		finish();
	}

	public void scanFailure()
	{
		showErrors(getString(R.string.unable_to_process));
	}

	public void scanFailure(String message)
	{
		showErrors(message);
	}

	public void scanSuccess(String path, String name, String symbology, UUID uuid)
	{
	}

	public void platformSuccess(QRCodePlatformResult result, Bitmap image, UUID uuid)
	{
		// handledScan decides at the end between finishing and showing an error. A JSON result
		// with another descriptor, or a type other than JSON or HTML, leaves it false.
		boolean handledScan = false;
		String errorString = null;

		if (result != null)
		{
			switch (result.getType())
			{
				case JSON:
					if (result.getDescriptor().equals("vendor"))
					{
						handledScan = true;

						String storeUrl = ensureUrlHasPathPrefix(result.getEndPoint(), "/v2");

						// go to vendor web view
						Intent i = new Intent(c, StoreActivity.class);
						i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_URL", storeUrl);
						startActivity(i);
					}
					break;
				case HTML:
					handledScan = true;

					// generate intent and display endpoint as WebView
					Intent i = new Intent(c, WebActivity.class);
					i.putExtra("com.welsalor.perkscard.EXTRA_URL", result.getEndPoint());
					startActivity(i);
					break;
				
				default:
					break;
			}

			errorString = getString(R.string.unable_to_process);
		}
		else
		{
			errorString = getString(R.string.unable_to_process);
		}

		if (!handledScan)
			showErrors(errorString);
		else
			// finish activity after successful scan
			finish();
	}

	/**
	 * A URL that does not parse is returned unchanged. Otherwise the path gets the prefix unless
	 * it already starts with it, which is a plain string check, and the URL is rebuilt from
	 * scheme, raw authority, path, raw query and raw fragment.
	 */
	private String ensureUrlHasPathPrefix(String storeUrl, String pathPrefix)
	{
		try
		{
			URI uri = new URI(storeUrl);
			String path = uri.getPath();

			if (!path.startsWith(pathPrefix))
				path = pathPrefix + path;

			// The port, query and fragment are kept only where the endpoint has them.
			return uri.getScheme() + "://" + uri.getRawAuthority() + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")
					+ (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : "");
		}
		catch (URISyntaxException e)
		{
			// nothing --- passthrough
		}

		return storeUrl;
	}

	private void showErrors(String message)
	{
		// Opening the dialog pauses this activity, which stops the scan. When the dialog closes,
		// onResume starts scanning again.
		Intent i = new Intent(this, com.welsalor.perkscard.android.activities.DialogActivity.class);
		i.putExtra("com.welsalor.perkscard.android.activities.EXTRA_MESSAGE", message);
		startActivityForResult(i, 0);
	}

	private static final String TAG = "CaptureActivity";
	private Context c;
	private ScanView scanner;

	public void notifyOrientationChange(int orientation)
	{
		// The application calls this while the activity is registered. It updates the scan view
		// and swaps layouts the same way onCreate does at start.
		scanner.setOrientation(orientation);

		// switch views based on current orientation of the app
		switch (orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				findViewById(R.id.rotated_view).setVisibility(View.VISIBLE);
				findViewById(R.id.normal_view).setVisibility(View.GONE);
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
			default:
				findViewById(R.id.rotated_view).setVisibility(View.GONE);
				findViewById(R.id.normal_view).setVisibility(View.VISIBLE);
				break;
		}
	}
}
