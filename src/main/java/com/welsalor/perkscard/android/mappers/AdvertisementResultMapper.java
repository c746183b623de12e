/*
 * Parses a JSON object with Background, ImageUrl and LinkUrl strings into an Advertisement,
 * loading the image on the calling thread before building the model; any parse or construction
 * failure is logged and yields null.
 */
package com.welsalor.perkscard.android.mappers;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.models.Advertisement;
import com.welsalor.perkscard.android.utils.Images;
import com.welsalor.perkscard.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON text to an Advertisement POJO
 */

public class AdvertisementResultMapper implements IMapper<String, Advertisement> {

    private static final String LOG_TAG = AdvertisementResultMapper.class.getSimpleName();

    @Override
    public Advertisement Map(String input) {
        Advertisement ad = null;

        // The null check sits outside the try, so this IllegalArgumentException reaches the caller
        // instead of the catch below.
        if (input == null) {
            throw new IllegalArgumentException("input=null");
        }

        try {
            JSONObject adObject = new JSONObject(input);

            String backgroundString = adObject.getString("Background");
            String imageUrlString = adObject.getString("ImageUrl");
            String linkUrlString = adObject.getString("LinkUrl");

            // If the loader returns a null image, the Advertisement constructor throws, and the
            // second catch turns that into a null result.
            Drawable image = Images.LoadRescaledImageFromWebResource(BaseApplication.getAppContext(), imageUrlString);
            Uri linkUri = Uri.parse(linkUrlString);

            ad = new Advertisement(backgroundString, image, linkUri);

        } catch (JSONException e) {
            Logger.getInstance().logException(LOG_TAG, "Error converting JSON to Advertisement", e);
        } catch (IllegalArgumentException e) {
            Logger.getInstance().logException(LOG_TAG, "Error creating Advertisement", e);
        }

        return ad;
    }

}
