package com.google.zxing.client.result;

import com.zenmeno.qrcodeplatform.QRCodePlatformSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents the type of data encoded by a barcode -- from plain text, to a URI, to an e-mail
 * address, etc. This fork adds a readable name and the check against the platform's supported
 * code types.
 */
public enum ParsedResultType {

  ADDRESSBOOK("Address Book"),
  EMAIL_ADDRESS("Email Address"),
  PRODUCT("Product"),
  URI("URI"),
  TEXT("Text"),
  GEO("Geo"),
  TEL("Tel"),
  SMS("SMS"),
  CALENDAR("Calendar"),
  WIFI("WiFi"),
  ISBN("ISBN");

  /**
   * Every type, in declaration order.
   */
  public static final List<ParsedResultType> ALL = Collections.unmodifiableList(Arrays.asList(values()));

  private final String niceName;

  ParsedResultType(String niceName) {
    this.niceName = niceName;
  }

  public String getNiceName() {
    return niceName;
  }

  /**
   * True when the platform settings list this type among the supported code types.
   */
  public boolean isSupported() {
    return QRCodePlatformSettings.getInstance().getSupportedCodeTypes().contains(this);
  }
}
