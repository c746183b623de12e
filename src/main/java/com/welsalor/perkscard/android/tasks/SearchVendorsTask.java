package com.welsalor.perkscard.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;

import java.security.GeneralSecurityException;

public class SearchVendorsTask extends AsyncTask<VendorSearchTerms, Void, VendorSearchWrapper> 
{
	public static final int SEARCH_SUCCESSFUL = 0;
	public static final int SECURITY_EXCEPTION = 1;
	public static final int HAS_ERRORS = 2;
	
	private Handler mHandler;
	private GeneralSecurityException mSecurityException = null;
	
	private Context mContext;
	
	public SearchVendorsTask(Context ctx, Handler handler) 
	{
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected VendorSearchWrapper doInBackground(VendorSearchTerms... searchTermsWrapper) 
	{
		VendorSearchFacade searchFacade = BaseApplication.getVendorSearchFacade();
		
		VendorSearchWrapper searchResults = null;
		
		try
		{
			// Only the first terms object is searched.
			searchResults = searchFacade.searchVendors(searchTermsWrapper[0]);
		}
		catch (GeneralSecurityException e)
		{
			mSecurityException = e;
		}
		
		return searchResults;
	}

	@Override
	protected void onPostExecute(VendorSearchWrapper result) 
	{
		Message message = mHandler.obtainMessage();
		
		// Unlike the other handler-based tasks here, the exception itself is not attached to the
		// message.
		if (mSecurityException != null)
		{
			message.what = SECURITY_EXCEPTION;
		}
		else
		{
			message.obj = result;
			
			if (result.hasErrors())
			{
				message.what = HAS_ERRORS;
			}
			else
			{
				message.what = SEARCH_SUCCESSFUL;
			}
		}
		
		mHandler.sendMessage(message);
	}
}
