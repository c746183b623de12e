/*
 * Shared constants: the preferences file name and token key that the web services read, the
 * orientation codes that pick the advertisement cache slot, login result codes and the service's
 * scheme and host.
 */
package com.welsalor.perkscard.android.constants;

public class AppConstants {

	public static final String APP_VERSION_ID = "v2";

	/**
	 * The advertisement service treats any value other than ORIENTATION_PORTRAIT as landscape.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	
	public static final String BANNER_URL_FORMAT = "http://loyaltyhub.example/ProgramIcons/%s.png";
	
	public static final String PERKSCARD_SCHEME = "https";
	public static final String PERKSCARD_AUTHORITY = "mobile.loyaltyhub.example";
	
	public static final String APP_PREFS = "APP_PREFS";
	public static final String USERNAME = "USERNAME";
	public static final String AUTH_TOKEN = "AUTH_TOKEN";
	
	public static final int LOGIN_SUCCESSFUL = 0;
	public static final int LOGIN_FAILED = 1;
	
	public static final String ACTION_LOGOUT = "com.welsalor.perkscard.ACTION_LOGOUT";
}
