package com.welsalor.perkscard.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.AdvertisementService;
import com.welsalor.perkscard.android.models.Advertisement;

public class AdvertisementUtil 
{
	public static void loadAdvertisement(final Activity activity, RelativeLayout background, ImageView image, Location location, int width, int orientation)
	{
		AdvertisementService adService = BaseApplication.getAdvertisementService();
		
		final Advertisement ad = adService.getAdvertisement(location, width, orientation);
		
		// With no ad, the views keep their current state and no click listener is set.
		if (ad != null)
		{
			background.setBackgroundColor(ad.getBackgroundColor());
			background.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Opening the ad's URI can fail, for example when no app can handle it. The
					// exception is swallowed and a short toast is shown instead.
					try
					{
						Intent i = new Intent(Intent.ACTION_VIEW, ad.getUri());
						activity.startActivity(i);
					}
					catch (Exception e)
					{
						Toast.makeText(activity, "This functionality is not supported", Toast.LENGTH_SHORT).show();
					}	
				}
			});
			
			image.setImageDrawable(ad.getImage());
		}
	}
	
	public static int getOrienation(Display display)
	{
		// 0 = portrait, 1 = landscape
		int orientation = 0;
		
		// Square displays count as portrait: an 800x480 display gives 1, and 480x800 gives 0.
		if (display.getWidth() > display.getHeight())
		{
			orientation = 1;
		}
		
		return orientation;
	}
	
}
