/*
 * Stub user facade in which both the username lookup and login return the same fixed test user
 * whatever the arguments, while update returns null. The context passed to the constructor is only
 * stored.
 */
package com.welsalor.perkscard.android.facades.test;

import android.content.Context;

import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.models.User;

import java.security.GeneralSecurityException;

public class TestUserFacade implements UserFacade {
    private static final String TAG = TestUserFacade.class.getSimpleName();

    private Context mContext;

    public TestUserFacade(Context context) {
        mContext = context;
    }

    @Override
    public User getUser(String usernameLookup) throws GeneralSecurityException {
        // Each call builds a new User with identical values, so callers never share one instance.
        return new User("testuser", "test.user@mail.example", "password", "Test", "User", "", "", "", false, false, 23);
    }

    @Override
    public User loginUser(String username, String password) {
        // Succeeds for any username and password, so no login path can fail through this stub.
        return new User("testuser", "test.user@mail.example", "password", "Test", "User", "", "", "", false, false, 23);
    }

    @Override
    public User updateUser(User user) throws GeneralSecurityException{
        return null;
    }

}
