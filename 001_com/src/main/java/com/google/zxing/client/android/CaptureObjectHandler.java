package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ParsedResultType;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureObjectHandler extends Handler {

	private static final String TAG = CaptureObjectHandler.class.getSimpleName();

	private final CaptureObject object;
	private final DecodeThread decodeThread;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureObjectHandler( CaptureObject object,
			Vector<BarcodeFormat> decodeFormats, String characterSet, boolean rotated ) {

		this.object = object;

		decodeThread = new DecodeThread( object, decodeFormats, characterSet,
				new ViewfinderResultPointCallback( object.getViewfinderView() ), rotated );

		decodeThread.start();

		// Must be SUCCESS before the call below, because restartPreviewAndDecode does nothing in
		// any other state and the first frame would never be requested.
		state = State.SUCCESS;

		// Start ourselves capturing previews (and decoding if using continuous
		// recognition mode)
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage( Message message ) {
		// async_call_complete carries an already parsed result. Either bitmap may be null when no
		// bundle is attached.
		if ( message.what == R.id.auto_focus ) {
			// Only request another focus while previewing
			if ( state == State.PREVIEW ) {
				// Request another update at the autofocus interval
				CameraManager.get().requestAutoFocus( this, R.id.auto_focus );
			}
		} else if ( message.what == R.id.restart_preview ) {
			restartPreviewAndDecode();
		} else if ( message.what == R.id.decode_succeeded ) {
			// Leaving PREVIEW stops the autofocus loop; a later restart_preview resumes scanning.
			state = State.SUCCESS;
			
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : ( Bitmap ) bundle.getParcelable("barcode_bitmap");
			Bitmap fullScreen = bundle == null ? null : ( Bitmap ) bundle.getParcelable("barcode_fullscreen");
			
			object.handleDecode( ( Result ) message.obj, barcode, fullScreen );
		} else if ( message.what == R.id.decode_failed ) {

			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame( decodeThread.getHandler(), R.id.decode );

		} else if ( message.what == R.id.async_call_complete ) {
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : ( Bitmap ) bundle.getParcelable("barcode_bitmap");
			Bitmap fullScreen = bundle == null ? null : ( Bitmap ) bundle.getParcelable("barcode_fullscreen");
			
			ParsedResultType pt = bundle == null ? null : (ParsedResultType) bundle .getSerializable( "barcode_content_type");
			BarcodeFormat bf = bundle == null ? null	: (BarcodeFormat) bundle.getSerializable("barcode_type");
			// message.obj must be non-null here, or toString throws.
			object.notifyListenersOfSuccess( message.obj.toString(), pt, bf, barcode, fullScreen );
		}
	}

	/**
	 * DONE is set first so autofocus and restart messages arriving during shutdown do nothing.
	 * Interruption is ignored, so this can return before the decode thread has ended.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain( decodeThread.getHandler(), R.id.quit );
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch ( InterruptedException e ) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages( R.id.decode_succeeded );
		// Runs after join, so a result the decode thread posted just before quitting is discarded
		// instead of handled.
		removeMessages( R.id.decode_failed );
	}

	private void restartPreviewAndDecode() {
		// The state check stops repeated restart messages from queuing duplicate frame requests
		// while already previewing.
		if ( state == State.SUCCESS ) {

			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame( decodeThread.getHandler(), R.id.decode );
			CameraManager.get().requestAutoFocus( this, R.id.auto_focus );
			object.drawViewfinder();
		}
	}

	public void setRotate( boolean rotated ) {
		decodeThread.setRotate( rotated );
	}
}
