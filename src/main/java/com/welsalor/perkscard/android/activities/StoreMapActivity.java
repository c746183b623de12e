/*
 * Shows one store, passed in as a Vendor extra, on a map with a pin, plus a sliding drawer with
 * its name, address, phone and buttons to dial it or get directions. onCreate uses the stored
 * latitude/longitude when both are nonzero and otherwise geocodes the store's address on the
 * calling thread. Either way the result goes into the location field, which StoreOverlay reads on
 * each draw, so the overlay is added only after location is set. The progress dialog shown first
 * is dismissed once the map is centred, by showError, or in onPause. With no extras or no usable
 * geocode result, showError ends the screen.
 */
package com.welsalor.perkscard.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.models.Vendor;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

public class StoreMapActivity extends BaseMapActivity {

	protected static final String EXTRA_ADDRESS = "com.welsalor.perkscard.EXTRA_ADDRESS";
	protected static final String EXTRA_GEOLAT = "com.welsalor.perkscard.EXTRA_GEOLAT";
	protected static final String EXTRA_GEOLON = "com.welsalor.perkscard.EXTRA_GEOLON";
	/**
	 * Key of the only extra onCreate reads; its value must deserialize to a Vendor, or the cast in
	 * onCreate throws.
	 */
	protected static final String EXTRA_STORE = "com.welsalor.perkscard.EXTRA_STORE";

	/**
	 * Spans are in microdegrees, the unit GeoPoint and zoomToSpan use, so 10000 frames about 0.01
	 * degree of latitude and of longitude around the store.
	 */
	private static final int LAT_SPAN = 10000;
	private static final int LON_SPAN = 10000;

	private ProgressDialog dialog;
	/**
	 * Set once in onCreate before the overlay is added; StoreOverlay.draw projects it to screen
	 * pixels.
	 */
	private GeoPoint location;
	private Vendor mStore;
	private ImageView mDrawerHandleIcon;
	private TextView mDrawerHandleLabel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		// Shown before any lookup so the blocking geocode below has visible feedback; every path
		// that resolves or fails dismisses it.
		dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
		
		// add a click listener to the back button
		Button backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// get the store from the intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		
			// get the map ready
			final MapView mapView = (MapView) findViewById(R.id.map_view);
			MapController mapController = mapView.getController();
			
			mStore = (Vendor) extras.getSerializable(EXTRA_STORE);
			
			double geoLat = mStore.getGeoLat();
			double geoLon = mStore.getGeoLon();
			String address;
			Geocoder geocoder;
			List<Address> addresses;
			Address add;
			
			// extract the lat/lon if we have it
			if (geoLat != 0 && geoLon != 0) {
				// Degrees become integer microdegrees, e.g. 40.7128 becomes 40712800; the int cast
				// truncates toward zero.
				location = new GeoPoint((int)(geoLat*1e6), (int)(geoLon*1e6));
				mapController.animateTo(location);
				mapController.zoomToSpan(LAT_SPAN, LON_SPAN);
				dialog.dismiss();
				
			} else {
				address = mStore.getAddress().toString();
		
				// derive the lat/lon if we don't
				geocoder = new Geocoder(this);
				try {
					// Asks for at most one match. An empty result or a match without coordinates
					// is turned into an IOException below, so the single catch handles network
					// failures and no-match alike.
					addresses = geocoder.getFromLocationName(address, 1);
					if(addresses != null && addresses.size() > 0){
						add = addresses.get(0);
						if (add.hasLatitude() && add.hasLongitude()) {
							location = new GeoPoint((int)(add.getLatitude()*1e6), (int)(add.getLongitude()*1e6));
							mapController.animateTo(location);
							mapController.zoomToSpan(LAT_SPAN, LON_SPAN);
							dialog.dismiss();
						} else {
							throw new IOException();
						}
						
					} else {
						throw new IOException();
					}
				} catch (IOException e) {
					// Without a location there is nothing to mark, so the screen ends at the error
					// dialog, whose OK closes it.
					showError();
					return;
				}
			}
			
			// add the overlay
			StoreOverlay overlay = new StoreOverlay();
			// Reached only when location is non-null, since the failure path returns before this.
			List<Overlay> overlays = mapView.getOverlays();
			overlays.add(overlay);
			
			// configure the drawer
			final SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.drawer);
			mDrawerHandleLabel = (TextView) findViewById(R.id.handle_label);
			mDrawerHandleIcon = (ImageView) findViewById(R.id.handle_icon);
			
			// set the drawer label and handle
			drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {
					mDrawerHandleLabel.setText(getString(R.string.drawer_open_label));
					mDrawerHandleIcon.setImageDrawable(getResources().getDrawable(R.drawable.drawer_open_icon));

					// The bottom margin equals the open drawer's height so the drawer does not
					// cover the lower part of the map; requestLayout makes the changed params take
					// effect. The cast assumes map_view sits in a RelativeLayout.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
					lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.drawer_open_height));
					mapView.requestLayout();
				}
				
			});
			
			drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {
					mDrawerHandleLabel.setText(getString(R.string.drawer_closed_label));
					mDrawerHandleIcon.setImageDrawable(getResources().getDrawable(R.drawable.drawer_closed_icon));

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
					// On close the margin shrinks to the handle height, giving the map back the
					// space the drawer contents used.
					lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.drawer_handle_height));
					mapView.requestLayout();
				}
				
			});

			// initially open the drawer
			drawer.animateOpen();
			
			// set the drawer content
			TextView storeName = (TextView) findViewById(R.id.store_name);
			storeName.setText(mStore.getName());
			
			// Fully qualified because android.location.Address is already imported under the short
			// name.
			com.welsalor.perkscard.android.models.Address address1 = mStore.getAddress();
			
			TextView storeAddressStreet = (TextView) findViewById(R.id.store_address_street);
			String street = address1.getAddress1();
			// The second line is appended only when non-empty, e.g. "12 Main St" and "Suite 4"
			// give "12 Main St, Suite 4"; otherwise the street line stands alone.
			if (address1.getAddress2() != null && address1.getAddress2().length() > 0) {
				street = street.concat(", ").concat(address1.getAddress2());
			}
			storeAddressStreet.setText(street);
			
			TextView storeAddressCityStateZip = (TextView) findViewById(R.id.store_address_citystatezip);
			storeAddressCityStateZip.setText(address1.getCity() + ", " + address1.getState() + ", " + address1.getPostalCode());
			
			TextView storePhone = (TextView) findViewById(R.id.store_phone);
			storePhone.setText(mStore.getPhone());
			
			// set the call button
			Button buttonCall = (Button) findViewById(R.id.button_call);
			// With a null or empty phone the call button is removed from the layout rather than
			// left inert.
			if (mStore.getPhone() != null && mStore.getPhone().length() != 0) {
				buttonCall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
		                // Keypad letters become digits, e.g. "1-800-FLOWERS" dials
		                // "1-800-3569377"; ACTION_DIAL only opens the dialer with the number
		                // filled in, so no call is placed without the user.
		                Intent i = new Intent(Intent.ACTION_DIAL,
								  Uri.parse(String.format("tel:%s", PhoneNumberUtils.convertKeypadLettersToDigits(mStore.getPhone())))
								  );
		                // Keeps the dialer task launched from here out of the recent-apps list.
		                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		                startActivity(i);
					}
					
				});
				
			} else {
				buttonCall.setVisibility(View.GONE);
			}
			
			// set the directions button
			Button buttonDirections = (Button) findViewById(R.id.button_directions);
			buttonDirections.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The one-argument URLEncoder.encode uses the platform default charset and
						// turns spaces into '+'; only the destination is given, leaving the start
						// to the maps handler.
						String mapsUrl = "http://maps.google.com/maps?" + "&daddr=" + URLEncoder.encode(mStore.getAddress().toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
						startActivity(intent);
						
					}catch(Exception e) {
						// Any failure, such as no activity able to open the URL, ends in this
						// toast instead of a crash.
						Toast.makeText(StoreMapActivity.this, "This functionality is not supported", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			
		} else {
		
			// no store was passed in
			showError();
			
		}
	}
	
	/**
	 * Called when no store is passed or no location can be found. The alert does not block, so
	 * onCreate returns right after calling this; the screen stays up until OK finishes it.
	 */
	private void showError() {
		
		if (dialog != null) {
			dialog.dismiss();
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.error));
		alert.setMessage(getString(R.string.location_error));
		alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return;
			}
		});
		
		alert.show();
		
	}

	/**
	 * Non-static inner class so draw can read the activity's location field and resources.
	 */
	public class StoreOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			
			// find where to put the marker
			Projection projection = mapView.getProjection();
			Point point = new Point();
			projection.toPixels(location, point);
			
			// get the marker
			Drawable marker = getResources().getDrawable(R.drawable.marker);
			// Bottom-centre of the marker sits on the point, e.g. a 32x48 marker at (100,200) gets
			// bounds left 84, top 152, right 116, bottom 200.
			marker.setBounds(point.x - (marker.getIntrinsicWidth() / 2), point.y - marker.getIntrinsicHeight(), point.x + (marker.getIntrinsicWidth() / 2), point.y);

			// draw the marker
			marker.draw(canvas);
			
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Returning false leaves taps unconsumed, so they pass on to the map and other
			// overlays.
			return false;
		}
		
	}
	
	@Override
	protected void onPause() {
		// Dismissing here keeps the progress dialog from staying attached when the activity leaves
		// the foreground before loading finishes.
		super.onPause();
		
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
}
