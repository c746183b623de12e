/*
 * Pairs a vendor with an add-to-favorites flag, both set once by the constructor and only read
 * back through getters.
 */
package com.welsalor.perkscard.android.tasks;

import com.welsalor.perkscard.android.models.Vendor;

public class ToggleFavoritesRequest 
{
	private Vendor mVendor;
	private boolean mAddToFavorites;
	
	public ToggleFavoritesRequest(Vendor vendor, boolean addToFavorites)
	{
		// Stored as passed; a null vendor is not rejected.
		mVendor = vendor;
		mAddToFavorites = addToFavorites;
	}
	
	public Vendor getVendor() 
	{
		return mVendor;
	}
	
	public boolean getAddToFavorites()
	{
		return mAddToFavorites;
	}
	
	
}
