package com.welsalor.perkscard.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.MessagesService;
import com.welsalor.perkscard.android.models.VendorMessage;

import java.util.List;

public class GetMessagesTask extends AsyncTask<Void, Void, List<VendorMessage>> {

    public static final int REQUEST_SUCCESSFUL = 0;
    public static final int REQUEST_FAILED = 1;

    private Handler mHandler;
    private Exception mException = null;

    private Context mContext;

    public GetMessagesTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    protected List<VendorMessage> doInBackground(Void... searchTerms) {

        MessagesService messagesService = BaseApplication.getMessagesService();

        List<VendorMessage> messages = null;

        // Catching every Exception keeps the background step from throwing, so the error reaches
        // the UI only through the message.
        try {
            messages = messagesService.getMessages();
        } catch (Exception e) {
            mException = e;
        }

        return messages;
    }

    protected void onPostExecute(List<VendorMessage> result) {
        Message message = mHandler.obtainMessage();

        if (mException != null) {
            message.what = REQUEST_FAILED;
            message.obj = mException;
        } else {
            message.what = REQUEST_SUCCESSFUL;
            message.obj = result;
        }

        mHandler.sendMessage(message);
    }
}
