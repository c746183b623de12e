/*
 * Contract for adding a vendor to or removing it from the user's favorites, returning whether the
 * call succeeded.
 */
package com.welsalor.perkscard.android.facades;

public interface FavoritesService {
	public boolean remove(int vendorId);
	public boolean add(int vendorId);
}
