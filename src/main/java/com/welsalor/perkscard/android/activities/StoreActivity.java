/*
 * Shows one vendor's store page. It reads a store id or URL from the launching intent and fetches
 * the vendor on a background thread, unless a vendor was kept across a configuration change. It
 * then builds the header, action buttons, messages and discounts on the UI thread. A shared
 * progress dialog is shown at start and during message deletes, and is dismissed on load, error,
 * pause or a successful delete. Message deletion reports back through the handler, and each
 * discount view calls back into the social button methods.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.models.Address;
import com.welsalor.perkscard.android.models.Discount;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorMessage;
import com.welsalor.perkscard.android.tasks.DeleteMessageTask;
import com.welsalor.perkscard.android.tasks.ToggleFavoritesRequest;
import com.welsalor.perkscard.android.tasks.ToggleFavoritesTask;
import com.welsalor.perkscard.android.utils.Images;
import com.welsalor.perkscard.android.utils.ViewUtil;
import com.welsalor.perkscard.android.widgets.DiscountView;
import com.welsalor.perkscard.android.widgets.FavoritesButton;
import com.welsalor.perkscard.android.widgets.MessageView;

import java.net.URLEncoder;
import java.security.GeneralSecurityException;

/**
 * Registered as each DiscountView's like-button listener, so those views call likeButtonClicked
 * and twitterButtonClicked here.
 */
public class StoreActivity extends FooterActivity implements DiscountView.SocialButtonListener {
	@SuppressWarnings("unused")
	private static final String TAG = "StoreActivity";
	    
    /**
     * When both extras are present, a non-empty URL wins over the id in the vendor lookup.
     */
    public static final String EXTRA_STORE_ID = "com.welsalor.perkscard.android.EXTRA_STORE_ID";
    public static final String EXTRA_STORE_URL = "com.welsalor.perkscard.android.EXTRA_STORE_URL";
    /**
     * These two codes and DeleteMessageTask.REQUEST_SUCCESSFUL are the what values the handler
     * switches on.
     */
    protected final static int ADD_TO_FAVORITES_COMPLETE = 0;
	protected final static int REMOVE_FROM_FAVORITES_COMPLETE = 1;
	/**
	 * One dialog field serves both the initial load and message deletes, so deleteMessage replaces
	 * whatever dialog was here before.
	 */
	private ProgressDialog dialog;
	private AsyncTask<Integer, Void, Boolean> mDeleteMessageTask;
	/**
	 * Together with messageView, this holds the target of the one pending delete, so the handler
	 * knows which view to remove. A second delete started before the first finishes overwrites
	 * both fields.
	 */
	LinearLayout messageContainer;
	View messageView;
		    
	private final boolean locationFound = false;
	private final boolean geoLocationUsed = false;
	private final boolean addressLocationUsed = false;
	private FavoritesButton buttonToggleFavorites = null;
	private Vendor vendor = null;
	private ProgressBar progressSpinner = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.store);
        super.onCreate(savedInstanceState);
        
        // The dialog stays up until the background load succeeds or showErrors dismisses it.
        dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
         
        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
    	progressSpinner.bringToFront();
    	findViewById(R.id.button_bottom_nav_search).setSelected(true);
    	
        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	StoreActivity.this.finish();
            }
        });
        ImageView buttonInfo = (ImageView)findViewById(R.id.button_info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	Intent i = new Intent(StoreActivity.this, HelpActivity.class);
            	i.putExtra("com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME", StoreActivity.class.getName());
            	i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", StoreActivity.class.getSimpleName());
            	i.putExtra("com.welsalor.perkscard.android.activities.DO_NOT_RESTART_CALLING_ACTIVITY", true);
            	StoreActivity.this.startActivity(i);
            }
        });
        
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	final int id = bundle.getInt(EXTRA_STORE_ID);
        	final String url = bundle.getString(EXTRA_STORE_URL);

	     	// A vendor kept by onRetainNonConfigurationInstance skips the network search after a
	     	// configuration change such as rotation.
	     	this.vendor = (Vendor)getLastNonConfigurationInstance();
	     	
	     	final StoreActivity activity = this;
	     	
	     	// The vendor search and logo download run off the UI thread, and every view change is
	     	// posted back with runOnUiThread.
	     	Thread t = new Thread() {
				@Override public void run() {
					try {
						VendorSearchFacade facade = BaseApplication.getVendorSearchFacade();
				     	if (StoreActivity.this.vendor == null) {
				     		if (url != null && url.length() > 0)
				     			StoreActivity.this.vendor = facade.searchVendors(url);
				     		else
				     			StoreActivity.this.vendor = facade.searchVendors(id);
				     	}

				     	if (StoreActivity.this.vendor != null) {
				     		// Later UI code uses this snapshot rather than the field, so every
				     		// listener built below sees the same vendor.
				     		final Vendor vendorSnapshot = StoreActivity.this.vendor;

				     		Drawable logo = null;
				     		if (StoreActivity.this.vendor.getLogo() != null) {
				     			// A null logo leaves logo2 null, and the image view is then hidden
				     			// instead of showing an empty slot.
				     			logo = Images.LoadImageFromWebResource(StoreActivity.this, vendorSnapshot.getLogo());
				     		}
				    	     
					     	final Drawable logo2 = logo;
					     	
				    	    runOnUiThread(new Runnable() {
				    	        public void run() {
				    	    	    StoreActivity.this.dialog.dismiss();

				    	    	    LinearLayout header = (LinearLayout) findViewById(R.id.store_header);
				    	    	    
				    	    	    header.setVisibility(View.VISIBLE);
				    	    	    if (vendorSnapshot != null) {
				    	    	    	ImageView logoView = (ImageView)findViewById(R.id.store_image);
				    	    	    	if (logo2 != null)
				    	    	    		logoView.setImageDrawable(logo2);
				    	    	    	else
				    	    	    		logoView.setVisibility(View.GONE);
				    	    	    	
				    	    	    	final TextView nameView = (TextView)findViewById(R.id.store_name);
				    	    	    	nameView.setText(vendorSnapshot.getName());
				    	    	    	
				    	    	    	Address address = vendorSnapshot.getAddress();
				    	    	    	if (address != null) {
				    	    	    		TextView addressView = (TextView)findViewById(R.id.store_address);
						    	    	    // The first line shows address1; the second shows
						    	    	    // city, state and postal code separated by commas.
						    	    	    addressView.setText(String.format("%s\n%s, %s, %s", address.getAddress1(), address.getCity(), address.getState(), address.getPostalCode()));
				    	    	    	}
						    	    	    
						    	    	    
						    	    // Both a null and an empty description hide the whole
						    	    // description header, not just the text.
						    	    if (vendorSnapshot.getDescription() == null || vendorSnapshot.getDescription().length() == 0) {
						    	    	findViewById(R.id.description_header).setVisibility(View.GONE);
						    	    } else {
						    	    	 TextView descriptionView = (TextView)findViewById(R.id.store_description);
			    	    	    	     descriptionView.setText(Html.fromHtml(vendorSnapshot.getDescription()));
						    	    }
						    	    
						    	    final Button buttonCall = (Button)findViewById(R.id.button_call);
				    	    	    if (vendorSnapshot.getPhone() == null || vendorSnapshot.getPhone().length() == 0)
				    	    	    	buttonCall.setVisibility(View.GONE);
				    	    	    else {
						    	    	TextView phone = (TextView)findViewById(R.id.store_phone);
				    	    	    	phone.setText(vendorSnapshot.getPhone());
				    	    	    	
				    	    	    	buttonCall.setOnClickListener(new View.OnClickListener() {
				    	            
						                    public void onClick(View v) {
						                    	// Keypad letters in the phone number are turned into
						                    	// digits before the tel: URI is built. ACTION_DIAL
						                    	// opens the dialer without placing the call.
						                    	Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", PhoneNumberUtils.convertKeypadLettersToDigits(vendorSnapshot.getPhone()))));
						                    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						                    	StoreActivity.this.startActivity(i);
						                    }
						                });
				    	    	    }
				    	    	    
				    	    	    Button buttonWeb = (Button) findViewById(R.id.button_web);
				    	    	    // The left margin is only added when a visible button comes
				    	    	    // before this one, so the first visible button sits flush.
				    	    	    if (buttonCall.isShown()) {
					                	LinearLayout.LayoutParams buttonWebLayoutParams = (LinearLayout.LayoutParams)buttonWeb.getLayoutParams();
					                	buttonWebLayoutParams.leftMargin = ViewUtil.getPixelValue(activity, 5.0F);
				    	    	    }
				    	    	    
				    	    	    
				    	    	    if (vendorSnapshot.getUrl() == null || vendorSnapshot.getUrl().length() == 0)
				    	    	    	buttonWeb.setVisibility(View.GONE);
				    	    	    else {
					                	buttonWeb.setOnClickListener(new View.OnClickListener() {
					            
						                    public void onClick(View v) {
						                    	Intent i = new Intent(activity, WebActivity.class);
						                    	i.putExtra("com.welsalor.perkscard.EXTRA_URL", vendorSnapshot.getUrl());
						                    	StoreActivity.this.startActivity(i);
						                    }
						                });
				    	    	    }
				    	    	    
				    	    	    Button buttonMap = (Button) findViewById(R.id.button_map);
				    	    	    // The map is hidden only when a coordinate is missing and
				    	    	    // there is also no address. For example, a latitude of 0 with
				    	    	    // a null address hides it, while the same latitude with an
				    	    	    // address shows it.
				    	    	    if ((vendorSnapshot.getGeoLat() == 0 || vendorSnapshot.getGeoLon() == 0) && address == null)
				    	    	    	buttonMap.setVisibility(View.GONE);
				    	    	    else {
						    	    	if (buttonCall.isShown() || buttonWeb.isShown()) {
						                	LinearLayout.LayoutParams buttonMapLayoutParams = (LinearLayout.LayoutParams)buttonMap.getLayoutParams();
						                	buttonMapLayoutParams.leftMargin = ViewUtil.getPixelValue(activity, 5.0F);
						    	    	}
						    	    	
					                	buttonMap.setOnClickListener(new View.OnClickListener() {
					           
						                    public void onClick(View v) {
						                    	Intent i = new Intent(activity, StoreMapActivity.class);
						                    	i.putExtra("com.welsalor.perkscard.EXTRA_STORE", vendorSnapshot);
						                    	StoreActivity.this.startActivity(i);
						                    }
						                });
				    	    	    }
				    	    	    
				    	    	    buttonToggleFavorites = (FavoritesButton)findViewById(R.id.button_add_to_favorites);
				    	    	    // The button keeps its default state for non-favorites and is
				    	    	    // switched to REMOVE for favorites.
				    	    	    if (vendorSnapshot.isFavorite())
				    	    	    	buttonToggleFavorites.setState(FavoritesButton.REMOVE);
				    	    	    buttonToggleFavorites.setOnClickListener(new View.OnClickListener() {
				    	            
				    	    	    	
				                    public void onClick(View arg0) {
				                    	// The request asks for the opposite of the snapshot's
				                    	// current favorite flag. The task is handed the button and
				                    	// spinner to update.
				                    	ToggleFavoritesRequest request = new ToggleFavoritesRequest(vendorSnapshot, !vendorSnapshot.isFavorite());
				                    	ToggleFavoritesTask toggleFavoritesTask = new ToggleFavoritesTask(buttonToggleFavorites, progressSpinner);
				                    	toggleFavoritesTask.execute(request);	
									}
				                });
				    	    	    
				    	    	    final LinearLayout parent = (LinearLayout) findViewById(R.id.discount_wrapper);
				    	    	    parent.setVisibility(View.VISIBLE);
				    	    	    // childCount is read once and bumped by hand, so each new view
				    	    	    // goes just before the wrapper's last two children and after
				    	    	    // earlier inserts. With 3 children, the first message goes at
				    	    	    // index 1 and the next at index 2. Discounts then continue
				    	    	    // after the messages.
				    	    	    int childCount = parent.getChildCount();
				    	    	    if (vendorSnapshot.getMessages() != null) {
						    	    	for (final VendorMessage message : vendorSnapshot.getMessages()) {
						    	    		final MessageView view = new MessageView(activity, message);
						    	    		parent.addView(view, childCount - 2);
						    	    		FrameLayout buttonDelete = (FrameLayout) view.findViewById(R.id.button_delete);
						    	            buttonDelete.setOnClickListener(new View.OnClickListener() {
						    	           
						                        public void onClick(View v) {
						                        	// Deletion needs the parent and the view so the
						                        	// handler can remove this row once the task reports
						                        	// success.
						                        	deleteMessage(parent, view, message);
												}
						                    });
						    	    		childCount++;
						    	    	}
				    	    	    }
				    	    	    if (vendorSnapshot.getDiscounts() != null)
				    	    	    	for (Discount d : vendorSnapshot.getDiscounts()) {
				    	    	    		DiscountView dv = new DiscountView(activity, d, vendorSnapshot.getVendorId());
				    	    	    		dv.setLikeButtonListener(StoreActivity.this);
				    	    	    		parent.addView(dv, childCount - 2);
				    	    	    		childCount++;
				    	    	    	}
									} else {
				    	    	    	showErrors(getString(R.string.unable_to_load_vendor), true, false);
				    	    	    }
				    	    	}
				    	     });
				     	} else
				     		showErrors(getString(R.string.unable_to_load_vendor), true, false);
				     	
					} catch (GeneralSecurityException gse) {
				    	// A GeneralSecurityException from the search is shown as an expired
				    	// session and passes true for the logout flag.
				    	showErrors(getString(R.string.expired_session), true, true);
				    }
				}
	     	};
	     	t.start();
	     	
	     	final BaseApplication app = (BaseApplication)this.getApplicationContext();
	     	final ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
	     	// The banner is a network request too, so it is loaded off the UI thread and set on it.
	     	new Thread() {
	     		@Override public void run() {
	     			// The banner URL depends on the current user. A null drawable leaves the image
	     			// view unchanged.
	     			final Drawable d = Images.LoadRescaledImageFromWebResource(StoreActivity.this, app.getBannerUrl(app.getCurrentUser()));
	     			if (d != null)
	     				runOnUiThread(new Runnable() {
	     					public void run() {
	     						bannerImage.setImageDrawable(d);
	     					}
	     				});
	     		}
	     	}.start();
        } else
        	finish();
        
    }
	    
    /**
     * The parent and view are saved in fields before the task starts, because DeleteMessageTask
     * only gets the handler and the message id.
     */
    private void deleteMessage(LinearLayout parent, View v, VendorMessage message) {
		dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
		this.messageContainer = parent;
		this.messageView = v;
		mDeleteMessageTask = new DeleteMessageTask(handler).execute(Integer.valueOf(message.getId()));
	}
    
	/**
	 * Does nothing until onCreate has found the spinner. Hiding uses INVISIBLE, so the spinner
	 * keeps its layout space.
	 */
	protected void showProgressSpinner(boolean show) {
    	if (progressSpinner != null) {
    		if (show)
    			progressSpinner.setVisibility(View.VISIBLE);
    		else
    			progressSpinner.setVisibility(View.INVISIBLE);
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
                
        // The dialog is dismissed here so it is not left on a window that is going away.
        if (this.dialog != null)
        	this.dialog.dismiss();
    }
    
    @Override
    protected void onDestroy() {

       super.onDestroy();
       
       // Only direct children of the wrapper are checked. Each DiscountView found has its web
       // views destroyed.
       LinearLayout parent = (LinearLayout) findViewById(R.id.discount_wrapper);
	   int count = parent.getChildCount();
	   for (int i = 0; i < count; i++) {
		   View v = parent.getChildAt(i);
		   if (v instanceof DiscountView) {
			   DiscountView dv = (DiscountView)v;
			   dv.destroyWebViews();
		   }
	   }
    }
    	  
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Request code 100 matches the one used in likeButtonClicked, and only a RESULT_OK return
	  // reloads the like buttons.
	  if (requestCode == 100 && resultCode == RESULT_OK)
		 refreshLikeButtons();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The loaded vendor is handed to the next instance, which reads it with
        // getLastNonConfigurationInstance in onCreate.
        return this.vendor;
    }
    
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views directly.
     */
    final Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    		case ADD_TO_FAVORITES_COMPLETE:
		    		// Both favorites codes hide the spinner and set the button to the state that
		    		// matches the new favorite status.
		    		showProgressSpinner(false);
		    		buttonToggleFavorites.setState(FavoritesButton.REMOVE);	
		    		
		    		break;
	    		case REMOVE_FROM_FAVORITES_COMPLETE:
		    		showProgressSpinner(false);
		    		buttonToggleFavorites.setState(FavoritesButton.ADD);
	    		// A finished delete removes the view stored by deleteMessage, refreshes the badge and
	    		// clears the pending-delete state.
	    		case DeleteMessageTask.REQUEST_SUCCESSFUL:
	    			if (messageContainer != null && messageView != null) {
		    			messageContainer.removeView(messageView);
		    			// The badge is reset from the messages service count after the removal.
		    			setBadgeCount(BaseApplication.getMessagesService().getCount());
	    			}
	    			if (dialog != null)
	    				dialog.dismiss();
	    			messageContainer = null;
	    			messageView = null;
	    			mDeleteMessageTask = null;
		    		break;
	    	}	    	
        }
    };
    
    @Override
    protected void showErrors(String message, boolean endActivity, boolean logout) {
    	// showErrors is also called from the loading thread, so the dismissal is posted to the UI
    	// thread before the superclass handles the message and the end-activity and logout flags.
    	runOnUiThread(new Runnable() {
	        public void run() {
	        	if (dialog != null)
	        		dialog.dismiss();
	        }
    	});
    	super.showErrors(message, endActivity, logout);
    }

	public void likeButtonClicked(String url) {
		// Only URLs under the Facebook host, over http or https, open the web activity; any other
		// URL is ignored. The result comes back to onActivityResult with request code 100.
		if (url.startsWith("https://www.facebook.com/") || url.startsWith("http://www.facebook.com/")) {
			Intent i = new Intent(getApplicationContext(), WebActivity.class);
			i.putExtra("com.welsalor.perkscard.EXTRA_URL", url);
			startActivityForResult(i, 100);
		}
	}
	
	public void twitterButtonClicked(String url, String text) {
		Intent i = new Intent(getApplicationContext(), WebActivity.class);
		// Only the text is URL-encoded, and the url is appended as given. URLEncoder turns spaces
		// into +, which is then replaced by %20, so "a b" becomes "a%20b".
		i.putExtra("com.welsalor.perkscard.EXTRA_URL", "https://twitter.com/intent/tweet?url=" + url + "&text=" + URLEncoder.encode(text).replace("+", "%20"));
		startActivity(i);
	}
	
	/**
	 * Like onDestroy, this walks only the wrapper's direct children and reloads the like button of
	 * each DiscountView.
	 */
	private void refreshLikeButtons() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.discount_wrapper);
	    int count = parent.getChildCount();
	    for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			if (v instanceof DiscountView) {
				DiscountView dv = (DiscountView)v;
				dv.reloadLikeButton();
			}
	    }
	}

}
