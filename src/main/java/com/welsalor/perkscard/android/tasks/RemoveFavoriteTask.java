package com.welsalor.perkscard.android.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.FavoritesService;

public class RemoveFavoriteTask extends AsyncTask<Integer, Void, Boolean> 
{
	public static final int REQUEST_SUCCESSFUL = 2;
	public static final int REQUEST_FAILED = 3;
	
	private Handler mHandler;
	private Exception mException = null;
	
	public RemoveFavoriteTask(Handler handler) 
	{		
		mHandler = handler;	
	}

	protected Boolean doInBackground(Integer... vendorId) 
	{
		FavoritesService favoritesService = BaseApplication.getFavoritesService();
		
		Boolean result = null;
		
		try
		{
			// Only the first id is used; any further arguments are ignored.
			result = favoritesService.remove(vendorId[0]);
		}
		catch (Exception e)
		{
			mException = e;
		}
		
		return result;
	}

	protected void onPostExecute(Boolean result) 
	{
		Message message = mHandler.obtainMessage();
		
		if (mException != null)
		{
			message.what = REQUEST_FAILED;
			message.obj = mException;
		}
		else
		{
			message.what = REQUEST_SUCCESSFUL;
			message.obj = result;
		}
		
		mHandler.sendMessage(message);
	}

}
