/*
 * Collects the fields sent with a scanned code: device identity from init, the code from setCode,
 * and an optional location from setLocation. getParameters renders them as form pairs and getJson
 * renders them as JSON, and both leave the location out unless it was set. A shared instance is
 * created lazily, but the public constructor also allows separate instances.
 */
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

public class QRCodePlatformRequest 
{
	private static final String VERSION = "1.0";
	/**
	 * This value is outside the range of any real latitude or longitude, so it marks "no
	 * location"; both coordinate fields start at it.
	 */
	private static final double INVALID_VALUE = 999.99;

	private static QRCodePlatformRequest instance = null;
	
	@Expose
	private String code;
	
	@Expose
	private String app;
	
	@Expose
	private String udid;
	
	@Expose
	private String device;
	
	@Expose
	private String os;
	
	@Expose
	private String symbology;
	
	@Expose
	@SerializedName("code-type")
	private String codeType;

	@Expose
	@SerializedName("app-version-id")
	private String appVersionId = "";
	
	@Expose
	private final String version = VERSION;
	
	private double latitude = INVALID_VALUE;
	private double longitude = INVALID_VALUE;
	
	public static QRCodePlatformRequest getInstance() {
		if (instance == null) {
			instance = new QRCodePlatformRequest();
		}
		
		return instance;
	}
	
	public QRCodePlatformRequest () {
	}
	
	public void init (Context context, String appName) {
		init(context, appName, "");
	}
	
	/**
	 * Needs the telephony system service; the device id, OS release and model are read once here
	 * and kept.
	 */
	public void init (Context context, String appName, String appVersion) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.udid = telephonyManager.getDeviceId();
		this.os = Build.VERSION.RELEASE;
		this.device = Build.MODEL;
		this.app = appName;
		this.appVersionId = appVersion;
	}

	public void setCode(String code, String symbology, String codeType) {
		this.code = code;
		this.symbology = symbology;
		this.codeType = codeType;
	}
	
	public void setLocation (Location location) {
		// A null location resets both coordinates to the sentinel, which drops them from all later
		// output.
		if (location != null) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
		} else {
			this.latitude = INVALID_VALUE;
			this.longitude = INVALID_VALUE;
		}
	}
	
	public List<NameValuePair> getParameters()
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		parameters.add(new BasicNameValuePair("code", code));
		parameters.add(new BasicNameValuePair("app", app));
		parameters.add(new BasicNameValuePair("udid", udid));
		parameters.add(new BasicNameValuePair("device", device));
		parameters.add(new BasicNameValuePair("os", os));
		parameters.add(new BasicNameValuePair("version", VERSION));
		parameters.add(new BasicNameValuePair("symbology", symbology));
		parameters.add(new BasicNameValuePair("code-type", codeType));
		parameters.add(new BasicNameValuePair("app-version-id", appVersionId));
		
		// Here each coordinate is checked on its own, whereas getJson and toString require both;
		// because setLocation always sets them together, the results agree.
		if (this.latitude != INVALID_VALUE) {
			parameters.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
		}
		
		if (this.longitude != INVALID_VALUE) {
			parameters.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
		}
		
		return parameters;
	}

	public String getJson()
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		
		// Without a location, only @Expose fields are written, which leaves out latitude and
		// longitude. With a location, every non-static field is written, including both
		// coordinates.
		if(!(hasValidLocation())) {
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		}
		
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}
	
	private boolean hasValidLocation (){
		return latitude != INVALID_VALUE && longitude != INVALID_VALUE;
	}
	
	@Override
	public String toString() {
		String string = String.format("Code: %s; App ID: %s; UDID: %s, Device: %s, OS: %s, Version: %s, App Version ID: %s",
				code,
				app,
				udid,
				device,
				os,
				VERSION,
				appVersionId);

		
		if(hasValidLocation()) { 
			// %f prints six decimals, so a latitude of 52.5 appears as 52.500000.
			string = string.concat(String.format(", Latitude: %f, Longitude: %f", latitude, longitude));
		}
		
		return string;
	}
}
