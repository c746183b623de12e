package com.google.zxing.client.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Runs on the decode thread's looper and handles one preview frame per message.
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureObject object;
	private final MultiFormatReader multiFormatReader;
	// Set from the UI thread and read on the decode thread.
	private volatile boolean rotated = false;

	DecodeHandler( CaptureObject object, Map<DecodeHintType, Object> hints,
			boolean rotated ) {

		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints( hints );
		this.object = object;
		this.rotated = rotated;

	}

	@Override
	public void handleMessage( Message message ) {
		if ( message.what == R.id.decode ) {
			// obj holds the YUV bytes, arg1 the width and arg2 the height.
			decode( ( byte[] ) message.obj, message.arg1, message.arg2 );
		} else if ( message.what == R.id.quit ) {
			// Quitting the looper drops any frames still queued, which lets DecodeThread finish
			// and quitSynchronously's join return.
			Looper.myLooper().quit();
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle. For efficiency, reuse
	 * the same reader objects from one decode to the next.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode( byte data[], int width, int height ) {
		Result rawResult = null;

		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap( new HybridBinarizer( source ) );
		
		// Only the binarized copy is rotated, so the bitmaps rendered below from source stay in
		// preview orientation.
		if ( rotated )
			bitmap = bitmap.rotateCounterClockwise();
		
		try {
			rawResult = multiFormatReader.decodeWithState( bitmap );
		} catch ( ReaderException re ) {
			// continue
		} finally {
			// Reset in finally so reader state never carries into the next frame, whether it
			// decoded, missed or threw.
			multiFormatReader.reset();
		}

		if ( rawResult != null ) {
			// Bitmaps are rendered only on a hit. The miss message below carries no bundle.
			Message message = Message.obtain( object.getHandler(), R.id.decode_succeeded, rawResult );
			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap() ); // Cropped greyscale image of the barcode area
			bundle.putParcelable("barcode_fullscreen", source.renderFullBitmap() ); // Image of the whole preview frame
			message.setData( bundle );
			message.sendToTarget();
		} else {
			Message message = Message.obtain( object.getHandler(), R.id.decode_failed );
			message.sendToTarget();
		}
	}

	/**
	 * Applies from the next frame decoded.
	 */
	public void setRotate( boolean rotated ) {
		this.rotated = rotated;
	}
}
