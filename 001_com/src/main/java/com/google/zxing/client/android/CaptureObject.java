package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Callbacks driven by CaptureObjectHandler. handleDecode runs for message 4,
 * notifyListenersOfSuccess for message 10, and drawViewfinder on every restart of preview and
 * decoding.
 */
public interface CaptureObject {

	/**
	 * Called when zxing has an image that decodes.
	 * 
	 * @param result
	 *            The result
	 * @param barcode
	 *            The Bitmap to process (only Greyscale part though)
	 * @param fullScreen
	 *            The full preview frame as a Bitmap
	 */
	void handleDecode(Result result, Bitmap barcode, Bitmap fullScreen);

	/**
	 * Draws the Viewfinder (like a green side thing for the barcode, this is
	 * really just a UI decision... and we can ignore it)
	 */
	void drawViewfinder();

	/**
	 * Gets handler
	 * 
	 * @return
	 */
	CaptureObjectHandler getHandler();

	/**
	 * Gets view finder view
	 * 
	 * @return
	 */
	ViewfinderView getViewfinderView();

	/**
	 * Called when a scanner discovers a succesfull result
	 * 
	 * @param result
	 *            The result of the scan.
	 * @param type
	 *            The content type of the result.
	 * @param format
	 *            The format of the scan (e.g. NFC)
	 * @param barcode
	 *            The cropped barcode image.
	 * @param fullScreen
	 *            The full preview frame image.
	 */
	void notifyListenersOfSuccess( String result, ParsedResultType type, BarcodeFormat format,
			Bitmap barcode, Bitmap fullScreen );

	/**
	 * Called when a scanner process fails.
	 */
	void notifyListenersOfFailure();

	/**
	 * Failure callback variant that carries a result string.
	 */
	void notifyListenersOfFailure(String result);
	/**
	 * Called when a scanner process is cancelled.
	 */
	void notifyListenersOfCancel();

}
