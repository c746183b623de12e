/*
 * Shows the vendor search results for the search terms passed in the launching intent, and lets
 * the user narrow them with three filter buttons and a category picker. Each filter or category
 * change edits the shared mSearchTerms, starts a SearchVendorsTask with the handler and shows the
 * progress dialog. The handler then stores the result in mResults and calls displayResults, which
 * fills the list, resyncs the buttons and header, and dismisses the progress dialog. On a
 * configuration change the terms, results, active button index and category dialog visibility are
 * kept in a Bundle and read back in onCreate, so a good earlier result is shown again without a
 * new request.
 */
package com.welsalor.perkscard.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.adapters.SearchResultAdapter;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchTerms.ParameterKey;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.tasks.SearchVendorsTask;

public class SearchResultsActivity extends FooterActivity {

	/**
	 * Keys for the Bundle built in onRetainNonConfigurationInstance and read back in onCreate.
	 */
	private static final String CHANGE_CATEGORY_DIALOG_VISIBLE = "CHANGE_CATEGORY_LIST_VISIBLE";
	private static final String SELECTED_FILTER_BUTTON_INDEX = "SELECTED_FILTER_BUTTON_INDEX";
	private static final String VENDOR_SEARCH_RESULTS = "VENDOR_SEARCH_RESULTS";
	private static final String VENDOR_SEARCH_TERMS = "VENDOR_SEARCH_TERMS";   
	private Button buttonAll;
    private LinearLayout buttonChangeCategory;
    private Button buttonHotDeals;
    private Button buttonMostPopular;
    private CharSequence[] categoryNames;
    /**
     * Index into categoryNames and categoryValues of the chosen category, or -1 when no keyword
     * matches; the category dialog shows it as its checked item.
     */
    private int categoryPosition = -1;
    private CharSequence[] categoryValues;
    private AlertDialog changeCategoryDialog;
    private Button[] mFilterButtons;
    private ProgressDialog mProgressDialog;
    private VendorSearchTerms mSearchTerms;
    private TextView searchResultsCountText;
    private TextView searchTermsText;
    private VendorSearchWrapper mResults = null;
    /**
     * Index into mFilterButtons of the selected filter, 0 to 2, or -1 before any is chosen;
     * selectFilterButton prefers it over the search terms.
     */
    private int mActiveFilterButtonIndex = -1;
    
    /**
     * Gets the SearchVendorsTask outcome on the UI thread; on success displayResults dismisses the
     * progress dialog, and every other code dismisses it here first.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
	            case SearchVendorsTask.SEARCH_SUCCESSFUL: 
	            	mResults = (VendorSearchWrapper) msg.obj;                    
	                displayResults();
	            	break;
            	case SearchVendorsTask.SECURITY_EXCEPTION: 
                    mProgressDialog.dismiss();
                    // An expired session passes true for both endActivity and logout to
                    // showErrors.
                    showErrors(getString(R.string.expired_session), true, true);
                    break;                   
                case SearchVendorsTask.HAS_ERRORS: 
                    mProgressDialog.dismiss();
                    // The error text comes from the wrapper sent with the message, which also
                    // replaces mResults.
                    mResults = (VendorSearchWrapper) msg.obj;
                    showErrors(mResults.getError(), true, false);
                    break;
                default:
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_results);
        super.onCreate(savedInstanceState);
        // Shown at once because the first search starts later in this method; when retained
        // results are redisplayed instead, displayResults dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        findViewById(R.id.button_bottom_nav_search).setSelected(true);
        
        Button buttonBack = (Button) findViewById(R.id.button_back);       
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        buttonAll = (Button) findViewById(R.id.button_all);
        buttonAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {            	 
            	// Each filter button selects itself, rewrites the filter keys of mSearchTerms so
            	// only its own filter applies, and runs a new search; All removes keywords, types
            	// and popularity together, so a chosen category is dropped too.
            	setSelected(buttonAll);
            	mSearchTerms.remove(ParameterKey.KEYWORDS);
            	mSearchTerms.remove(ParameterKey.TYPES);
            	mSearchTerms.remove(ParameterKey.POPULAR);
            	SearchVendorsTask searchVendorsTask = new SearchVendorsTask(SearchResultsActivity.this, handler);
    			searchVendorsTask.execute(mSearchTerms);
    			mProgressDialog.show();
            }
        });
        
        buttonHotDeals = (Button) findViewById(R.id.button_hot_deals);
        buttonHotDeals.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {            	 
            	setSelected(buttonHotDeals);        		
            	// Hot Deals sets the type to "Hot Offer", the exact value selectFilterButton
            	// checks for.
            	mSearchTerms.addSearchTerm(ParameterKey.TYPES, "Hot Offer");
            	mSearchTerms.remove(ParameterKey.POPULAR);
            	mSearchTerms.remove(ParameterKey.KEYWORDS);
            	SearchVendorsTask searchVendorsTask = new SearchVendorsTask(SearchResultsActivity.this, handler);
    			searchVendorsTask.execute(mSearchTerms);
    			mProgressDialog.show();
            }
        });
        
        buttonMostPopular = (Button) findViewById(R.id.button_most_popular);     
        buttonMostPopular.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {   
            	setSelected(buttonMostPopular);        		
            	mSearchTerms.remove(ParameterKey.TYPES);   
            	mSearchTerms.remove(ParameterKey.KEYWORDS);
            	mSearchTerms.addSearchTerm(ParameterKey.POPULAR, "1");
            	SearchVendorsTask searchVendorsTask = new SearchVendorsTask(SearchResultsActivity.this, handler);
    			searchVendorsTask.execute(mSearchTerms);
    			mProgressDialog.show();
            }
        });
       
        // The order here must match the array in setSelected, since mActiveFilterButtonIndex
        // indexes both.
        mFilterButtons = new Button[]{buttonAll, buttonHotDeals, buttonMostPopular};
        
        // The two arrays are read in parallel: the name at index i labels the value at the same
        // index.
        categoryNames = getResources().getTextArray(R.array.category_names);   
        categoryValues = getResources().getTextArray(R.array.category_values); 
        
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			this.mSearchTerms = (VendorSearchTerms) bundle.getParcelable("com.welsalor.perkscard.android.models.EXTRA_SEARCH_TERMS");
		} 
        
		// A keyword matching one of categoryValues marks that category as checked; for example a
		// keyword equal to categoryValues[3] gives categoryPosition 3, and an unknown keyword
		// gives -1.
		String categoryValue = mSearchTerms.getSearchTerm(ParameterKey.KEYWORDS);
		if(categoryValue != null && categoryValue.length() > 0){
			categoryPosition = getCategoryPosition(categoryValues, categoryValue);
		} else {
			categoryPosition = -1;
		}        
                    
        buttonChangeCategory = (LinearLayout) findViewById(R.id.button_change_category);
        // Built after categoryPosition is set, because the dialog's checked item is fixed when it
        // is created.
        changeCategoryDialog = buildChangeCategoryDialog();

        buttonChangeCategory.setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View view) {
                changeCategoryDialog.show();
            }
        });   
        
        selectFilterButton();
        // Change Category is offered only while All is selected.
        setChangeCategoryButtonVisible(buttonAll.isSelected());
        
        searchTermsText = (TextView) findViewById(R.id.search_terms);
        searchResultsCountText = (TextView) findViewById(R.id.search_result_count);            
        
        boolean showChangeCategoryDialog = false;
        // Restoring runs after the intent terms are read, so retained terms replace them.
        final Bundle lastConfigurationInstanceBundle = (Bundle) getLastNonConfigurationInstance();
        if (lastConfigurationInstanceBundle != null) {
        	mSearchTerms = (VendorSearchTerms) lastConfigurationInstanceBundle.getParcelable(VENDOR_SEARCH_TERMS);
        	mResults = (VendorSearchWrapper) lastConfigurationInstanceBundle.getSerializable(VENDOR_SEARCH_RESULTS);
        	mActiveFilterButtonIndex = lastConfigurationInstanceBundle.getInt(SELECTED_FILTER_BUTTON_INDEX);
        	showChangeCategoryDialog = lastConfigurationInstanceBundle.getBoolean(CHANGE_CATEGORY_DIALOG_VISIBLE);
        }
        
        // Retained results without errors are shown again and no request is made; missing or
        // failed results trigger a new search with the current terms.
        if (mResults != null && !mResults.hasErrors()) {
        	displayResults();
        	if (showChangeCategoryDialog) {
        		changeCategoryDialog.show();
        	}
        } else {
	        SearchVendorsTask searchVendorsTask = new SearchVendorsTask(SearchResultsActivity.this, handler);
			searchVendorsTask.execute(mSearchTerms);
        } 
        
        ImageView buttonInfo = (ImageView) findViewById(R.id.button_info);
        buttonInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(SearchResultsActivity.this, HelpActivity.class);
            	// These extras tell HelpActivity which screen to return to and which help to show.
            	i.putExtra("com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME", SearchResultsActivity.class.getName());
            	i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", SearchResultsActivity.class.getSimpleName());
            	i.putExtra("com.welsalor.perkscard.android.activities.DO_NOT_RESTART_CALLING_ACTIVITY", true);
            	SearchResultsActivity.this.startActivity(i);
            }
        });           
    }
    
    /**
     * Choosing item 0 removes the keyword, so the first entry means no category; a later item, say
     * 2, sets KEYWORDS to categoryValues[2]. Either way a new search starts and the dialog closes.
     */
    private AlertDialog buildChangeCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change Category");
        builder.setSingleChoiceItems(categoryNames, categoryPosition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {              
            	categoryPosition = item;
            	if (categoryPosition > 0) {
            		mSearchTerms.addSearchTerm(ParameterKey.KEYWORDS, categoryValues[categoryPosition].toString());
            	} else {
            		mSearchTerms.remove(ParameterKey.KEYWORDS);
            	}
            	SearchVendorsTask searchVendorsTask = new SearchVendorsTask(SearchResultsActivity.this, handler);
    			searchVendorsTask.execute(mSearchTerms);
                dialog.dismiss();   
                mProgressDialog.show();
            }
        });
        return builder.create();
    }
    
    protected void setChangeCategoryButtonVisible(boolean visible) {
    	if (visible) {
    		buttonChangeCategory.setVisibility(View.VISIBLE);
    	} else {
    		buttonChangeCategory.setVisibility(View.GONE);
    	}	
    }
    
    /**
     * Marks only the given button as selected and records its index; a button not in the array
     * deselects all three and leaves the index unchanged.
     */
    private void setSelected(Button filterButton){
		Button[] filterButtons = new Button[]{buttonAll, buttonHotDeals, buttonMostPopular};
		for (int i = 0; i < filterButtons.length; i++) {
			Button b = filterButtons[i];
			if (b == filterButton) {
				b.setSelected(true);
				mActiveFilterButtonIndex = i;
			} else {
				b.setSelected(false);
			}			 
		}
    }

	/**
	 * Linear search returning the first index whose value equals category, or -1 when none does.
	 */
	private int getCategoryPosition(CharSequence[] categories, String category) {
		for (int i = 0; i < categories.length; i++) {
			String cat = (String) categories[i];
			if (cat.equals(category)) {
				return i;
			}
		}
		return -1;
	}
    

    /**
     * Builds a new adapter over the vendors of mResults on each call, so mResults must be
     * non-null.
     */
    protected void displayResults() {
    	// populate view with result data
        SearchResultAdapter adapter = new SearchResultAdapter(this, mResults.getVendors());
        ListView resultsList = (ListView) findViewById(R.id.list_search_results);
        // Shows list_no_results in place of an empty list.
        resultsList.setEmptyView(findViewById(R.id.list_no_results));
        resultsList.setAdapter(adapter);
        selectFilterButton();
        setChangeCategoryButtonVisible(buttonAll.isSelected());
        updateSearchResultsHeader();       
        resultsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchResultAdapter resultAdapter = (SearchResultAdapter) parent.getAdapter();
				// Tapping a vendor opens StoreActivity with that vendor's id.
				Vendor result = (Vendor) resultAdapter.getItem(position);
				Intent i = new Intent(SearchResultsActivity.this, StoreActivity.class);
				i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_ID",result.getId());	
				startActivity(i);
			}
        });
        // Dismissed last, after the list and header are filled.
        mProgressDialog.dismiss();
    }

	private void selectFilterButton() {
		// The recorded index wins when it is 0 to 2; otherwise the button is inferred from the
		// terms, and popularity is checked only when no type is set. A type other than "Hot Offer"
		// changes no selection.
		if (mActiveFilterButtonIndex > -1 && mActiveFilterButtonIndex < 3) {
			setSelected(mFilterButtons[mActiveFilterButtonIndex]);
		} else if (mSearchTerms != null) { 	
			if (mSearchTerms.contains(ParameterKey.TYPES)) {
            	String type = mSearchTerms.getSearchTerm(ParameterKey.TYPES);
            	if (type.equals("Hot Offer")) {
            		setSelected(buttonHotDeals);   
            	}
            } else if (mSearchTerms.contains(ParameterKey.POPULAR)) {
            	setSelected(buttonMostPopular);
            } else {
            	setSelected(buttonAll);
            }
		}
	}

	private void updateSearchResultsHeader() {
		searchTermsText.setText(getDescription(mSearchTerms));
		searchResultsCountText.setText(getCountDescription(mResults)); 
	}

	private String getCountDescription(VendorSearchWrapper results) {
		StringBuilder builder = new StringBuilder("(");
		int resultCount = results.getResultCount();
		// The count shown is capped at 50: a result count of 73 gives "(50 Results)", and 12 gives
		// "(12 Results)".
		if (resultCount>50) {
			resultCount=50;
		}
		builder.append(resultCount);
		builder.append(" Results)");
		return builder.toString();
	}
	
	/**
	 * Reads mSearchTerms. The label follows the same priority as selectFilterButton: popular, then
	 * type, then category name, then "All Categories", with a location suffix after it.
	 */
	private String getDescription(VendorSearchTerms searchTerms) {
		StringBuilder builder = new StringBuilder();
		builder.append("Showing ");
		
		if (mSearchTerms.contains(ParameterKey.POPULAR)) {
			builder.append(getString(R.string.most_popular));
		} else if (mSearchTerms.contains(ParameterKey.TYPES)) {
			builder.append(getString(R.string.hot_deals));
		} else {
			String categoryValue = mSearchTerms.getSearchTerm(ParameterKey.KEYWORDS);
			if (categoryValue != null && categoryValue.length() > 0) {
				// A keyword that is no category is shown as it is.
				int position = getCategoryPosition(categoryValues,categoryValue);
				String categoryName = position > -1 ? (String) categoryNames[position] : categoryValue;
				builder.append(categoryName);
			} else {
				builder.append("All Categories");
			}
		}		

		// Coordinates take priority over an address, so terms with popularity and an address give
		// "Showing ", the most_popular text, " near " and the address.
		if (mSearchTerms.contains(ParameterKey.LATITUDE) && mSearchTerms.contains(ParameterKey.LONGITUDE)) {
			builder.append(" near me");
		} else if (mSearchTerms.contains(ParameterKey.ADDRESS)) {
			builder.append(" near ");
			builder.append(mSearchTerms.getSearchTerm(ParameterKey.ADDRESS));
		}		
		
		return builder.toString();
	}
    
    @Override    
    public void onStop() {
    	super.onStop();  	
    	// Dismissed so the progress dialog does not stay up while the activity is not visible.
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The next instance shows its own dialog if this one was showing, so this one goes with
    	// its window.
    	if (changeCategoryDialog != null) {
    		changeCategoryDialog.dismiss();
    	}
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(VENDOR_SEARCH_TERMS, mSearchTerms);
        bundle.putSerializable(VENDOR_SEARCH_RESULTS, mResults);
        bundle.putInt(SELECTED_FILTER_BUTTON_INDEX, mActiveFilterButtonIndex);     
        // The flag is put only when the dialog is open; onCreate reads it with getBoolean, which
        // gives false for an absent key.
        if (changeCategoryDialog != null && changeCategoryDialog.isShowing()) {
            bundle.putBoolean(CHANGE_CATEGORY_DIALOG_VISIBLE, true);
        }       
        return bundle;
    }
           
    @Override
	protected void showErrors(final String message, final boolean endActivity, final boolean logout) {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});        
    	try {
			super.showErrors(message, endActivity, logout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
