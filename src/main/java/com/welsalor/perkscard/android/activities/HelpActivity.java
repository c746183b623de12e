/*
 * Shows a help page in a WebView, assembled from three bundled assets: a common header, a page
 * named after the screen passed in HELP_ON_ACTIVITY, and a common body. The back button closes the
 * screen and, unless told not to, starts the calling screen again by the class name in
 * BACK_ACTIVITY_CLASSNAME. An asset that cannot be read counts as empty.
 */
package com.welsalor.perkscard.android.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.utils.IO;
import com.welsalor.perkscard.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class HelpActivity extends BaseActivity {

    public static final String BACK_ACTIVITY_CLASSNAME = "com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME";
    public static final String HELP_ON_ACTIVITY = "com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY";
    public static final String DO_NOT_RESTART_CALLING_ACTIVITY = "com.welsalor.perkscard.android.activities.DO_NOT_RESTART_CALLING_ACTIVITY";
    
    protected static final String LOG_TAG = HelpActivity.class.getSimpleName();

    private static final String URL = "file:///android_asset/help.html";

    private String mBackClassname;
    private String mHelpOnActivity;
    private boolean mDoNotRestartCallingActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBackClassname = bundle.getString(BACK_ACTIVITY_CLASSNAME);
            mHelpOnActivity = bundle.getString(HELP_ON_ACTIVITY);
            // Defaults to false, so the caller is restarted on back unless the intent opts out.
            mDoNotRestartCallingActivity = bundle.getBoolean(DO_NOT_RESTART_CALLING_ACTIVITY, false);
        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Fully transparent, letting the layout's background show through the page.
        webView.setBackgroundColor(0x00000000);

        String helpHtml = buildHelpHtml(mHelpOnActivity);

        // Load the assembled help page
        webView.loadDataWithBaseURL("fake://not/needed", helpHtml, "text/html", "utf-8", null);

        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish is called before restarting the caller, so this screen is not left
                // beneath it.
                finish();

                if (!mDoNotRestartCallingActivity && mBackClassname != null && mBackClassname.length() > 0) {
                    try {
                        // The class is looked up by name at run time; an unknown name is caught
                        // and the button just closes help.
                        Intent i = new Intent(HelpActivity.this, Class.forName(mBackClassname));
                        startActivity(i);
                    } catch (ClassNotFoundException e) {
                        // Do nothing - failed to return to calling activity
                    }
                }
            }
        });
    }
    
    private String buildHelpHtml(String activity) {
        AssetManager assetManager = getAssets();
        
        String header = toString(assetManager, "helpHeader.html");
        
        // Example: "Search" becomes "SearchHelp.html"; a null name becomes "nullHelp.html" through
        // string concatenation.
        String activitySpecificHelpFilename = activity + "Help.html";
        Logger.getInstance().logDebug(LOG_TAG, activitySpecificHelpFilename);
        String contextSpecificHelp = toString(assetManager,activitySpecificHelpFilename);
        
        String standardBody = toString(assetManager, "helpStandardBody.html");
    
        StringBuilder builder = new StringBuilder();
        builder.append(header);
        // The screen-specific part is optional: an unreadable file comes back as "" and is left
        // out, while header and body are appended regardless.
        if (contextSpecificHelp != null && contextSpecificHelp.length() > 0) {
            builder.append(contextSpecificHelp);
        }
        builder.append(standardBody);
    
        return builder.toString();
    }
    
    /**
     * Reads a whole asset into a string; an IOException is logged and turned into "", so callers
     * never see the exception.
     */
    private String toString(AssetManager assetManager, String relativePath) {
        String helpAsHtml = null;
        try {
            InputStream input = assetManager.open(relativePath);
            helpAsHtml = IO.readInputStream(input);
        } catch (IOException e) {
            Logger.getInstance().logException(LOG_TAG, "Error loading " + relativePath, e);
            helpAsHtml = "";
        }
        
        return helpAsHtml;
    }

}
