/*
 * Contract between the capture screen and its message handler: it exposes the viewfinder and the
 * handler, receives each decoded result with its bitmaps, and relays success, cancel or failure to
 * registered listeners.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

public interface CaptureObject {

  ViewfinderView getViewfinderView();

  CaptureObjectHandler getHandler();

  void handleDecode(Result rawResult, Bitmap barcode, Bitmap screenSize);

  void notifyListenersOfSuccess(String rawResult, ParsedResultType type, BarcodeFormat format, Bitmap barcode, Bitmap screen);

  void notifyListenersOfCancel();

  void notifyListenersOfFailure();

  void notifyListenersOfFailure(String error);

  void drawViewfinder();
}
