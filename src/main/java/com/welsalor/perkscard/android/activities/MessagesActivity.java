/*
 * Lists the user's vendor messages, with the footer navigation and an advertisement. The list
 * comes either from the instance retained across a configuration change, or from GetMessagesTask,
 * which onResume starts whenever mMessagesLoaded is false. A single Handler receives the results
 * of both the fetch and the delete tasks and switches on msg.what. Choosing Read from a row's
 * context menu, or tapping the row, opens the vendor's store. Choosing Delete runs
 * DeleteMessageTask with the message id, and its success removes the row and updates both the
 * shared message count and the badge.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.adapters.MessageAdapter;
import com.welsalor.perkscard.android.models.VendorMessage;
import com.welsalor.perkscard.android.tasks.DeleteMessageTask;
import com.welsalor.perkscard.android.tasks.GetMessagesTask;
import com.welsalor.perkscard.android.utils.AdvertisementUtil;

import java.security.GeneralSecurityException;
import java.util.List;

public class MessagesActivity extends FooterActivity {

	/**
	 * Item ids added in the context menu listener and matched in onContextItemSelected.
	 */
	protected static final int CONTEXTMENU_READITEM = 0;
	protected static final int CONTEXTMENU_DELETEITEM = 1;

	/**
	 * The delete handler removes entries from this list and then notifies mAdapter; this is also
	 * what gets retained across a configuration change.
	 */
	private List<VendorMessage> mMessages;
	/**
	 * True only after a retained list was reused in onCreate, which makes onResume skip the fetch;
	 * onPause clears it, so a later resume refetches.
	 */
	private boolean mMessagesLoaded;
	private MessageAdapter mAdapter;
	/**
	 * Position of the row chosen for deletion in the context menu.
	 */
	private int mPosition;

	AsyncTask<Integer, Void, Boolean> mDeleteMessageTask;
	private AsyncTask<Void, Void, List<VendorMessage>> mGetMessagesTask;
	private ProgressDialog dialog;

	private RelativeLayout mAdBackground;
	private ImageView mAdImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.messages);

		super.onCreate(savedInstanceState);

		setupViews();
		 
		displayMessages();

		BaseApplication app = (BaseApplication) getApplicationContext();
		Location location = app.getLastKnownLocation();
		Display display = getWindowManager().getDefaultDisplay();
		// The orientation and display width go to the ad loader; any exception is printed and the
		// screen carries on without an ad.
		int orient = AdvertisementUtil.getOrienation(display);
		try {
			AdvertisementUtil.loadAdvertisement(MessagesActivity.this, mAdBackground, mAdImage, location, display.getWidth(), orient);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupViews() {

		// info button
		ImageView buttonInfo = (ImageView) findViewById(R.id.button_info);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(MessagesActivity.this, HelpActivity.class);
				i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", MessagesActivity.class.getSimpleName());
				startActivity(i);
			}
		});

		// mark as selected
		findViewById(R.id.button_bottom_nav_messages).setSelected(true);
		
		mAdBackground = (RelativeLayout) findViewById(R.id.ad);
		mAdImage = (ImageView) findViewById(R.id.ad_image);
		
	}

	private void displayMessages() {
		
		// Returns what onRetainNonConfigurationInstance gave the previous instance, for example
		// across a rotation, and null on a fresh start.
		Object lastList = getLastNonConfigurationInstance();

		if ( lastList != null )
		{
			@SuppressWarnings("unchecked")
			List<VendorMessage> list = (List<VendorMessage>) lastList;
			if ( list != null )
			{
				mMessages = list;
				displayMessages(mMessages);
			}
			
			// Marks the data as present so that the onResume that follows does not start a fetch.
			mMessagesLoaded = true;
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!mMessagesLoaded) {

			// This dialog is closed by displayMessages on success, by the failure branch of the
			// handler, by onStop, or by showErrors.
			dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
			// The task posts its result to handler, which runs on the UI thread.
			mGetMessagesTask = new GetMessagesTask(this, handler).execute((Void[]) null);
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMessagesLoaded = false;

	}

	/**
	 * Builds a new adapter and rebinds the listeners on every call; the empty view appears when
	 * the list has no items, and the dismissal at the end closes the dialog opened by onResume.
	 */
	protected void displayMessages(List<VendorMessage> messages) {
		mAdapter = new MessageAdapter(this, messages);
		ListView resultsList = (ListView) findViewById(R.id.list_messages);
		resultsList.setEmptyView(findViewById(R.id.list_no_messages));
		resultsList.setAdapter(mAdapter);
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MessageAdapter adapter = (MessageAdapter) parent.getAdapter();
				VendorMessage message = (VendorMessage) adapter.getItem(position);

				Intent i = new Intent(MessagesActivity.this, StoreActivity.class);
				i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_ID", message.getVendorId());
				startActivity(i);
			}
		});

		resultsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Message");
				menu.add(0, CONTEXTMENU_READITEM, 0, "Read");
				menu.add(0, CONTEXTMENU_DELETEITEM, 1, "Delete");
			}
		});

		setBadgeCount(BaseApplication.getMessagesService().getCount());

		if (dialog != null) dialog.dismiss();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean ret = false;
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// menuInfo.position indexes both the adapter here and mMessages in the delete branch.
		final VendorMessage message = (VendorMessage) mAdapter.getItem(menuInfo.position);

		switch (item.getItemId()) {
		case CONTEXTMENU_READITEM:

			Intent i = new Intent(MessagesActivity.this, StoreActivity.class);
			i.putExtra("com.welsalor.perkscard.android.EXTRA_STORE_ID", message.getVendorId());
			startActivity(i);

			ret = true;
			break;
		case CONTEXTMENU_DELETEITEM:

			mPosition = menuInfo.position;
			// The id comes from mMessages at the same position, and it is the parameter the delete
			// task receives.
			int messageId = mMessages.get(mPosition).getId();

			mDeleteMessageTask = new DeleteMessageTask(handler).execute(messageId);

			ret = true;
			break;
		}

		return ret;
	}

	protected void handleException(Exception e) {
		// oops, the user's session has expired, re-login is needed...
		if (e instanceof GeneralSecurityException) {
			showErrors(getString(R.string.expired_session), true, true);
		}
		else {
			showErrors(getString(R.string.error), false, false);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is
	 * initialised when the activity is constructed, so the tasks' messages run on the UI thread.
	 */
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GetMessagesTask.REQUEST_SUCCESSFUL:
				List<VendorMessage> messages = (List<VendorMessage>) msg.obj;

				if (messages != null) {
					mMessages = messages;
					displayMessages(mMessages);
				}
				break;

			case GetMessagesTask.REQUEST_FAILED:
			case DeleteMessageTask.REQUEST_FAILED:
				// Both task failures put the exception in msg.obj; handleException turns a
				// GeneralSecurityException into the expired-session error, which ends the activity
				// and logs out, and anything else into a generic error.
				dialog.dismiss();
				Exception e = (Exception) msg.obj;
				handleException(e);
				break;

			case DeleteMessageTask.REQUEST_SUCCESSFUL:
				// message has been deleted, remove it from listview and inform the adapter; arg1
				// holds its id, so deletes that overlap each remove their own row
				for (int i = 0; i < mMessages.size(); i++)
					if (mMessages.get(i).getId() == msg.arg1) mMessages.remove(i);
				// For example, with ids [5, 8, 9] and arg1 = 8, index 1 is removed, leaving [5,
				// 9], and the adapter redraws with two rows.
				mAdapter.notifyDataSetChanged();

				// The count is read after the removal, so the shared service and the badge both
				// show the number of rows left, here 2.
				BaseApplication.getMessagesService().setCount(mAdapter.getCount());
				setBadgeCount(mAdapter.getCount());
				break;

			default:
				dialog.dismiss();
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();

		if (dialog != null) dialog.dismiss();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the current list to the next instance; if it is still null, the new instance
		// fetches again.
		return mMessages;
	}
	
	@Override
	protected void showErrors(String message, boolean endActivity, boolean logout) {

		// kill the progress dialog
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		// show error dialog
		super.showErrors(message, endActivity, logout);
	}
}
