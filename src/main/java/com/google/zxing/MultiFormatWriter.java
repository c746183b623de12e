/*
 * Chooses a barcode encoder for the requested format and passes the encode call to it unchanged,
 * so the result comes from that encoder. The four-argument form calls the five-argument form with
 * no hints, and a new encoder instance is created on every call.
 */
package com.google.zxing;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.encoder.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat requested and encodes the barcode with the supplied
 * contents.
 */
public final class MultiFormatWriter implements Writer
{

  @Override
  public BitMatrix encode( String contents, BarcodeFormat format, int width, int height ) throws WriterException
  {
    // Passes null for the hints, so the chosen encoder has to cope with having no hints.
    return encode( contents, format, width, height, null );
  }

  @Override
  public BitMatrix encode( String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints ) throws WriterException
  {
    Writer writer;
    // A null format throws NullPointerException here, because Java cannot switch on a null enum.
    switch( format )
    {
    case CODABAR:
      writer = new CodaBarWriter();
      break;
    case CODE_39:
      writer = new Code39Writer();
      break;
    case CODE_128:
      writer = new Code128Writer();
      break;
    case EAN_8:
      writer = new EAN8Writer();
      break;
    case EAN_13:
      writer = new EAN13Writer();
      break;
    case ITF:
      writer = new ITFWriter();
      break;
    case PDF_417:
      writer = new PDF417Writer();
      break;
    case QR_CODE:
      writer = new QRCodeWriter();
      break;
    case UPC_A:
      writer = new UPCAWriter();
      break;
    default:
      // Any format not listed above ends here instead of yielding a null writer.
      throw new IllegalArgumentException( "No encoder available for format " + format );
    }
    // All arguments go through as given, and any WriterException from the encoder reaches the
    // caller.
    return writer.encode( contents, format, width, height, hints );
  }

}
