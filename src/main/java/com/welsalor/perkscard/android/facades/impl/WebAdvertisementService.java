/*
 * Fetches an advertisement from the web service and keeps at most one per orientation in memory
 * for the life of the instance. Both public methods go through the private getAdvertisement. It
 * returns the cached ad for the orientation, or, when none is cached, reads the auth token from
 * preferences, builds a URL from the location and size hints that are set, performs a GET and maps
 * the JSON. The result is stored in that orientation's slot, so later calls for the same
 * orientation skip the network even when the location or width differ.
 */
package com.welsalor.perkscard.android.facades.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;

import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.facades.AdvertisementService;
import com.welsalor.perkscard.android.mappers.AdvertisementResultMapper;
import com.welsalor.perkscard.android.models.Advertisement;
import com.welsalor.perkscard.android.utils.Http;
import com.welsalor.perkscard.android.utils.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.client.ClientProtocolException;

public class WebAdvertisementService implements AdvertisementService {

	private static final String LOG_TAG = WebAdvertisementService.class.getSimpleName();

	private static final String SCHEME = "https";
	private static final String AUTHORITY = "mobile.loyaltyhub.example";
	// Path
	private static final String ADS_PATH = "V2/ads.ashx";

	// Query Parameters
	private static final String LATITUDE_PARAMETER_KEY = "lat";
	private static final String LONGITUDE_PARAMETER_KEY = "lon";
	private static final String WIDTH_PARAMETER_KEY = "width";
	private static final String HEIGHT_PARAMETER_KEY = "height";

	private SharedPreferences mPreferences;

	/**
	 * Null means nothing is cached yet. If the mapper returns null, the slot stays null and the
	 * next call for that orientation fetches again.
	 */
	private Advertisement mCachedAdPortrait;
	private Advertisement mCachedAdLandscape;

	/**
	 * Constructor
	 * 
	 * @param context context required for accessing the Application settings
	 */
	public WebAdvertisementService(Context context) {
		mPreferences = context.getSharedPreferences(AppConstants.APP_PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public Advertisement getAdvertisement() {
		// With no hints, 0 equals ORIENTATION_PORTRAIT, so this call shares the portrait cache
		// slot.
		return getAdvertisement(null, 0, 0);
	}

	@Override
	public Advertisement getAdvertisement(Location location, int deviceWidthPixels, int orientation) {
		AdvertisementResultMapper mapper = new AdvertisementResultMapper();
		// Height is always passed as 0 here, so neither public method adds the height parameter to
		// the URL.
		return getAdvertisement(location, mapper, deviceWidthPixels, 0, orientation);
	}

	/**
	 * Returns the cached advertisement for the orientation, requesting it when none is cached.
	 */
	private Advertisement getAdvertisement(Location location, AdvertisementResultMapper mapper, int width, int height, int orientation) {

		Advertisement advertisement;
		// Only ORIENTATION_PORTRAIT selects the portrait slot, while landscape and any other value
		// share the landscape slot.
		if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
			advertisement = mCachedAdPortrait;
		} else {
			advertisement = mCachedAdLandscape;
		}

		if (advertisement == null) {

			String authToken = mPreferences.getString(AppConstants.AUTH_TOKEN, "");

			String adUrl = buildGetAdvertisementUrl(location, width, height);
			String jsonResponse = null;
			try {
				jsonResponse = Http.makeHttpGetRequest(adUrl, authToken);
				Logger.getInstance().logDebug(LOG_TAG, jsonResponse);
			} catch (ClientProtocolException e) {
				Logger.getInstance().logException(LOG_TAG, e.getLocalizedMessage(), e);
			} catch (IOException e) {
				Logger.getInstance().logException(LOG_TAG, e.getLocalizedMessage(), e);
			} catch (GeneralSecurityException e) {
				Logger.getInstance().logException(LOG_TAG, e.getLocalizedMessage(), e);
			}
			// If the request threw, jsonResponse is still null and is passed to the mapper anyway,
			// so the outcome depends on how the mapper handles null.
			advertisement = mapper.Map(jsonResponse);

			// Cache per orientation
			if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
				mCachedAdPortrait = advertisement;
			} else {
				mCachedAdLandscape = advertisement;
			}
		}

		return advertisement;
	}

	/**
	 * Constructs the URL needed to request an advertisement
	 * @param location (optional) latitude / longitude of the device
	 * @param width (optional) of the view that the ad will be displayed in
	 * @param height (optional) of the view that the ad will be displayed in
	 * @return the request URL
	 */
	private String buildGetAdvertisementUrl(Location location, int width, int height) {

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(ADS_PATH);

		// Each hint is optional: a null location omits lat and lon, and a width or height of 0 or
		// below omits that parameter. For example, width 720 with no location gives the ads path
		// with the single query width=720.
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			builder.appendQueryParameter(LATITUDE_PARAMETER_KEY, Double.toString(latitude));
			builder.appendQueryParameter(LONGITUDE_PARAMETER_KEY, Double.toString(longitude));
		}
		if (width > 0) {
			builder.appendQueryParameter(WIDTH_PARAMETER_KEY, Integer.toString(width));
		}
		if (height > 0) {
			builder.appendQueryParameter(HEIGHT_PARAMETER_KEY, Integer.toString(height));
		}

		return builder.build().toString();
	}
}
