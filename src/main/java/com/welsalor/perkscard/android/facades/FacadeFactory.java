/*
 * Creates the service and facade implementations for the app, choosing between two families from
 * the implementation type given at construction. TEST selects the local test classes. Any other
 * value, including PRODUCTION or an unknown number, selects the web classes, which call the remote
 * service and read shared preferences through the stored context. Each create call builds a new
 * instance, so state such as a message count lives only in the object a caller keeps.
 */
package com.welsalor.perkscard.android.facades;

import android.content.Context;

import com.welsalor.perkscard.android.facades.impl.WebAdvertisementService;
import com.welsalor.perkscard.android.facades.impl.WebFavoritesService;
import com.welsalor.perkscard.android.facades.impl.WebMessagesService;
import com.welsalor.perkscard.android.facades.impl.WebUserFacade;
import com.welsalor.perkscard.android.facades.impl.WebVendorSearchFacade;
import com.welsalor.perkscard.android.facades.test.TestAdvertisementService;
import com.welsalor.perkscard.android.facades.test.TestMessagesService;
import com.welsalor.perkscard.android.facades.test.TestUserFacade;
import com.welsalor.perkscard.android.facades.test.TestVendorSearchFacade;

public class FacadeFactory {

	/**
	 * These are the values for the implType argument, and only TEST is matched explicitly.
	 */
	public static final int TEST = 0;
	public static final int PRODUCTION = 1;
	
	private Context mContext;
	private int mImplType;
	
	public FacadeFactory(Context context, int implType) {
		this.mContext = context;
		this.mImplType = implType;
	}
	
	public UserFacade createUserFacde() {
		UserFacade userFacade;
		switch (mImplType) {
		case TEST:
			userFacade = new TestUserFacade(mContext);
			break;
		default:
			userFacade = new WebUserFacade(mContext);
			break;
		}
		return userFacade;
	}
	
	public VendorSearchFacade createVendorSearchFacade() {
		VendorSearchFacade vendorSearchFacade;
		switch (mImplType) {
		case TEST:
			vendorSearchFacade = new TestVendorSearchFacade(mContext);
			break;
		default:
			vendorSearchFacade = new WebVendorSearchFacade(mContext);
			break;
		}
		
		return vendorSearchFacade;
	}
	
	public FavoritesService createFavoritesService() {
		FavoritesService favoritesService;
		switch (mImplType) {
		case TEST:
			// There is no test favorites service, so in test mode this throws instead of returning
			// an instance.
			throw new RuntimeException("not implemeted");
		default:
			favoritesService = new WebFavoritesService(mContext);
			break;
		}
		return favoritesService;
	}
	
	public MessagesService createMessagesService() {
		MessagesService service;
		switch (mImplType) {
		case TEST:
			service = new TestMessagesService();
			break;
		default:
			service = new WebMessagesService(mContext);
			break;
		}
		return service;
	}
	
	public AdvertisementService createAdvertisementService() {
		AdvertisementService service;
		switch (mImplType) {
		case TEST:
			service = new TestAdvertisementService();
			break;
		default:
			service = new WebAdvertisementService(mContext);
			break;
		}
		return service;
	}
}
