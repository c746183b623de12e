package com.welsalor.perkscard.android.tasks;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.FavoritesService;
import com.welsalor.perkscard.android.widgets.FavoritesButton;

public class ToggleFavoritesTask extends AsyncTask<ToggleFavoritesRequest, Void, Boolean> 
{	
	private FavoritesButton mButton;
	private ProgressBar mProgressSpinner;
	private ToggleFavoritesRequest mRequest;

	public ToggleFavoritesTask(FavoritesButton button, ProgressBar progressSpinner) 
	{
		mButton = button;
		mProgressSpinner = progressSpinner;
	}
	
	@Override
	protected void onPreExecute() 
	{
		mProgressSpinner.setVisibility(ProgressBar.VISIBLE);
	}
	
	@Override
	protected Boolean doInBackground(ToggleFavoritesRequest... request) 
	{
		// Stored here because onPostExecute gets only the Boolean and must still know the vendor
		// and direction.
		mRequest = request[0];
		return toggleFavorite(request[0]);
	}
	
	private Boolean toggleFavorite(ToggleFavoritesRequest request)
	{
		FavoritesService favoritesService = BaseApplication.getFavoritesService();
		
		if (request.getAddToFavorites())
		{
			return favoritesService.add(request.getVendor().getId());
		}
		else
		{
			return favoritesService.remove(request.getVendor().getId());
		}
	}

	protected void onPostExecute(Boolean result) 
	{
		// A null result is treated like false, so only an explicit true counts as success.
		if (result != null && result)
		{
			if (mRequest.getAddToFavorites())
			{
				// Now a favorite
				mRequest.getVendor().setIsFavorite(true);
				// After adding, the button offers removal; after removing, it offers adding.
				mButton.setState(FavoritesButton.REMOVE);
			}
			else
			{
				// No longer a favorite
				mRequest.getVendor().setIsFavorite(false);
				mButton.setState(FavoritesButton.ADD);
			}
		}
		else
		{
			Toast.makeText(mButton.getContext(), getError(), Toast.LENGTH_LONG).show();
		}	
		
		// Placed after both branches so the spinner is hidden whether or not the change succeeded.
		mProgressSpinner.setVisibility(ProgressBar.INVISIBLE);
	}
	
	/**
	 * Builds the message from the request's direction and vendor name; removing a vendor named
	 * Cafe gives "Error removing Cafe from favorites.".
	 */
	private String getError()
	{
		StringBuilder error = new StringBuilder();
		
		error.append("Error ");
		
		if (mRequest.getAddToFavorites())
		{
			error.append("adding ");
		}
		else
		{
			error.append("removing ");
		}
		
		error.append(mRequest.getVendor().getName());
		
		if (mRequest.getAddToFavorites())
		{
			error.append(" to ");
		}
		else
		{
			error.append(" from ");
		}
		
		error.append("favorites.");
		
		return error.toString();
	}
	
}
