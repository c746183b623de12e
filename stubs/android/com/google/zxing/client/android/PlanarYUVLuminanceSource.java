// Stand-in for zxing's Android client class of the same name: the luminance (Y) plane of a YUV
// camera frame, cropped to a rectangle and turned a quarter counter-clockwise, and greyscale bitmaps
// of it.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {

  private final byte[] yuvData;
  private final int dataWidth;
  private final int dataHeight;
  private final int left;
  private final int top;

  public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
      int width, int height) {
    super(width, height);
    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    int width = getWidth();
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();
    byte[] matrix = new byte[width * height];
    for (int y = 0; y < height; y++) {
      System.arraycopy(yuvData, (y + top) * dataWidth + left, matrix, y * width, width);
    }
    return matrix;
  }

  @Override
  public boolean isCropSupported() {
    return true;
  }

  @Override
  public LuminanceSource crop(int left, int top, int width, int height) {
    return new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, this.left + left,
        this.top + top, width, height);
  }

  @Override
  public boolean isRotateSupported() {
    return true;
  }

  /**
   * The cropped area turned 90 degrees counter-clockwise: its right column becomes the top row.
   */
  @Override
  public LuminanceSource rotateCounterClockwise() {
    int width = getWidth();
    int height = getHeight();
    byte[] matrix = getMatrix();
    byte[] rotated = new byte[width * height];
    for (int y = 0; y < width; y++) {
      for (int x = 0; x < height; x++) {
        rotated[y * height + x] = matrix[x * width + width - 1 - y];
      }
    }
    return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width);
  }

  /**
   * The cropped area as a mutable greyscale bitmap.
   */
  public Bitmap renderCroppedGreyscaleBitmap() {
    return render(left, top, getWidth(), getHeight());
  }

  /**
   * The whole frame as a greyscale bitmap.
   */
  public Bitmap renderFullBitmap() {
    return render(0, 0, dataWidth, dataHeight);
  }

  private Bitmap render(int x0, int y0, int width, int height) {
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      int offset = (y + y0) * dataWidth + x0;
      for (int x = 0; x < width; x++) {
        int grey = yuvData[offset + x] & 0xff;
        pixels[y * width + x] = 0xFF000000 | (grey * 0x00010101);
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
