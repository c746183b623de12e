/*
 * Shows the user's favorite vendors in a list below the shared footer, with a banner ad loaded at
 * creation. The list comes either from the instance retained across a configuration change or from
 * GetFavoritesTask, which reports back through the handler field; RemoveFavoriteTask reports
 * through the same handler after a context-menu removal. mFavoritesLoaded decides whether onResume
 * fetches: onPause clears it, so returning to the screen refetches, while a rotation that restores
 * the retained list skips the fetch. A progress dialog is shown before each task and dismissed on
 * its result, on stop, or on error.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.adapters.SearchResultAdapter;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.tasks.GetFavoritesTask;
import com.welsalor.perkscard.android.tasks.RemoveFavoriteTask;
import com.welsalor.perkscard.android.utils.AdvertisementUtil;

import java.security.GeneralSecurityException;
import java.util.List;

public class FavoritesActivity extends FooterActivity {

    /**
     * Each constant is both the item id and the order value of a context menu item, and
     * onContextItemSelected switches on these ids.
     */
    private static final int CONTEXTMENU_VIEWFAVORITE = 0;
    private static final int CONTEXTMENU_REMOVEFAVORITE = 1;
    private static final int CONTEXTMENU_CANCEL = 2;

    /**
     * Created in displayResults, which is also where the context menu listener is set, so
     * onContextItemSelected only runs once this adapter exists.
     */
    private SearchResultAdapter mAdapter;

    private ProgressDialog dialog;

    private AsyncTask<Void, Void, VendorSearchWrapper> mGetFavoritesTask;

    private AsyncTask<Integer, Void, Boolean> mRemoveFavoriteTask;

    /**
     * Vendors shown in the list; also the object handed to onRetainNonConfigurationInstance so the
     * next instance can reuse it without a refetch.
     */
    private List<Vendor> mFavorites;

    /**
     * True when the list is already on screen and onResume should not start GetFavoritesTask.
     */
    private boolean mFavoritesLoaded = false;

    private RelativeLayout mAdBackground;
    private ImageView mAdImage;

    /**
     * Row index awaiting removal, set when RemoveFavoriteTask starts and read when its success
     * message arrives; -1 means nothing is pending.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before super.onCreate, because FooterActivity.onCreate looks
        // up the footer buttons with findViewById and would get null without it.
        setContentView(R.layout.favorites);
        super.onCreate(savedInstanceState);
        setupViews();
        // Runs before onResume, so a restored list sets mFavoritesLoaded in time for onResume to
        // skip the fetch.
        displayFavorites();

        BaseApplication app = (BaseApplication) getApplicationContext();
        Location location = app.getLastKnownLocation();
        Display display = getWindowManager().getDefaultDisplay();
        int orienation = AdvertisementUtil.getOrienation(display);
        // Any failure while loading the ad is only printed, so the favorites screen still opens
        // without it.
        try {
            AdvertisementUtil.loadAdvertisement(this, mAdBackground, mAdImage, location, display.getWidth(),
                    orienation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayFavorites() {
        // Non-null only after a configuration change, holding the mFavorites list returned by
        // onRetainNonConfigurationInstance of the previous instance.
        Object data = getLastNonConfigurationInstance();
        if (data != null) {
            mFavorites = (List<Vendor>) data;
            if (mFavorites != null) {
                displayResults();
            }
            mFavoritesLoaded = true;
        }
    }

    private void setupViews() {
        findViewById(R.id.button_bottom_nav_favorites).setSelected(true);
        mAdBackground = (RelativeLayout)findViewById(R.id.ad);
        mAdImage = (ImageView)findViewById(R.id.ad_image);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause so that every later resume refetches the list through
        // GetFavoritesTask.
        mFavoritesLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mFavoritesLoaded) {
            // This dialog is dismissed by displayResults on success or by the failure branch of
            // the handler.
            dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

            mGetFavoritesTask = new GetFavoritesTask(this, handler).execute((Void[]) null);
        }
    }

    private void displayResults() {
        // Called once per load; each call replaces the adapter and reinstalls both listeners on
        // the same ListView.
        mAdapter = new SearchResultAdapter(FavoritesActivity.this, mFavorites);
        ListView resultsList = (ListView) findViewById(R.id.list_search_results);
        // The empty view takes the list's place when mFavorites has no entries.
        resultsList.setEmptyView(findViewById(R.id.list_no_results));
        resultsList.setAdapter(mAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> aParent, View aV, int aPosition, long aId) {

                SearchResultAdapter resultAdapter = (SearchResultAdapter) aParent.getAdapter();
                Vendor result = (Vendor) resultAdapter.getItem(aPosition);

                Intent i = new Intent(FavoritesActivity.this, StoreActivity.class);
                // StoreActivity is opened with the vendor id under this extra key; the context
                // menu's View item uses the same key.
                i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_ID", result.getId());
                startActivity(i);
            }

        });

        resultsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu aMenu, View aV, ContextMenu.ContextMenuInfo aMenuInfo) {
                aMenu.setHeaderTitle("Favorite");

                // Because each item's id doubles as its order, the menu lists View, Remove, Cancel
                // in that order.
                aMenu.add(Menu.NONE, CONTEXTMENU_VIEWFAVORITE, CONTEXTMENU_VIEWFAVORITE, "View");
                aMenu.add(Menu.NONE, CONTEXTMENU_REMOVEFAVORITE, CONTEXTMENU_REMOVEFAVORITE, "Remove");
                aMenu.add(Menu.NONE, CONTEXTMENU_CANCEL, CONTEXTMENU_CANCEL, "Cancel");
            }
        });

        // Dismisses the progress dialog shown in onResume once the list is bound; the field is
        // still null when the list came from the retained instance, since no fetch ran.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {

        boolean handled = true;
        // For list rows the menu info is an AdapterContextMenuInfo, whose position indexes both
        // the adapter and mFavorites.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        Vendor vendor = (Vendor) mAdapter.getItem(menuInfo.position);

        switch (aItem.getItemId()) {
            case CONTEXTMENU_VIEWFAVORITE: {
                Intent i = new Intent(this, StoreActivity.class);
                i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_ID", vendor.getId());
                startActivity(i);
                break;
            }
            case CONTEXTMENU_REMOVEFAVORITE: {
                dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

                // Kept for the handler, which removes this row rather than anything read from the
                // task's message.
                mPosition = menuInfo.position;

                mRemoveFavoriteTask = new RemoveFavoriteTask(handler).execute(vendor.getId());
                break;
            }
            case CONTEXTMENU_CANCEL: {
                break;
            }
            default: {
                // Unknown ids return false so the framework can pass the selection on to other
                // handlers.
                handled = false;
            }
        }

        return handled;
    }

    // Exception handler
    protected void handleException(Exception aE, String aError, boolean aFinish) {
        // Check for a specific error message of Expired session
        if (aE instanceof GeneralSecurityException) {
            // A GeneralSecurityException is treated as an expired session: the fixed message is
            // shown and aLogout is true, whatever aError says.
            showErrors(getString(R.string.expired_session), aFinish, true);
        } else {
            // Default error message
            showErrors((aError != null && aError.length() > 0) ? aError : getString(R.string.error), aFinish, false);
        }
    }

    // Return code handler
    final Handler handler = new Handler() {
        // The handler is built as a field while the activity is constructed on the main thread, so
        // messages from both tasks are handled there and may touch views directly.
        public void handleMessage(Message aMsg) {
            super.handleMessage(aMsg);
            // Both tasks' result codes share one switch, so the four constants must have distinct
            // values; a duplicate case label would not compile.
            switch (aMsg.what) {
                case GetFavoritesTask.REQUEST_SUCCESSFUL: {
                    // Favorites loaded
                    VendorSearchWrapper results = (VendorSearchWrapper) aMsg.obj;

                    // Load the new favorites
                    if (results != null) {
                        // Replaces the list and rebuilds the adapter; displayResults also
                        // dismisses the progress dialog on this path.
                        mFavorites = results.getVendors();
                        displayResults();
                    }

                    break;
                }
                case GetFavoritesTask.REQUEST_FAILED: {
                    // Error loading favorites
                    dialog.dismiss();
                    Exception e = (Exception) aMsg.obj;
                    // Failing to load closes the screen (aFinish true). Failing to remove (below)
                    // keeps it open.
                    handleException(e, getString(R.string.error_loading_favorites), true);
                    break;
                }
                case RemoveFavoriteTask.REQUEST_SUCCESSFUL: {
                    // Favorite removed; falls through to default
                    mFavorites.remove(mPosition);
                    // Back to -1, meaning no removal is pending.
                    mPosition = -1;
                    // Redraws the list after the row was taken out of mFavorites; for example
                    // removing row 2 of five leaves four rows.
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
                default: {
                    dialog.dismiss();
                    break;
                }
                // Placing this after default still matches REQUEST_FAILED, because a switch selects
                // by label, not by position.
                case RemoveFavoriteTask.REQUEST_FAILED: {
                    // Error removing favorite
                    dialog.dismiss();
                    Exception e = (Exception) aMsg.obj;
                    // A removal failure keeps the screen open (aFinish false) and shows the
                    // removal error text, unless the exception marks an expired session.
                    handleException(e, getString(R.string.error_removing_favorite), false);
                    break;
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the activity's window when the user
        // leaves while a task is still running.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Passed to the next instance after a configuration change and read back by
        // displayFavorites; if it is null the new instance fetches again.
        return mFavorites;
    }

    @Override
    protected void showErrors(final String aErrorText, final boolean aFinish, boolean aLogout) {
        // Dismissal goes through runOnUiThread so it happens on the UI thread whichever thread
        // calls showErrors; the base class then shows the message.
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        super.showErrors(aErrorText, aFinish, aLogout);
    }
}
