/*
 * Shows the splash screen, with the cached banner if there is one, and after the splashTime delay
 * decides where the app starts. With a stored auth token and username it runs GetUserTask, whose
 * result reaches handler: success downloads and caches the banner on a worker thread and opens
 * SearchActivity, and any other result opens LoginActivity. Without stored credentials
 * LoginActivity opens at once. Leaving the screen or pressing back cancels the task and sets
 * appLaunchCancelled, which each navigation step checks first.
 */
package com.welsalor.perkscard.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.tasks.GetUserTask;
import com.welsalor.perkscard.android.utils.Images;
import com.welsalor.perkscard.android.utils.Logger;

public class SplashActivity extends Activity {

	protected static final String LOG_TAG = SplashActivity.class.getSimpleName();
	private static final int    ATTEMPT_LOGIN = 0;
	private Context             context;
    private AsyncTask<String,Void,User> loginTask;
	private ProgressBar         spinner;
    protected boolean           _active = true;
    /**
     * Volatile because the banner thread reads it off the UI thread, while onPause and onKeyDown
     * set it on the UI thread.
     */
    private volatile boolean    appLaunchCancelled = false;

    /**
     * Runs the delayed ATTEMPT_LOGIN message posted in onCreate.
     */
    private Handler authenticator = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
	            case ATTEMPT_LOGIN:
	            	spinner.setVisibility(View.VISIBLE);
	            	SharedPreferences prefs = context.getSharedPreferences("APP_PREFS", MODE_PRIVATE);
					// Both keys must be present; the token itself is not read here, and only the
					// username is passed to GetUserTask.
					if(prefs.contains("AUTH_TOKEN") && prefs.contains("USERNAME")) {
						String username = prefs.getString("USERNAME", "");
	                    loginTask = new GetUserTask(SplashActivity.this, handler);
	                    loginTask.execute(new String[] {username});
					} else if (!appLaunchCancelled) {
                        // With no stored login, the cached banner is deleted before the login
                        // screen opens.
                        Images.removeBannerImageFromDiskCache(SplashActivity.this);
                        final Intent i = new Intent(context, LoginActivity.class);
                        Logger.getInstance().logDebug(LOG_TAG, "starting LoginActivity");
                        startActivity(i);
                        finish();
	            	}
            	break;
            	
        	}
            super.handleMessage(msg);
        }
    };
    
    /**
     * Receives the GetUserTask result: LOGIN_SUCCESSFUL caches the banner and opens search, off the
     * UI thread. Any other code falls back to the login screen.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
			Logger.getInstance().logDebug(LOG_TAG, ">> handleMessage arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " what=" + msg.what);
			switch(msg.what){
				case AppConstants.LOGIN_SUCCESSFUL: 
                    if (! appLaunchCancelled) {
                        // The banner is a network request, so it and what follows run off the UI
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // cache banner image
                                BaseApplication app = ((BaseApplication)getApplicationContext());
                                Drawable bannerImage = Images.LoadRescaledImageFromWebResource(
                                        context, app.getBannerUrl(app.getCurrentUser()));
                                Images.cacheBannerImage(context, bannerImage);
                                // A launch cancelled during the download stays cancelled.
                                if (appLaunchCancelled) return;
                                // go to search page
                                final Intent i = new Intent(context, SearchActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }.start();
                    }
	            	break;
				default: 
					// Any result other than LOGIN_SUCCESSFUL leads to the login screen unless the
					// launch was cancelled.
					if (! appLaunchCancelled) {
                        Logger.getInstance().logDebug(LOG_TAG, "starting LoginActivity");
                        final Intent i = new Intent(context, LoginActivity.class);
                        startActivity(i);
                        finish();
					}
				  	break;
			}//end switch
        }//end handleMessage
    
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().logDebug(LOG_TAG, ">> onCreate()");
        setContentView(R.layout.splash);
        this.context = this;
        setBanner();
        spinner = (ProgressBar) findViewById(R.id.progress_spinner);
        // The login attempt waits splashTime milliseconds, since sendMessageDelayed takes
        // milliseconds, so the splash stays up at least that long.
        int splashTime = getResources().getInteger(R.integer.splashTime);
        Message msg = new Message();
        msg.what = ATTEMPT_LOGIN;
        authenticator.sendMessageDelayed(msg, splashTime);
        // A toast marks test mode when getAppMode returns true.
        if (BaseApplication.getAppMode()) {
            Toast.makeText(this, "TEST MODE ENABLED", Toast.LENGTH_LONG).show();
        }

    }
    
    protected void setBanner() {
        Drawable banner = Images.loadBannerImageFromCache(this);
        // The banner area keeps its layout state unless a cached banner exists.
        if (banner != null) {
            ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
            bannerImage.setImageDrawable(banner);
            ((RelativeLayout) findViewById(R.id.banner)).setVisibility(View.VISIBLE);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back cancels the launch, but every key press finishes the activity and is consumed
        // by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAppLaunch();
        }
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        // Cancelling on pause means a splash left before the delay or the lookup ends opens
        // neither the login nor the search screen.
        cancelAppLaunch();
        super.onPause();
    }

    private void cancelAppLaunch() {
        if (loginTask != null) {
            // cancel(true) also interrupts the task's thread if the task is running.
            loginTask.cancel(true);
        }
        appLaunchCancelled = true;
    }
}
