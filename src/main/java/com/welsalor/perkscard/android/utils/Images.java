package com.welsalor.perkscard.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welsalor.perkscard.android.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Images {

	private static final String LOG_TAG = Images.class.getName();	
	private static final String BANNER_FILENAME = "banner.jpg";
		
	public static Drawable LoadImageFromWebResource(Context c, String url)
	{
		BaseApplication app = (BaseApplication) c.getApplicationContext(); 
		Drawable d = app.getImageFromCache(url);		
		// Only a cache miss triggers a download; if it throws, nothing is stored and null is
		// returned.
		if (d == null){
			try
			{
				d = Drawable.createFromStream(Http.makeRawHttpGetRequest(url), "name");
				app.storeImageToCache(url, d);
			}
			catch (Exception e)
			{
				d = null;
			}
		}
		return d;
	}
	
	public static Drawable LoadRescaledImageFromWebResource(Context c, String url)
	{
		Logger.getInstance().logDebug(LOG_TAG, "Loading image: " + url);
		BaseApplication app = (BaseApplication) c.getApplicationContext(); 
		Drawable d = app.getImageFromCache(url);
		if (d == null)
		{
			try
			{
				InputStream is = Http.makeRawHttpGetRequest(url);
				Bitmap b = BitmapFactory.decodeStream(is);
				int h = b.getHeight();
				int w = b.getWidth();
				// Pixel size is scaled by display density: a 100x50 image at density 1.5 becomes
				// 150x75. The last argument turns filtering off.
				float dens = c.getResources().getDisplayMetrics().density;
				Bitmap newb = Bitmap.createScaledBitmap(b, (int) (w * dens), (int)(h * dens), false);
				d = new BitmapDrawable(newb);	
				app.storeImageToCache(url, d);
			}
			catch (Exception e)
			{
				d = null;
			}
		}
		return d;
	}

	public static Drawable loadBannerImageFromCache(Context context) {
		String filepath = getImageFilepath(context);
		File f = new File(filepath);
		// Returns null when no banner has been cached yet.
		if(f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			return new BitmapDrawable(bitmap);
		} else {
			return null;
		}
	}
	
	public static void cacheBannerImage(Context context, Drawable drawable) {
		// A null drawable is ignored. The cast needs a BitmapDrawable; any other type throws
		// before the stream is opened, and the error is logged.
		if(drawable!=null) {
			String filename = getImageFilepath(context); 
	        FileOutputStream stream = null;
			try {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				stream = new FileOutputStream(filename);
				// PNG is lossless, so the quality value 100 has no effect, and the bytes written
				// are PNG whatever the file name says.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} catch (Exception e) {
				Logger.getInstance().logException(LOG_TAG, e.getLocalizedMessage(), e);
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					Logger.getInstance().logException(LOG_TAG, e.getLocalizedMessage(), e);
				} 
			}
		}
	}

	private static String getImageFilepath(Context context) {
		return getCacheDir(context).getAbsolutePath() + "/" + BANNER_FILENAME;
	}
	
	private static File getCacheDir(Context context) {
		// getDir creates the directory if needed, and mode 0 makes it private to the app.
		return context.getDir("pics", 0);
	}
	
	public static void removeBannerImageFromDiskCache(Context context) {
		String filepath = getImageFilepath(context);
		File f = new File(filepath);
		// delete returns false when there is no file, and that result is only logged.
		boolean deleted = f.delete();
		Logger.getInstance().logDebug(LOG_TAG, "deleted?" + deleted);
	}

}
