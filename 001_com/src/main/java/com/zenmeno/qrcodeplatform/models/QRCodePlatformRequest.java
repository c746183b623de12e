package com.zenmeno.qrcodeplatform.models;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Model for the QRCode Platform request
 */
public class QRCodePlatformRequest {
	/**
	 * One shared instance. Values from init, setCode and setLocation persist until overwritten.
	 */
	private static QRCodePlatformRequest instance;

	@Expose
	private String code;
	
	@Expose
	private String symbology;
	
	@Expose
	@SerializedName("code-type")
	private String codeType;
	
	@Expose
	private String app;
	
	@Expose
	private String udid;
	
	@Expose
	private String device;
	
	@Expose
	private String os;
	
	@Expose
	private String version = "1.0";
	
	@Expose
	@SerializedName("app-version-id")
	private String appVersionId = "";
	
	/**
	 * Sentinel outside any real coordinate (latitude is within ±90, longitude ±180), so it cannot
	 * be mistaken for a fix.
	 */
	private static final double INVALID_VALUE = 999.99;
	private double longitude = INVALID_VALUE;
	private double latitude = INVALID_VALUE;
	
	/**
	 * Gets a single instance of the QRCodePlatformRequest
	 * @return
	 */
	public static QRCodePlatformRequest getInstance(){
		if(instance == null)
			instance = new QRCodePlatformRequest();
		return instance;
	}
	
	/**
	 * Init the params without an app version ID
	 * @param c
	 * @param appName
	 */
	public void init(Context c, String appName) {
		// An empty ID rather than null, so app-version-id is still sent.
		init(c, appName, "");
	}
	
	/**
	 * Init all values
	 * @param c
	 * @param appName
	 * @param appVersionId
	 */
	public void init(Context c, String appName, String appVersionId) {
		TelephonyManager m = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission on Android.
		udid = m.getDeviceId();	
		os = android.os.Build.VERSION.RELEASE;
		device = android.os.Build.MODEL;
		app = appName;
		this.appVersionId = appVersionId;
	}
	
	/**
	 * Sets code upon a successfull scan.
	 * @param code
	 * @param symbology
	 * @param codeType
	 */
	public void setCode(String code, String symbology, String codeType) {
		this.code = code;
		this.symbology = symbology;
		this.codeType = codeType;	 
	}
	
	/**
	 * Sets the location. A null location marks it as invalid.
	 * @param location
	 */
	public void setLocation(Location location){
		// Null resets both coordinates, so an earlier location is not sent again.
		if(location != null) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
		}
		else {
			this.latitude = INVALID_VALUE;
			this.longitude = INVALID_VALUE;
		}
	}
	/**
	 * Gets all the parameters via HTTPClient
	 * @return
	 */
	public List<NameValuePair> getParameters(){
		// Fields never set are sent with null values; location goes only when not the sentinel.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", code));
		parameters.add(new BasicNameValuePair("app", app));
		parameters.add(new BasicNameValuePair("udid", udid));
		parameters.add(new BasicNameValuePair("device", device));
		parameters.add(new BasicNameValuePair("os", os));
		parameters.add(new BasicNameValuePair("version", version));
		parameters.add(new BasicNameValuePair("symbology", symbology));
		parameters.add(new BasicNameValuePair("code-type", codeType));
		parameters.add(new BasicNameValuePair("app-version-id", appVersionId));
		
		// Each coordinate is checked alone here, while getJson and toString need both to be valid.
		if(latitude != INVALID_VALUE) {
			parameters.add(new BasicNameValuePair("latitude", Double.toString(this.latitude)));
		}
		if(longitude != INVALID_VALUE) {
			parameters.add(new BasicNameValuePair("longitude", Double.toString(this.longitude)));
		}
		return parameters;
	}
	
	/**
	 * Gets the JSON String from the GSON library of the object.
	 * If not valid location, we will encode to exclude the location fields. 
	 * @return
	 */
	public String getJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Filtering by @Expose drops latitude and longitude. With a valid location every
		// non-static field is written.
		if(!hasValidLocation())
		{
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		}
		Gson gson = gsonBuilder.create();		
		// Gson skips null fields by default, so unset fields are omitted here but still listed by
		// getParameters.
		return gson.toJson(this);
	}	
	
	private boolean hasValidLocation(){
		if(this.latitude != INVALID_VALUE && this.longitude != INVALID_VALUE)
			return true;
		else
			return false;
	}
	
	/**
	 * Converts the object to a string.
	 */
	@Override
	public String toString(){
		// %f prints six decimals using the default locale, e.g. 51.5 becomes "51.500000".
		String request = String.format("Code: %s; App ID: %s; UDID: %s, Device: %s, OS: %s, Version: %s, App Version ID: %s",
				code, app, udid, device, os, version, appVersionId);

		if(hasValidLocation())
			request = request.concat(String.format(", Latitude: %f, Longitude: %f", latitude, longitude));
		
		return request;		
	}
}
