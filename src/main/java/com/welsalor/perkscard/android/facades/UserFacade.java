/*
 * Contract for fetching, updating and logging in a user. Fetch and update may throw a security
 * exception, and login declares none.
 */
package com.welsalor.perkscard.android.facades;

import com.welsalor.perkscard.android.models.User;

import java.security.GeneralSecurityException;

public interface UserFacade {
	
	User getUser(String userId) throws GeneralSecurityException;
	
	User updateUser(User user) throws GeneralSecurityException;
	
	User loginUser(String username, String password);

}
