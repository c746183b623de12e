/*
 * Holds ARGB color ints, each parsed once at class load from an #AARRGGBB string by Android's
 * Color.parseColor; ScanView paints its result image border with RESULT_IMAGE_BORDER.
 */
package com.zenmeno.qrcodeplatform.resource;

/**
 * Color definitions used by the QRCode Platform
 */
public class Color {

    public static final int TRANSPARENT = android.graphics.Color.parseColor("#00000000");
    /**
     * The leading byte is alpha, so 0x60 makes a black mask at 96 of 255 opacity, while
     * TRANSPARENT above has alpha 0.
     */
    public static final int VIEWFINDER_MASK = android.graphics.Color.parseColor("#60000000");
    public static final int RESULT_VIEW = android.graphics.Color.parseColor("#b0000000");
    public static final int VIEWFINDER_FRAME = android.graphics.Color.parseColor("#ff000000");
    public static final int VIEWFINDER_LASER = android.graphics.Color.parseColor("#ffff0000");
    public static final int RESULT_IMAGE_BORDER = android.graphics.Color.parseColor("#ffffffff");
    public static final int RESULT_POINTS = android.graphics.Color.parseColor("#c000ff00");
    public static final int POSSIBLE_RESULT_POINTS = android.graphics.Color.parseColor("#c0ffff00");
    public static final int STATUS_TEXT = android.graphics.Color.parseColor("#ffffffff");
    public static final int RESULT_TEXT = android.graphics.Color.parseColor("#ffffffff");
    public static final int RESULT_MINOR_TEXT = android.graphics.Color.parseColor("#ffc0c0c0");
}
