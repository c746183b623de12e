package com.welsalor.perkscard.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;

public class GetFavoritesTask extends AsyncTask<Void, Void, VendorSearchWrapper> {

    /**
     * GetMessagesTask and SearchVendorsTask use the same values 0 and 1, so what alone does not
     * show which task sent a message.
     */
    public static final int REQUEST_SUCCESSFUL = 0;
    public static final int REQUEST_FAILED = 1;

    private Handler mHandler;
    private Exception mException = null;

    private Context mContext;

    public GetFavoritesTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    /**
     * The varargs parameter is not read; the task needs no arguments.
     */
    protected VendorSearchWrapper doInBackground(Void... searchTerms) {

        VendorSearchFacade vendorSearchFacade = BaseApplication.getVendorSearchFacade();

        VendorSearchWrapper searchResults = null;

        try {
            searchResults = vendorSearchFacade.getFavorites();
        } catch (Exception e) {
            mException = e;
        }

        return searchResults;
    }

    protected void onPostExecute(VendorSearchWrapper result) {
        Message message = mHandler.obtainMessage();

        if (mException != null) {
            message.what = REQUEST_FAILED;
            message.obj = mException;
        } else {
            message.what = REQUEST_SUCCESSFUL;
            message.obj = result;
        }

        mHandler.sendMessage(message);
    }

}
