/*
 * Application-wide state: at startup it builds the facade factory, configures the QR-code platform
 * and keystore, and starts an orientation sensor; afterwards it serves lazily created static
 * service facades, the logged-in user, a soft-reference image cache, and location and orientation
 * fan-out. Fixes from the GPS and network providers reach one shared LocationListener, which
 * filters them and forwards accepted ones to registered AppLocationListeners. Activities start
 * provider updates in onResume and stop them in onPause through addLocationListener and
 * removeLocationListener. Orientation readings are bucketed into sideways or upright and pushed to
 * OrientationListeners only when the bucket changes, and logoutUser clears the session and
 * broadcasts a logout action that BaseActivity instances finish on.
 */
package com.welsalor.perkscard.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.welsalor.perkscard.android.activities.LoginActivity;
import com.welsalor.perkscard.android.facades.AdvertisementService;
import com.welsalor.perkscard.android.facades.FacadeFactory;
import com.welsalor.perkscard.android.facades.FavoritesService;
import com.welsalor.perkscard.android.facades.MessagesService;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.utils.Http;
import com.welsalor.perkscard.android.utils.Images;
import com.welsalor.perkscard.android.utils.Listener;
import com.google.zxing.client.result.ParsedResultType;
import com.zenmeno.qrcodeplatform.QRCodePlatformSettings;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformRequest;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BaseApplication extends Application {
	
	private static final String APP_NAME = "YOUR_APP_NAME";
	
	/**
	 * Set in onCreate; getAppContext returns null before then.
	 */
	private static Context appContext;
	/**
	 * Build mode passed to FacadeFactory and compared in getAppMode.
	 */
	private static final int MODE = FacadeFactory.PRODUCTION;	
	/**
	 * Values for lastKnownLocationType, where -1 means no fix has been accepted since the last
	 * reset.
	 */
	private static final int LAST_KNOWN_GPS = 0, LAST_KNOWN_NETWORK = 1;
	private static final String TAG = BaseApplication.class.getSimpleName();
	
	private LocationManager locationManager;
	private Vector<AppLocationListener> locationListeners = new Vector<AppLocationListener>();
	/**
	 * Most recent fix accepted by locationListener; getLastKnownLocation falls back to it when
	 * neither provider has a cached fix.
	 */
	private Location lastLocation;
	/**
	 * Decides whether network fixes are accepted: once a GPS fix sets it to LAST_KNOWN_GPS,
	 * network fixes are dropped until removeLocationListener or a GPS provider-disabled callback
	 * resets it to -1.
	 */
	private int lastKnownLocationType = -1;
	private User mCurrentUser;
	/**
	 * Created in onCreate, and every lazy getter below dereferences it, so those getters require
	 * onCreate to have run.
	 */
	private static FacadeFactory mFacadeFactory;
	private static UserFacade mUserFacade;
	private static AdvertisementService mAdvertisementService;
	private static VendorSearchFacade mVendorSearchFacade;
	private static FavoritesService mFavoritesService;
	private static MessagesService mMessagesService;
	/**
	 * Keyed by image URL; soft references let the garbage collector reclaim drawables under memory
	 * pressure.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Vector<OrientationListener> orientationListeners = new Vector<OrientationListener>();
	private OrientationEventListener orientationEventListener ;
	/**
	 * 0 is sideways and 1 is upright; it starts at 0, so the first upright reading counts as a
	 * change and notifies listeners.
	 */
	private int currentOrientation;
		
	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		appContext = getApplicationContext();
		// Must be in place before any static facade getter is called.
		mFacadeFactory = new FacadeFactory(appContext, MODE);
		
		// The QR platform runs in production mode, does not trust all certificates, and recognises
		// only URI-type codes.
		QRCodePlatformSettings settings =  QRCodePlatformSettings.getInstance();
		settings.setMode(QRCodePlatformSettings.Mode.Production);
		settings.trustAllCertificates(false);		
		
		List<ParsedResultType> codeTypes = new ArrayList<ParsedResultType>();
		codeTypes.add(ParsedResultType.URI);
		settings.setSupportedCodeTypes(codeTypes);
	
		QRCodePlatformRequest.getInstance().init(this, APP_NAME, "v2");
		
		Http.initKeyStore(this);
		
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			
			@Override
			public void onOrientationChanged(int screenOrientation) {
				int orientation = BaseApplication.this.currentOrientation;
				// 0 = sideways (landscape), 1 = upright (portrait)
				int tempOrient = (
						(screenOrientation>=45 && screenOrientation<=135) ||
						(screenOrientation>=225 && screenOrientation<=315)?
							0:
							1
				);
				// Example: a reading of 90 or 270 degrees maps to 0, while 10 or 180 maps to 1; a
				// reading of -1 (device lying flat) is outside both ranges and also maps to 1.
				// Listeners hear only transitions, not every sensor reading.
				if(tempOrient != BaseApplication.this.currentOrientation) {
					BaseApplication.this.currentOrientation = tempOrient;
					for (OrientationListener listener:orientationListeners) {
						listener.notifyOrientationChange(BaseApplication.this.currentOrientation);
					}					
				}
			}
		};
		// On devices without a usable sensor the listener is never enabled, so currentOrientation
		// stays 0 and no OrientationListener is ever called.
		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		}
    }
	
	/**
	 * Returns the user associated with this session, or null. Not getUser(): ContextWrapper has a
	 * getUser() of its own.
	 * 
	 * @return user
	 */
	public User getCurrentUser() { return mCurrentUser; }	
	/**
	 * ChangePasswordActivity calls this after a successful update, and logoutUser sets the user
	 * back to null.
	 */
	public void setUser(User user) {
		mCurrentUser = user;
	}
	
	/**
	 * Creates one UserFacade per process on first use and caches it; setUserFacade replaces the
	 * cached instance, and later calls return that one. The other service getters follow the same
	 * pattern.
	 */
	public static UserFacade getUserFacade() {
		if (mUserFacade == null) {
			mUserFacade = mFacadeFactory.createUserFacde();
		}
		return mUserFacade;
	}
	public static void setUserFacade(UserFacade userFacade) {
		mUserFacade = userFacade;
	}

	public static VendorSearchFacade getVendorSearchFacade() {
		if (mVendorSearchFacade == null) {
			mVendorSearchFacade = mFacadeFactory.createVendorSearchFacade();
		}
		return mVendorSearchFacade;
	}
	
	public static FavoritesService getFavoritesService() {
		if (mFavoritesService == null) {
			mFavoritesService = mFacadeFactory.createFavoritesService();
		}
		return mFavoritesService;
	}
	public static void setFavoritesService(FavoritesService favoritesService) {
		mFavoritesService = favoritesService;
	}
	public static MessagesService getMessagesService() {
		if (mMessagesService == null) {
			mMessagesService = mFacadeFactory.createMessagesService();
		}
		return mMessagesService;
	}	
	
	public static AdvertisementService getAdvertisementService() {
		if (mAdvertisementService == null) {
			mAdvertisementService = mFacadeFactory.createAdvertisementService();
		}
		return mAdvertisementService;
	}
	
	/**
	 * Registers the shared listener with each provider that is enabled right now, asking for
	 * updates at most every 100 000 ms (100 s) and after at least 100 m of movement. A provider
	 * that is disabled at this moment gets no request until the next call.
	 */
	public void addLocationListener() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100 * 1000l, 100.0f, locationListener);
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100 * 1000l, 100.0f, locationListener);
	}
	
	/**
	 * The vector returned by Listener.addListener replaces the field, and provider updates are
	 * then requested.
	 */
	public void addListener(AppLocationListener listener) {
		locationListeners = Listener.addListener(locationListeners, listener);
		if (locationListeners.size() > 0)
			addLocationListener();			
	}

	/**
	 * When the last callback is removed, provider updates stop.
	 */
	public void removeListener(AppLocationListener listener) {
		locationListeners = Listener.removeListener(locationListeners, listener);
		if (locationListeners.size() == 0)
			removeLocationListener();
	}

	/**
	 * Forwards an accepted fix to the registered callbacks; if none are registered, it stops
	 * provider updates instead.
	 */
	private void notifyListenersOfSuccess(Location location) {
		Vector<AppLocationListener> lsnrs = locationListeners;
		int n = lsnrs != null ? lsnrs.size() : 0;
		for(int i = 0; i < n; i++) {
			AppLocationListener l = lsnrs.elementAt(i);
			// Each callback runs in its own try block, so one that throws is logged and the rest
			// still receive the fix.
			try { 
				l.onLocationUpdated(location);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// Remove Listener
		if(n == 0) 
			removeLocationListener();
	}

	/**
	 * Stops updates from both providers and resets lastKnownLocationType to -1, so after the next
	 * addLocationListener a network fix is accepted again before any GPS fix arrives.
	 */
	public void removeLocationListener() {
		lastKnownLocationType = -1;
		if(locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Order of preference: the system's cached GPS fix if GPS is enabled and has one, then the
	 * cached network fix under the same test, then lastLocation, which is null until
	 * locationListener has accepted a fix.
	 */
	public Location getLastKnownLocation() {
		return (
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
				&& locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null
			)?locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER):
			(	
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null
			)?locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER):
			lastLocation;
	}

	/**
	 * Callers must start the returned LoginActivity intent themselves; BaseActivity.showErrors
	 * does so and then finishes.
	 */
	public Intent logoutUser() {
		//force the current user objects to be null
		mCurrentUser = null;
		
		//get the shared prefs and empty them out.
		SharedPreferences settings = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
		// Removes only the two session keys that ChangePasswordActivity writes, and other
		// APP_PREFS entries remain.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("AUTH_TOKEN");
		editor.remove("USERNAME");
		editor.commit();
		
		//clear out any banner cached locally.
		Images.removeBannerImageFromDiskCache(this);
		
		//send a broadcast notification saying the user logged out, so running activities can finish.
		Intent broadcastIntent = new Intent();
		// This action string must match the filter BaseActivity registers in onCreate; each such
		// activity finishes when the broadcast arrives.
		broadcastIntent.setAction("com.welsalor.perkscard.ACTION_LOGOUT");
		sendBroadcast(broadcastIntent);
		
		//finally, redirect the user to the login activity.
		return new Intent(getApplicationContext(), LoginActivity.class);
	}

	/**
	 * Returns null for a null user. Otherwise it inserts the user's program code into a fixed PNG
	 * path; for example, program code ABC yields a URL ending in ProgramIcons/ABC.png.
	 */
	public String getBannerUrl(User user) {
		String result = null;
		if (user != null) {
			result = String.format("http://cards.example/ProgramIcons/%s.png", user.getProgramCode());
			}
		return result;
	}
	
	/**
	 * Returns null both when the URL was never stored and when its soft reference has been
	 * cleared, so callers must be ready to reload the image.
	 */
	public Drawable getImageFromCache(String imageUrl) {
		Drawable result = null;
		try {
			SoftReference<Drawable> drawableRef = imageCache.get(imageUrl);
			result = (drawableRef!=null)?drawableRef.get():null;
		} catch (Exception ignore) {	
		}
		return result;			
	}
	
	/**
	 * Storing under a URL that is already present replaces the earlier reference.
	 */
	public void storeImageToCache(String imageUrl, Drawable drawable) {
		try {
			SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(drawable);
			imageCache.put(imageUrl, drawableRef);
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * The Vector allows duplicates, so a listener added twice hears each change twice, and one
	 * remove call takes out only one copy.
	 */
	public void addOrientationListener(OrientationListener listener) {
		orientationListeners.add(listener);		
	}	
	public void removeOrientationListener(OrientationListener listener) {
		orientationListeners.remove(listener);
	}
	
	public int getCurrentOrientation() {
		return currentOrientation;
	}
	
	/**
	 * One instance serves both providers, so the single removeUpdates call in
	 * removeLocationListener stops them together.
	 */
	private LocationListener locationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// not used
		}

		public void onProviderEnabled(String s) {
			// not used
		}

		// Only GPS going away resets the type, which lets network fixes through again; disabling
		// the network provider changes nothing.
		public void onProviderDisabled(String provider) {
			if(provider.equals(LocationManager.GPS_PROVIDER))
				lastKnownLocationType = -1; // If GPS fails, set it to unknown
		}

		// GPS fixes are always accepted. Network fixes are accepted only while no GPS fix has been
		// taken since the last reset, so after one GPS fix, later network fixes are dropped even
		// if GPS stops delivering. Fixes from any other provider are ignored.
		public void onLocationChanged(Location location) {
			String locationProvider = location.getProvider();
			if(locationProvider.equals(LocationManager.GPS_PROVIDER)) {
				BaseApplication.this.lastKnownLocationType = LAST_KNOWN_GPS;
				lastLocation = location;
				notifyListenersOfSuccess(location);
			} else if(locationProvider.equals(LocationManager.NETWORK_PROVIDER)) {
				if(BaseApplication.this.lastKnownLocationType != LAST_KNOWN_GPS) {
					BaseApplication.this.lastKnownLocationType = LAST_KNOWN_NETWORK;
					lastLocation = location;
					notifyListenersOfSuccess(location);
				}
			}			
		}
	};

	/**
	 * True only when MODE is FacadeFactory.TEST; with the current constant it returns false.
	 */
	public static boolean getAppMode() {
		return (MODE==FacadeFactory.TEST);		
	}
	
	public static Context getAppContext() {
		return appContext;
	}
}
