package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread
{
/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Public Constants
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static final String BARCODE_BITMAP = "barcode_bitmap";
  public static final String BARCODE_FULLSCREEN = "barcode_fullscreen";
  public static final String BARCODE_TYPE = "barcode_type"; // format of the barcode
  public static final String BARCODE_CONTENT_TYPE = "barcode_content_type"; // type of content, like url or plain text


/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Private Members
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private final CaptureObject object;
  private final Map<DecodeHintType,Object> hints;
  private Handler handler;
  private final CountDownLatch handlerInitLatch;
  private boolean rotated;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Constructor / Initialization / Finalization
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

  DecodeThread( CaptureObject object, Collection<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback,
      boolean rotated )
  {
    this.object = object;
    this.handlerInitLatch = new CountDownLatch( 1 );

    // EnumMap accepts null values, so the result point callback below may be null.
    this.hints = new EnumMap<DecodeHintType,Object>( DecodeHintType.class );
    // Without requested formats, fall back to all 1D formats plus QR codes.
    if( decodeFormats == null || decodeFormats.isEmpty() )
    {
      // A fresh EnumSet is built here. A non-empty caller collection is instead stored by
      // reference, so later changes to it reach the decoder.
      decodeFormats = EnumSet.noneOf( BarcodeFormat.class );
      decodeFormats.addAll( DecodeFormatManager.ONE_D_FORMATS );
      decodeFormats.addAll( DecodeFormatManager.QR_CODE_FORMATS );
    }
    hints.put( DecodeHintType.POSSIBLE_FORMATS, decodeFormats );

    if( characterSet != null )
    {
      hints.put( DecodeHintType.CHARACTER_SET, characterSet );
    }
    hints.put( DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback );
    this.rotated = rotated;
  }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Protected / Private Methods
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

  Handler getHandler()
  {
    try
    {
      // Blocks until run() has created the handler. The latch is counted down only once, so every
      // later call returns at once.
      handlerInitLatch.await();
    }
    catch( InterruptedException ie )
    {
      // Ignored; the handler is returned as it is.
    }
    // After an interrupt this can still be null if run() has not yet created the handler.
    return handler;
  }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Public Class Methods / Overrides 
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void setRotate( boolean rotated )
  {
    // The running handler gets the flag too, so it applies from the next frame decoded.
    this.rotated = rotated;
    ( (DecodeHandler) getHandler() ).setRotate( rotated );
  }

  @Override
  public void run()
  {
    // The handler binds to this thread's Looper, so the Looper must exist before the handler is
    // constructed.
    Looper.prepare();
    handler = new DecodeHandler( object, hints, rotated );
    // Released only after the field is assigned, so a caller waiting in getHandler() sees the new
    // handler and not null.
    handlerInitLatch.countDown();
    // Blocks this thread and processes decode messages until the Looper quits.
    Looper.loop();
  }

}
