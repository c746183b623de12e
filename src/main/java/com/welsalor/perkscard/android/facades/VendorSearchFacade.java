/*
 * Contract for vendor lookups: the favorites list, searches by keyword and position with a sort
 * method or by a terms object, and single vendors by id or by URL.
 */
package com.welsalor.perkscard.android.facades;

import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface VendorSearchFacade {
	
	VendorSearchWrapper getFavorites() throws GeneralSecurityException, IOException;
	
	VendorSearchWrapper searchVendors(String keyword, double latitude, double longitude, String sortMethod) throws GeneralSecurityException;
	
	VendorSearchWrapper searchVendors(VendorSearchTerms terms) throws GeneralSecurityException;

	Vendor searchVendors(int vendorId) throws GeneralSecurityException;

	Vendor searchVendors(String vendorURL) throws GeneralSecurityException;
}
