package com.welsalor.perkscard.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.facades.MessagesService;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.models.User;

import java.security.GeneralSecurityException;

public class GetUserTask extends AsyncTask<String, Void, User> {

    private Handler mHandler;
    private Context mContext;

    public GetUserTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected User doInBackground(String... username) {
        User user = null;
        try {
            UserFacade userFacade = BaseApplication.getUserFacade();
            user = userFacade.getUser(username[0]);
        } catch (GeneralSecurityException gse) {
            // User stays null, which is reported as a failure
        }
        return user;
    }

    @Override
    protected void onPostExecute(User result) {
        if (result == null || result.hasErrors()) {
            mHandler.sendMessage(Message.obtain(mHandler, AppConstants.LOGIN_FAILED));
        } else {
            // The user is stored on the application object reached through the context, not on the
            // passed context itself.
            BaseApplication app = (BaseApplication) this.mContext.getApplicationContext();
            app.setUser(result);

            MessagesService messageService = BaseApplication.getMessagesService();
            messageService.setCount(result.getMessageCount());

            mHandler.sendMessage(Message.obtain(mHandler, AppConstants.LOGIN_SUCCESSFUL));
        }
    };

}
