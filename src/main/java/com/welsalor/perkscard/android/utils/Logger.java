/*
 * Lazily created process-wide logger that prefixes each message with its tag and writes to the
 * Android log under one app-wide tag. Whether anything is written is decided once, from a boolean
 * resource read when the single instance is built.
 */
package com.welsalor.perkscard.android.utils;

import android.content.Context;
import android.util.Log;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;

public class Logger {
	private static final String APP_LOG_TAG = "PerksConnect";

    private boolean mLoggingEnabled;

	private static Logger mLogger;
	
	/**
	 * The first call builds the instance, so the application context must already be available by
	 * then.
	 */
	public static Logger getInstance(){
		if (mLogger == null) {
			mLogger = new Logger();
		}
		return mLogger;
	}
	
	private Logger(){
        Context context = BaseApplication.getAppContext();

        // Read only here, so the flag cannot change for the life of the instance.
        mLoggingEnabled = context.getResources().getBoolean(R.bool.loggingEnabled);
	}

	public void logDebug(String tag, String message){
        if (mLoggingEnabled) {
            Log.d(APP_LOG_TAG, formatMessage(tag, message));
        }
    }

	public void logError (String tag, String error){
        if (mLoggingEnabled) {
            Log.e(APP_LOG_TAG, formatMessage(tag, error));
        }
    }

	public void logException (String tag, String message, Exception exception){
        if (mLoggingEnabled) {
            Log.e(APP_LOG_TAG, formatMessage(tag, message), exception);
        }
    }
	
	/**
	 * Produces "[tag] message"; a null tag or message appends the text "null".
	 */
	private static String formatMessage(String tag, String message){
		StringBuilder s = new StringBuilder();
		s.append("[").append(tag).append("] ").append(message);
		return s.toString();
	}
}
