// Stand-in for zxing's Android client class of the same name: the format groups a scan decodes.
package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

final class DecodeFormatManager {

  static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
      BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
      BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF);

  static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

  private DecodeFormatManager() {
  }
}
