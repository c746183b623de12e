// Stand-in for the R class of zxing's Android client: the message ids its handlers exchange.
package com.google.zxing.client.android;

public final class R {

  public static final class id {
    public static final int auto_focus = 1;
    public static final int decode = 2;
    public static final int decode_failed = 3;
    public static final int decode_succeeded = 4;
    public static final int quit = 8;
    public static final int restart_preview = 9;
    public static final int async_call_complete = 10;
  }
}
