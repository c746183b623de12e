/*
 * Builds the vendor search screen, where the user picks either the device location or a typed
 * address and then starts SearchResultsActivity with a VendorSearchTerms extra built from that
 * choice, plus an optional popular or hot-deal filter. onCreate wires the banner, the two location
 * toggle buttons, three IconButtons added in code, the help button and the advert. The
 * currentLocation field is the shared state: onCreate seeds it from the application's last known
 * location, and onLocationUpdated refreshes it while the activity is registered between onResume
 * and onPause. The click handlers and appendLocationSearchTerms read it, together with which
 * toggle button is selected.
 */
package com.welsalor.perkscard.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppLocationListener;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.utils.AdvertisementUtil;
import com.welsalor.perkscard.android.utils.Images;
import com.welsalor.perkscard.android.widgets.IconButton;

public class SearchActivity extends FooterActivity implements AppLocationListener {
    public static final String EXTRA_LOCATION = "com.welsalor.perkscard.EXTRA_LOCATION";
    public static final String EXTRA_GEOLAT = "com.welsalor.perkscard.EXTRA_GEOLAT";
    public static final String EXTRA_GEOLON = "com.welsalor.perkscard.EXTRA_GEOLON";
    public static final String EXTRA_CATEGORY = "com.welsalor.perkscard.EXTRA_CATEGORY";
    /**
     * Null until a fix is known; seeded in onCreate and replaced on each location update while
     * resumed.
     */
    private Location currentLocation;
    private RelativeLayout mAdBackground;
    private ImageView mAdImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the FooterActivity setup runs with the
        // search views already inflated.
        setContentView(R.layout.search);
        super.onCreate(savedInstanceState);

        BaseApplication app = (BaseApplication) getApplicationContext();
        ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
        Drawable banner = null;

        // With no signed-in user the splash screen is started, but this activity is not finished,
        // so setup below still runs with banner left null.
        if (app.getCurrentUser() != null) {
            banner = Images.loadBannerImageFromCache(this);
        } else {
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        if (banner != null) {
            bannerImage.setImageDrawable(banner);
        }

        findViewById(R.id.button_bottom_nav_search).setSelected(true);

        final EditText addressSearch = (EditText) findViewById(R.id.edit_search);
        currentLocation = app.getLastKnownLocation();

        // Show location picker
        final Button buttonMyLocation = (Button) findViewById(R.id.button_my_location);
        final Button buttonNewLocation = (Button) findViewById(R.id.button_new_location);

        // The initial toggle follows whether a location is known; without one the address field is
        // shown and focused so the user can type a place at once.
        if (currentLocation != null) {
            buttonMyLocation.setSelected(true);
        } else {
            buttonNewLocation.setSelected(true);
            addressSearch.setVisibility(View.VISIBLE);
            addressSearch.requestFocus();
            hideKeyboard(addressSearch);
            showKeyboard(addressSearch);
        }

        buttonMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // currentLocation is read at click time, so a fix that arrives through
                // onLocationUpdated after creation makes this button usable.
                if (currentLocation != null) {
                    addressSearch.setVisibility(View.GONE);
                    hideKeyboard(addressSearch);
                    buttonMyLocation.setSelected(true);
                    buttonNewLocation.setSelected(false);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SearchActivity.this);
                    alert.setTitle(getString(R.string.error));
                    alert.setMessage(getString(R.string.unable_to_determine_location));
                    alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // no-op
                        }
                    });
                    alert.show();
                }
            }
        });

        // Only shows the address field; its text is read later, when a search button is pressed.
        buttonNewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressSearch.setVisibility(View.VISIBLE);
                addressSearch.requestFocus();
                showKeyboard(addressSearch);
                buttonNewLocation.setSelected(true);
                buttonMyLocation.setSelected(false);
            }
        });

        LinearLayout searchOptionButtonsContainer = (LinearLayout) findViewById(R.id.search_option_buttons);
        // Kept so the anonymous listeners below can build intents against this activity.
        final SearchActivity activity = this;

        // Each button and the label are appended in turn, so they show as search now, the label,
        // most popular, then hot deals.
        IconButton buttonSearchByLocation = new IconButton(this, searchOptionButtonsContainer, R.drawable.button_gray_with_border, getString(R.string.label_search_now), getResources().getDrawable(R.drawable.crosshairs));
        searchOptionButtonsContainer.addView(buttonSearchByLocation.getView());
        buttonSearchByLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SearchResultsActivity.class);
                VendorSearchTerms searchTerms = new VendorSearchTerms();
                // Each of the three search buttons builds a fresh VendorSearchTerms, so no terms
                // carry over from an earlier search.
                appendLocationSearchTerms(addressSearch, buttonMyLocation, buttonNewLocation, searchTerms);
                i.putExtra("com.welsalor.perkscard.android.models.EXTRA_SEARCH_TERMS", searchTerms);
                hideKeyboard(addressSearch);
                startActivity(i);
            }
        });

        TextView searchByLabel = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 4 px top gap is not scaled by screen density, unlike the
        // 16 sp text size below.
        lp.setMargins(0, 4, 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        searchByLabel.setLayoutParams(lp);
        searchByLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchByLabel.setTextColor(Color.WHITE);
        searchByLabel.setText(getText(R.string.label_search_method));
        searchOptionButtonsContainer.addView(searchByLabel);

        IconButton buttonMostPopular = new IconButton(this, searchOptionButtonsContainer, R.drawable.button_gray_with_border, getString(R.string.label_search_most_popular), getResources().getDrawable(R.drawable.icon_popular));
        searchOptionButtonsContainer.addView(buttonMostPopular.getView());
        buttonMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SearchResultsActivity.class);
                VendorSearchTerms searchTerms = new VendorSearchTerms();
                appendLocationSearchTerms(addressSearch, buttonMyLocation, buttonNewLocation, searchTerms);
                // Same location terms as search now, plus POPULAR set to "1".
                searchTerms.addSearchTerm(VendorSearchTerms.ParameterKey.POPULAR, "1");
                i.putExtra("com.welsalor.perkscard.android.models.EXTRA_SEARCH_TERMS", searchTerms);
                hideKeyboard(addressSearch);
                startActivity(i);
            }
        });

        IconButton buttonHotDeals = new IconButton(this, searchOptionButtonsContainer, R.drawable.button_gray_with_border, getString(R.string.label_search_hot_deals), getResources().getDrawable(R.drawable.icon_hot_deal));
        searchOptionButtonsContainer.addView(buttonHotDeals.getView());
        buttonHotDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SearchResultsActivity.class);
                VendorSearchTerms searchTerms = new VendorSearchTerms();
                appendLocationSearchTerms(addressSearch, buttonMyLocation, buttonNewLocation, searchTerms);
                // Same location terms, plus TYPES set to "Hot Offer".
                searchTerms.addSearchTerm(VendorSearchTerms.ParameterKey.TYPES, "Hot Offer");
                i.putExtra("com.welsalor.perkscard.android.models.EXTRA_SEARCH_TERMS", searchTerms);
                hideKeyboard(addressSearch);
                startActivity(i);
            }
        });

        ImageView buttonInfo = (ImageView) findViewById(R.id.button_info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SearchActivity.this, HelpActivity.class);
                // The help screen gets this class's full name to return to and its simple name to
                // pick the help topic.
                i.putExtra("com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME", SearchActivity.class.getName());
                i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", SearchActivity.class.getSimpleName());
                startActivity(i);
            }
        });

        // Load Advertisements
        mAdBackground = (RelativeLayout) findViewById(R.id.ad);
        mAdImage = (ImageView) findViewById(R.id.ad_image);
        Display display = getWindowManager().getDefaultDisplay();

        // The orientation and the display width in pixels are handed to the advert loader together
        // with currentLocation, which may still be null here.
        int orientation = AdvertisementUtil.getOrienation(display);

        // Any advert failure is caught and printed, so it cannot abort the rest of onCreate.
        try {
            AdvertisementUtil.loadAdvertisement(this, mAdBackground, mAdImage, currentLocation, display.getWidth(), orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the toggle state into location terms. The address choice wins whenever its button is
     * selected; an empty address adds nothing, so the search then runs with no location terms at
     * all.
     */
    private void appendLocationSearchTerms(EditText addressSearch, Button buttonMyLocation, Button buttonNewLocation, VendorSearchTerms searchTerms) {
        if (buttonNewLocation.isSelected()) {
            String newLocation = addressSearch.getText().toString();

            // For example, typing "Main St" adds ADDRESS=Main St and removes both coordinates, so
            // only one kind of location is sent.
            if (newLocation != null && newLocation.length() > 0) {
                searchTerms.addSearchTerm(VendorSearchTerms.ParameterKey.ADDRESS, newLocation);
                searchTerms.remove(VendorSearchTerms.ParameterKey.LATITUDE);
                searchTerms.remove(VendorSearchTerms.ParameterKey.LONGITUDE);
            }
        } else if (buttonMyLocation.isSelected() && currentLocation != null) {
            // Coordinates go in through appendSearchTerm while the address uses addSearchTerm, and
            // ADDRESS is removed so the two kinds never mix.
            searchTerms.appendSearchTerm(VendorSearchTerms.ParameterKey.LATITUDE, currentLocation.getLatitude());
            searchTerms.appendSearchTerm(VendorSearchTerms.ParameterKey.LONGITUDE, currentLocation.getLongitude());
            searchTerms.remove(VendorSearchTerms.ParameterKey.ADDRESS);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the application does not
        // call back into a paused activity.
        super.onPause();
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication app = (BaseApplication) getApplicationContext();
        // While registered, onLocationUpdated keeps currentLocation current for the next click.
        app.addListener(this);
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Only the field changes; the toggle selection and the advert are left as they are.
        currentLocation = location;
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The service lookup may return null, in which case the keyboard request is skipped.
        if (mgr != null) {
            // SHOW_IMPLICIT asks for the soft keyboard without forcing it.
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            // Hides the keyboard for the field's window; flags 0 means no special hiding
            // behaviour.
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
